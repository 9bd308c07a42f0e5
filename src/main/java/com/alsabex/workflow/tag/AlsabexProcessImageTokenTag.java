/*
 * Renders a picture of a running workflow instance into the JSP output, marking where its tokens
 * stand. doEndTag finds the token from a task id or a token id, then looks up the workflow record
 * for that token's process definition to choose a renderer. If the record's flag is "1", the
 * renderer overlays HTML boxes on the archive's process image, placed from gpd.xml coordinates. If
 * the flag is "0", it turns the stored graph XML into VML shapes and polylines. The tag's fields
 * carry state between these steps, and release() clears most of it before the next use of the
 * handler.
 */
package com.alsabex.workflow.tag;

import com.alsabex.workflow.bo.TwfBaseWorkflow;
import com.alsabex.workflow.po.NodeGraphBean;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.strongmvc.service.ServiceLocator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.jbpm.JbpmContext;
import org.jbpm.file.def.FileDefinition;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.xml.sax.SAXException;

/**
 * The JSP container sets the task or token attribute, then calls doEndTag, which runs the whole
 * render and returns EVAL_PAGE.
 */
public class AlsabexProcessImageTokenTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 unless the container sets it; loadToken only uses it when it is above zero, and it
	 * wins over tokenId.
	 */
	private long taskId = -1;
	private long tokenId = -1;
	/**
	 * Filled by readProcessFiles from the process archive; both byte arrays must be non-null
	 * before drawProcessImage runs.
	 */
	private byte[] gpdBytes = null;
	private byte[] imageBytes = null;
	/**
	 * Set by loadToken, then read by judgeProcess, drawXmlProcess and the coordinate helpers.
	 */
	private Token token = null;
	private ProcessDefinition processDefinition = null;
	/**
	 * These three colours are static and not final, so they are shared by every instance of the
	 * tag. strokeColor marks the last collected token, lineColor marks the other tokens, and
	 * textColor is used for token name labels.
	 */
	static String strokeColor = "red";
	static String lineColor = "blue";
	static String textColor = "blue";
	private IProcessInstanceService service = null;
	private long _workflowid;//工作流定义id值
	/**
	 * Holds the graph XML copied from the workflow record by judgeProcess when the flag is "0";
	 * drawXmlProcess parses it.
	 */
	private String _graphcontent;//工作流程图定义内容文本
	/**
	 * Looks up the service by name the first time it is needed. doEndTag nulls the field in its
	 * finally block, so the next use of a pooled handler looks it up again.
	 */
	private IProcessInstanceService getService()
	{
		if(service == null)
		{
			service = (IProcessInstanceService) ServiceLocator.getService("processInstanceService");
		}
		return service;
	}
	/**
	 * Starts from the same cleared state that release() restores, so a fresh handler and a reused
	 * one behave alike.
	 */
	public AlsabexProcessImageTokenTag() {
		taskId = -1;
		tokenId = -1;
		gpdBytes = null;
		imageBytes = null;
		token = null;
		processDefinition = null;
		_graphcontent = null;
	}
	

	/**
	 * doEndTag calls this itself, but only on its normal path; processDefinition is left as is
	 * because loadToken overwrites it on every run.
	 */
	public void release() {
		taskId = -1;
		tokenId = -1;
		gpdBytes = null;
		imageBytes = null;
		token = null;
		_graphcontent = null;
	}
	
	/**
	 * Chooses the renderer from the workflow record whose wfPdid matches the token's process
	 * definition id. It returns 0 and stores the graph XML when the flag is "0", returns 1 when
	 * the flag is "1", and returns -1 when there is no record or the flag has any other value.
	 * Only the first record of the query result is read.
	 */
	public int judgeProcess()
	{
		Long pdid = token.getProcessInstance().getProcessDefinition().getId();
		// The pdid is bound to the single '?' placeholder of the HQL query.
		List<TwfBaseWorkflow> workflowList = this.getService().getDataByHql("from TwfBaseWorkflow t where t.wfPdid=?", new Object[]{pdid});
		if(workflowList != null && !workflowList.isEmpty())
		{
			TwfBaseWorkflow workflow = workflowList.get(0);
			if("0".equals(workflow.getWfIsjbpmpar())) {
				this._graphcontent = workflow.getWfGraphdefinition();
				return 0;
			} else if("1".equals(workflow.getWfIsjbpmpar())) {
				return 1;
			}
		}
		// -1 makes doEndTag draw nothing, and the tag then writes no output.
		return -1;
	}
	
	/**
	 * The steps must run in this order. loadToken needs the jBPM context, judgeProcess needs the
	 * token, and both renderers need the token and what judgeProcess or readProcessFiles stored.
	 */
	public int doEndTag() throws JspException {
		try {
			// The return value is discarded. Later steps reach the context only through
			// JbpmContext.getCurrentJbpmContext(), which the finally block closes.
			this.getService().getJbpmContext();
			// Either setTask or setToken must have given an id above zero. Otherwise token stays
			// null and loadToken fails when it reads the process instance.
			loadToken();
			int processType = judgeProcess();
			if(processType == 1)
			{
				readProcessFiles();
				// readProcessFiles swallows its own errors. If either file is missing or
				// unreadable, nothing is drawn and no exception reaches the page.
				if (gpdBytes != null && imageBytes != null) {
					drawProcessImage();
				}
			}else if(processType == 0){
				// drawXmlProcess wraps every failure in a JspException itself, so the IOException
				// and DocumentException handlers below only receive errors from drawProcessImage.
				drawXmlProcess();
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			throw new JspException(
					"table couldn't be displayed", ioexception);
		} catch (DocumentException documentexception) {
			documentexception.printStackTrace();
			throw new JspException(
					"table couldn't be displayed", documentexception);
		}  finally {
			// Closing in finally means the context is closed after both success and failure.
			JbpmContext.getCurrentJbpmContext().close();
			this.service=null;
		}
		// Only reached when no exception escaped. After a failure, the fields keep the values from
		// this run until the container calls release().
		release();
		// The rest of the page is evaluated after this tag.
		return EVAL_PAGE;
	}
	
	/**Token的node和其ID值对应*/
	private void setTokenNode(List tokens,Map tokennodemap)
	{
		// Maps each collected token's node name to that node's id. drawXmlProcess uses this map to
		// tell which drawn nodes currently hold a token.
		for(int i=0;i<tokens.size();i++)
		{
			Token ttoken = (Token)tokens.get(i);
			Node node = ttoken.getNode();
			// If two tokens sit at nodes with the same name, the later put replaces the earlier
			// id.
			tokennodemap.put(node.getName(), new Long(node.getId()));
		}
	}
	/**设置剩余的节点*/
	private void setelseNode(ProcessInstance processInstance,Map elsenodemap)
	{
		// Maps the name of every node in the instance's definition to its id. drawXmlProcess uses
		// these ids for nodes that hold no token.
		List list = processInstance.getProcessDefinition().getNodes();
		for(int i=0;i<list.size();i++)
		{
			Node node = (Node)list.get(i);
			elsenodemap.put(node.getName(), new Long(node.getId()));
		}
	}
	
	/**HTML实体编码*/
	private static String escapeHtml(String value) {
		// A null value returns null, and StringBuilder.append turns that null into the text "null"
		// in the markup.
		if (value == null) {
			return null;
		}
		// Each of the five markup characters becomes an entity, and every other character is
		// copied as is. For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 通过工作流流程图xml内容绘制流程图
	 */
	@SuppressWarnings("unchecked")
	private void drawXmlProcess() throws JspException {
		// Output goes straight to the page writer, so markup already written stays written if a
		// later step throws.
		JspWriter jspwriter = pageContext.getOut();
		try{
			// Turning off external general and parameter entities keeps the parser from loading
			// outside content named inside the graph XML.
			SAXReader reader=new SAXReader();     
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader in=new StringReader(_graphcontent);   
			org.dom4j.Document doc=reader.read(in); 
			// Node shapes come from /program/nodes/nodeelement and connectors from
			// /program/lines/lineelement. When a path matches nothing, the result is an empty
			// list, so nothing is drawn for it.
			List nodes = doc.selectNodes("/program/nodes/nodeelement");
			List lines = doc.selectNodes("/program/lines/lineelement");
			// Resolved against the document, this selects the root program element, which holds
			// the canvas width and height.
			Element programElement = (Element)doc.selectSingleNode("program");
			List tokenList = new ArrayList();     //保存子Token
			// Children are collected before their parents, and a token is kept only if it has
			// unfinished tasks, a subprocess variable, or is an ended root.
			collectTokens(token,tokenList);
			Map tokennodemap = new HashMap();
			Map elsenodemap = new HashMap();
			// Node names in the graph XML are matched against jBPM node names. A name in
			// tokennodemap is drawn as current, and any other name takes its id from elsenodemap.
			setTokenNode(tokenList, tokennodemap);
			setelseNode(token.getProcessInstance(), elsenodemap);
			// Opens a relatively positioned container sized from processWidth and processHeight.
			// It declares the v namespace and binds VML behaviour so the v: shapes below render.
			jspwriter.println(new StringBuilder("<div id='processImage' style='position:relative; width:").append(escapeHtml(programElement.attributeValue("processWidth"))).append("; height:").append(escapeHtml(programElement.attributeValue("processHeight"))).append("; overflow:visible'><?xml:namespace prefix = v /><style>v\\:*{behavior:url(#default#VML);</style>").toString());
			// Each nodeelement produces at most one 100x40 rounded rectangle at leftpix/toppix.
			// The ctlType picks the icon, and a ctlType not in the chain below writes nothing for
			// that node.
			for(int i=0;i<nodes.size();i++)
			{
				Element tempnode = (Element)nodes.get(i);
				String nodename = tempnode.attributeValue("thisCaption");
				// Nodes holding a token get a fixed red stroke of weight 2. Their hover handler
				// calls mouseInNode with 'current' instead of 'handle'.
				if(tokennodemap.containsKey(nodename)) {
					Long nodeid = (Long)tokennodemap.get(nodename);
					// The script writes the icon using scriptroot, a variable the page must
					// define. In this branch, initial uses start.gif.
					if("initial".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/start.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("stat".equals(tempnode.attributeValue("ctlType"))){
						// "stat" nodes use stat.gif, and the markup is otherwise the same as the
						// initial case.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/stat.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					} 
					else if("join".equals(tempnode.attributeValue("ctlType"))){
						// "join" nodes use joins.gif. The file name is plural, unlike the ctlType.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/joins.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("split".equals(tempnode.attributeValue("ctlType"))){
						// "split" nodes use splits.gif.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/splits.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("condition".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/condition.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("task".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/task.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("end".equals(tempnode.attributeValue("ctlType"))){
						// "end" nodes use end.gif.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/end.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("node".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/node.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("superstate".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/superstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("prostate".equals(tempnode.attributeValue("ctlType"))){
						// The ctlType "prostate" is paired with the image processstate.gif.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'current')\" strokeColor='red' strokeweight='2' style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/processstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
				}
				else {
					// The id comes from the definition's node list by name. When the graph XML
					// names a node the definition lacks, nodeid is null and the markup gets the
					// text "null".
					Long nodeid = (Long)elsenodemap.get(nodename);
					// Nodes without a token change to a blue stroke of weight 2 on hover and go
					// back to black weight 1 on mouse-out. They pass 'handle' to mouseInNode.
					if("initial".equals(tempnode.attributeValue("ctlType"))){
						// Apart from the hover handlers, the markup and icon for each ctlType
						// match the token branch above.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/start.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("stat".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/stat.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					} 
					else if("join".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/joins.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("split".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/splits.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if("condition".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/condition.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("task".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/task.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("end".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/end.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("node".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/node.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("superstate".equals(tempnode.attributeValue("ctlType"))){
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/superstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
					else if ("prostate".equals(tempnode.attributeValue("ctlType"))){
						// As in the token branch, "prostate" is drawn with processstate.gif.
						jspwriter.println(new StringBuilder("<v:roundrect name='")
										  .append(nodeid)
										  .append("' id='")
										  .append(nodeid)
										  .append("' onMouseOver=\"this.strokeColor='blue';this.strokeweight='2';mouseInNode(this,'")
										  .append(nodeid)
										  .append("',1,event,'handle')\" onMouseOut=\"this.strokeColor='black';this.strokeweight='1';\" style='cursor:hand;position:absolute; left:")
										  .append(escapeHtml(tempnode.attributeValue("leftpix")))
										  .append(";top:")
										  .append(escapeHtml(tempnode.attributeValue("toppix")))
										  .append(";overflow:visible;width:100;height:40;z-index:999'>")
										  .append("<script>document.write('<img src=\"'+scriptroot+'/workflow/images/processstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow><v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
										  .append(escapeHtml(nodename))
										  .append("</v:TextBox></v:roundrect>").toString());
					}
				}
			}
			// Each lineelement becomes a four-point arrowed polyline plus a caption. Both are
			// built from a comma list in the line's property child.
			for(int i=0;i<lines.size();i++)
			{
				Element templine = (Element)lines.get(i);
				// A line without a property child throws here, and the catch at the end of the
				// method turns that into a JspException.
				String linepoint = templine.element("property").getText();
				// The list needs at least ten values, or the index reads below throw. Pairs (0,1),
				// (6,7), (8,9) and (4,5) are the polyline points in drawing order. Pair (2,3)
				// places the caption.
				String[] points = linepoint.split(",");
				// For example, "10,20,55,60,100,120,40,20,40,120" gives Points "10,20 40,20 40,120
				// 100,120": from (10,20) across to (40,20), down to (40,120), then to (100,120).
				String point = new StringBuilder().append(points[0]).append(",").append(points[1]).append(" ").append(points[6]).append(",").append(points[7]).append(" ").append(points[8]).append(",").append(points[9]).append(" ").append(points[4]).append(",").append(points[5]).toString();
				// status and oldStatus are fixed text on every polyline. The stroke's endArrow
				// puts the arrowhead at the last point, pair (4,5).
				jspwriter.println(new StringBuilder("<v:PolyLine status='Queued' oldStatus='Finished' filled='false' style='position:absolute;z-index:1000;left:0;top:0' Points='").append(escapeHtml(point)).append("'><v:stroke endArrow='Classic'></v:stroke></v:PolyLine>").toString());
				// The caption is a 60x20 text box at left points[2] and top points[3], with the
				// line's thisCaption escaped as its text.
				jspwriter.println(new StringBuilder("<v:TextBox style='position:absolute;left:")
								  .append(escapeHtml(points[2]))
								  .append(";top:")
								  .append(escapeHtml(points[3])) 
								  .append(";height:20;width:60;font-size:8pt;overflow:visible;color:blue;'>") 
								  .append(escapeHtml(templine.attributeValue("thisCaption")))
								  .append("</v:TextBox>").toString());
			}
			// Closes the container div opened before the node loop.
			jspwriter.println("</div>");
		} catch (Exception e){
			// Parse errors, missing elements, short point lists and writer failures all arrive
			// here and are rethrown as one JspException.
			throw new JspException("table couldn't be displayed", e);
		}
	}
	
	/**
	 * Reads the process definition files out of the process archive
	 */
	private void readProcessFiles() {
		try
		{
			// Reads gpd.xml and processimage.jpg from the definition's archive. Any failure is
			// printed and dropped, so a byte array can stay null, and doEndTag then draws nothing.
			FileDefinition filedefinition = processDefinition
					.getFileDefinition();
			gpdBytes = filedefinition.getBytes("gpd.xml");
			imageBytes = filedefinition.getBytes("processimage.jpg");
		}
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Draw the image with the overlays of the current token location(s).
	 * 
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void drawProcessImage() throws IOException, DocumentException {
		// Parse the gpd.xml file to get node location information
		byte borderWidth = 2;
		// Entity loading is turned off as in drawXmlProcess. A SAXException from setFeature is
		// rethrown as a DocumentException, which doEndTag handles.
		SAXReader gpdReader = new SAXReader();
		try {
			gpdReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			gpdReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		// new String(byte[]) decodes gpd.xml with the platform default charset.
		Element element = gpdReader.read(new StringReader(new String(gpdBytes)))
				.getRootElement();
		// The image size comes from the root element's width and height attributes and sets the
		// size of the overlay container.
		int imageSize[] = getImageSize(element);
		// The background image is requested through a page-relative URL with the definition id as
		// its query parameter. With id 7 it reads ".processimage?definitionId=7".
		String imageUrl = (new StringBuilder()).append(".processimage?definitionId=")
				.append(processDefinition.getId()).toString();
		JspWriter jspwriter = pageContext.getOut();
		// Only a tag given a token id above zero takes this overlay path. A tag given only a task
		// id skips it and gets the single-node table below, even though loadToken found a token.
		if (tokenId > 0L) {
			List tokenList = new ArrayList();     //保存子Token
			collectTokens(token,tokenList);
			// The container is relatively positioned, so each token and node div below is placed
			// from its top-left corner in gpd.xml pixels.
			jspwriter
					.println((new StringBuilder())
							.append("<div style='position:relative; background-image:url(")
							.append(imageUrl).append("); width: ").append(imageSize[0])
							.append("px; height: ").append(imageSize[1])
							.append("px;'>").toString());
			// The starting token is collected last, so every earlier entry is one of its
			// descendants and has a non-null parent for the comparison below.
			for (int i = 0; i < tokenList.size(); i++) {
				Token tok = (Token) tokenList.get(i);
				// count the preceding tokens sharing this token's parent, to offset the name label
				int j = i;
				if (i > 0) {
					// Steps j back while the previous entry has the same parent, so i-j counts the
					// unbroken run of siblings just before i. For entries t0, t1, t2 all under
					// parent P, i=2 ends with j=0, which puts t2's label 40px down.
					for (j = i; j > 0
							&& ((Token) tokenList.get(j - 1)).getParent()
									.equals(tok.getParent()); j--)
						;
					
				}
				// The box is placed and sized from the gpd.xml entry named after the token's node.
				// A name missing from gpd.xml throws a NullPointerException.
				int coords[] = getTokenCoords(element, tok);
				jspwriter.println((new StringBuilder())
						.append("<div style='position:absolute; left: ")
						.append(coords[0]).append("px; top: ").append(coords[1])
						.append("px; ").toString());
				// The last entry gets strokeColor and the rest get lineColor. The last entry is
				// the starting token if it qualified, or else the last qualifying descendant.
				if (i == tokenList.size() - 1)
					jspwriter.println((new StringBuilder())
							.append("border: 1px solid ").append(strokeColor)
							.toString());
				else
					jspwriter.println((new StringBuilder())
							.append("border: 1px solid ").append(lineColor)
							.toString());
				// The style attribute is built over several println calls and closes with cursor:
				// hand'>, so this part must follow the border line.
				jspwriter.println((new StringBuilder()).append(" ").append(borderWidth)
						.append("px groove; ").append("width: ").append(coords[2])
						.append("px; height: ").append(coords[3])
						.append("px;cursor: hand'>").toString());
				// Unnamed tokens get no label. A named token's label sits 10px right of the box,
				// so a box 140 wide puts its label at left 150.
				if (tok.getName() != null)
					jspwriter.println((new StringBuilder())
							.append("<span style='color:").append(textColor)
							.append(";font-style:italic;position:absolute;left:")
							.append(coords[2] + 10).append("px;top:")
							.append((i - j) * 20).append(";'>&nbsp;")
							.append(escapeHtml(tok.getName())).append("</span>")
							.toString());
				jspwriter.println("</div>");
			}

			// 获得非当前NODE的其他节点的信息，并在相应位置添加一个div，实现onclick事件
			List list = getOtherNodes(element, token, 1);
			// Every definition node whose name differs from the starting token's node gets a
			// clickable outlined div. Nodes holding other tokens are included too.
			for (int i = 0; i < list.size(); i++) {
				NodeGraphBean ngb = (NodeGraphBean) list.get(i);
				int nodeCoords[] = ngb.getRect();
				// changeProcess and the change(1|2, id) hover calls are page-side functions. They
				// receive the jBPM node id as a string.
				jspwriter.println((new StringBuilder())
						.append("<div name='").append(ngb.getNodeId())
						.append("' id='").append(ngb.getNodeId())
						.append("' onclick=\"changeProcess('").append(
								ngb.getNodeId())
						.append("')\" onMouseOver=\"change(1,'").append(
								ngb.getNodeId())
						.append("');\" onMouseOut=\"change(2,'").append(
								ngb.getNodeId())
						.append("');\" style='position:absolute; left: ")
						.append(nodeCoords[0]).append("px; top: ").append(nodeCoords[1])
						.append("px; ").toString());
				// Like the token boxes, the style text is split over several println calls, and
				// the lines must stay in this order.
				jspwriter.println("border:1px solid");
				jspwriter.println((new StringBuilder()).append(" ").append(borderWidth)
						.append("px groove; ").append("width: ").append(nodeCoords[2])
						.append("px; height: ").append(nodeCoords[3])
						.append("px; cursor: hand'>").toString());
				jspwriter.println("</div>");
			}

			jspwriter.println("</div>");
			// Returning here keeps the table output below from being appended after the overlay.
			return;
		}
		// Without a token id, only the starting token's node is outlined, using nested table cells
		// positioned over the background image.
		int currentCoords[] = getNodeCoords(element);
		jspwriter.println((new StringBuilder())
				.append("<table border=0 cellspacing=0 cellpadding=0 width=")
				.append(imageSize[0]).append(" height=").append(imageSize[1]).append(">")
				.toString());
		jspwriter.println("  <tr>");
		jspwriter
				.println((new StringBuilder())
						.append("    <td width=")
						.append(imageSize[0])
						.append(" height=")
						.append(imageSize[1])
						.append(" style=\"background-image:url(")
						.append(imageUrl).append(")\" valign=top>").toString());
		jspwriter.println("      <table border=0 cellspacing=0 cellpadding=0>");
		jspwriter.println("        <tr>");
		// The spacer cell pushes the outlined cell to the node's position, less the border width.
		// For example, x=100 and y=50 give a spacer 98 wide and 48 high.
		jspwriter.println((new StringBuilder())
				.append("          <td width=").append(currentCoords[0] - borderWidth)
				.append(" height=").append(currentCoords[1] - borderWidth)
				.append(" style=\"background-color:transparent;\"></td>")
				.toString());
		jspwriter.println("        </tr>");
		jspwriter.println("        <tr>");
		jspwriter
				.println("          <td style=\"background-color:transparent;\"></td>");
		// Uses the node's width, and its height plus twice the border. For example, height 40 with
		// a border of 2 gives a cell 44 high.
		jspwriter
				.println((new StringBuilder())
						.append("          <td style=\"border-color:")
						.append(strokeColor).append("; border-width:")
						.append(borderWidth)
						.append(
								"px; border-style:groove; background-color:transparent;\" width=")
						.append(currentCoords[2]).append(" height=").append(
								currentCoords[3] + 2 * borderWidth).append(">&nbsp;</td>")
						.toString());
		jspwriter.println("        </tr>");
		jspwriter.println("      </table>");
		jspwriter.println("    </td>");
		jspwriter.println("  </tr>");
		jspwriter.println("</table>");
	}

	/**
	 * Get x and y position, width and height of the node from the gpd.xml file.
	 * 
	 * @param element
	 * @return int[x, y, width, height]
	 */
	private int[] getNodeCoords(Element element) {
		// Reads the coordinates of the starting token's node. The node name is placed inside
		// single quotes in the XPath, and a missing match or non-numeric attribute throws.
		int coords[] = new int[4];
		String nodeName = token.getNode().getName();
		// The XPath searches the whole gpd.xml tree, and only the first node with that name
		// attribute is used.
		DefaultXPath defaultxpath = new DefaultXPath((new StringBuilder())
				.append("//node[@name='").append(nodeName).append("']").toString());
		Element nodeElement = (Element) defaultxpath.selectSingleNode(element);
		// Integer.valueOf throws NumberFormatException when an attribute is empty or not a plain
		// integer.
		coords[0] = Integer.valueOf(nodeElement.attribute("x").getValue()).intValue();
		coords[1] = Integer.valueOf(nodeElement.attribute("y").getValue()).intValue();
		coords[2] = Integer.valueOf(nodeElement.attribute("width").getValue())
				.intValue();
		coords[3] = Integer.valueOf(nodeElement.attribute("height").getValue())
				.intValue();
		return coords;
	}

	/**
	 * Get x and y position, width and height of the node from the gpd.xml file.
	 * 
	 * @param element
	 * @return int[x, y, width, height]
	 */
	private int[] getTokenCoords(Element element, Token tok) {
		// Does the same as getNodeCoords, but for any given token instead of the starting one, so
		// each collected token is placed at its own node.
		int coords[] = new int[4];
		String nodeName = tok.getNode().getName();
		DefaultXPath defaultxpath = new DefaultXPath((new StringBuilder())
				.append("//node[@name='").append(nodeName).append("']").toString());
		Element nodeElement = (Element) defaultxpath.selectSingleNode(element);
		coords[0] = Integer.valueOf(nodeElement.attribute("x").getValue()).intValue();
		coords[1] = Integer.valueOf(nodeElement.attribute("y").getValue()).intValue();
		coords[2] = Integer.valueOf(nodeElement.attribute("width").getValue())
				.intValue();
		coords[3] = Integer.valueOf(nodeElement.attribute("height").getValue())
				.intValue();
		return coords;
	}

	/**
	 * 获得非当前NODE的其他节点的信息
	 */
	private List getOtherNodes(Element element, Token tok, int i) {
		// Returns a NodeGraphBean with rectangle and id for each definition node whose name
		// differs from the token's node name. The list keeps the definition's node order.
		List list = tok.getProcessInstance().getProcessDefinition().getNodes();
		String tokenNodeName = tok.getNode().getName();
		List nodeList = new ArrayList();
		for (int j = 0; j < list.size(); j++) {
			NodeGraphBean nodegraphbean = new NodeGraphBean();
			String nodeName = ((Node) list.get(j)).getName();
			// Nodes are compared by name, so any node sharing the token node's name is left out as
			// well.
			if (!tokenNodeName.equals(nodeName)) {
				int coords[] = new int[4];
				DefaultXPath defaultxpath = new DefaultXPath((new StringBuilder())
					.append("//node[@name='").append(nodeName).append("']").toString());
				// A definition node missing from gpd.xml makes nodeElement null, and the attribute
				// reads below throw.
				Element nodeElement = (Element) defaultxpath.selectSingleNode(element);
				coords[0] = Integer.valueOf(nodeElement.attribute("x").getValue())
						.intValue();
				coords[1] = Integer.valueOf(nodeElement.attribute("y").getValue())
						.intValue();
				coords[2] = Integer.valueOf(nodeElement.attribute("width").getValue())
						.intValue();
				coords[3] = Integer.valueOf(nodeElement.attribute("height").getValue())
						.intValue();
				// The rectangle order matches getNodeCoords: x, y, width, height.
				nodegraphbean.setRect(coords);
				nodegraphbean.setNodeId(String.valueOf(((Node) list.get(j))
						.getId()));

				nodeList.add(nodegraphbean);
			}
		}
		return nodeList;
	}

	/**
	 * Retrieves the resolution of the image from the gpd.xml file.
	 * 
	 * @param element
	 * @return int[width, height]
	 */
	private int[] getImageSize(Element element) {
		// Returns the width and height attributes of the gpd.xml root element, which are the pixel
		// size of the process image.
		int size[] = new int[2];
		size[0] = Integer.valueOf(element.attribute("width").getValue())
				.intValue();
		size[1] = Integer.valueOf(element.attribute("height").getValue())
				.intValue();
		return size;
	}

	/**
	 * Loads the token (and loads the task if applicable).
	 */
	private void loadToken() {
		// A task id above zero wins, and its task instance gives the token. Otherwise a token id
		// above zero is loaded directly from the graph session.
		if (taskId > 0L) {
			TaskInstance taskinstance = JbpmContext.getCurrentJbpmContext()
					.getTaskMgmtSession().loadTaskInstance(taskId);
			token = taskinstance.getToken();
		} else if (tokenId > 0L) {
			// Both loads use the current jBPM context, which doEndTag must have made available
			// first.
			token = JbpmContext.getCurrentJbpmContext().getGraphSession()
					.loadToken(tokenId);
		}
		// Runs after either branch. processDefinition is always set from the loaded token, and
		// readProcessFiles and drawProcessImage depend on it.
		processDefinition = token.getProcessInstance().getProcessDefinition();
	}

	/**
	 * Recursively collects the child tokens first, then the token itself if it
	 * has unfinished tasks, a sub-process variable, or is an ended root token.
	 * 
	 * @param tok
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void collectTokens(Token tok, List list) {
		// Depth-first. All of a token's descendants are added before the token itself, so the
		// token passed to the first call ends up last.
		Map map = tok.getChildren();
		if (map != null && map.size() > 0) {
			Collection collection = map.values();
			Iterator iterator = collection.iterator();
			// The loop is a plain walk over the child map's values, ending when the iterator runs
			// out.
			do {
				if (!iterator.hasNext())
					break;
				Token child = (Token) iterator.next();
				collectTokens(child, list);
			} while (true);
		}
		// Asks the instance's task manager whether this token still has unfinished tasks.
		boolean hasTaskInstance = tok.getProcessInstance().getTaskMgmtInstance().hasUnfinishedTasks(tok);
		// The variable name is built from the node id, so node id 42 reads
		// "com.alsabex.node.subprocess_42". Any non-null value counts.
		Object subProcess = tok.getProcessInstance().
					getContextInstance().getVariable(new StringBuilder().append("com.alsabex.node.subprocess_").append(tok.getNode().getId()).toString());
		// A token that qualifies on none of the three tests is left out, but its qualifying
		// descendants are still added.
		if(subProcess != null || hasTaskInstance || (tok.hasEnded() && tok.isRoot()))
			list.add(tok);
	}
	
	/**
	 * The container calls this for the tag's task attribute. An id above zero makes loadToken go
	 * through the task instance.
	 */
	public void setTask(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * The container calls this for the tag's token attribute. An id above zero also picks the
	 * overlay path in drawProcessImage.
	 */
	public void setToken(long tokenId) {
		this.tokenId = tokenId;
	}
}
