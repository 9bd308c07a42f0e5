/*
 * Renders a JSP tag that draws the state of a jBPM process instance. It draws either VML shapes
 * built from a workflow's stored XML graph, or highlight rectangles laid over the definition's
 * stored process image. doEndTag loads the token from the task or token attribute, asks
 * judgeProcess which form the workflow uses, and dispatches to drawXmlGraph or, when both gpd and
 * image bytes were read, to drawProcessImage. In the XML form each node gets a hover popup whose
 * body comes from handle records, current handlers and subprocesses fetched through the task
 * service, assembled by constructPopHtml into a generated JavaScript switch. Per-render state
 * lives in fields and is reset by release after a successful tag end.
 */
package com.alsabex.workflow.tag;

import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseWorkflow;
import com.alsabex.workflow.po.NodeGraphBean;
import com.alsabex.workflow.util.TimeKit;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.dom4j.Document;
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
 * All output is written in doEndTag; doStartTag is inherited from TagSupport, so the tag body is
 * skipped and the fields set by attribute setters are the only input besides the request.
 */
public class AlsabexProcessImageTokenPopTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * A positive value selects the task whose token is drawn; -1 marks it unset, and
	 * loadCurrentToken only reads it when above zero.
	 */
	private long taskId;

	/**
	 * Read only when taskId is not positive to choose the token, but a positive value also
	 * switches drawProcessImage to drawing every active token instead of a single node.
	 */
	private long tokenId;

	/**
	 * Bytes of the definition's gpd.xml, holding node coordinates and the image size; stays null
	 * unless loadProcessImage read it without error.
	 */
	private byte[] gpdBytes;

	/**
	 * Bytes of processimage.jpg; only tested for null here, since the browser fetches the image
	 * itself from the .processimage URL built in drawProcessImage.
	 */
	private byte[] imageBytes;

	/**
	 * Token chosen by loadCurrentToken; it is the root of the active-token walk and, in task mode,
	 * the only node highlighted.
	 */
	private Token token;

	private ProcessDefinition processDefinition;

	/**
	 * Copied from the token's process instance; passed as a string to the service queries and
	 * written into every generated mouseInNode call.
	 */
	private long processInstanceId;

	/**
	 * Comma list of label,function pairs that become extra links at the foot of each popup, e.g.
	 * "Approve,doApprove"; a list with an odd number of items adds no links at all.
	 */
	private String _extendsFunction;

	/**
	 * Name of a JavaScript function used for subprocess links; when null or empty, subprocess
	 * links point at the process monitor action instead.
	 */
	private String _subprocessFunction;

	/**
	 * When true every popup footer gets a link calling changeDisplay, which hides the popup.
	 */
	private boolean _isClose = true;

	/**
	 * Border for nodes without an active token; replaced by timeoutColor, with weight 2, when one
	 * of the node's handle records is flagged overdue.
	 */
	private String commonColor = "black";// 常规节点边框颜色

	/**
	 * Border for nodes holding an active token; replaced by currentTimeoutColor when a handle
	 * record or current handler is overdue.
	 */
	private String currentColor = "black";// 当前节点边框颜色

	private String timeoutColor = "red";// 常规超时节点边框颜色

	/**
	 * Applied by the generated onMouseOver of non-current nodes; their onMouseOut restores the
	 * node's own border color.
	 */
	private String mouseoverColor = "blue";// 鼠标经过边框颜色

	private String timeoutTextColor = "red";// 超时文本颜色

	private String currentTimeoutColor = "red";// 当前超时边框颜色

	private String commonBgColor = "white";// 节点背景色

	private String currentBgColor = "#FFF000";// 当前节点背景色

	/**
	 * Background for non-current nodes whose name appears in the flow track; current nodes keep
	 * currentBgColor even if they were passed before.
	 */
	private String passedBgColor = "#80FF80";// 已过节点背景色
	
	/**
	 * Used with passedLineWeight for lines whose from,caption,to key matches a flow-track row;
	 * other lines are black with weight 1.
	 */
	private String passedLineColor="#80FF80";//已过连线的颜色
	
	private String passedLineWeight = "2";//已过连线的宽度

	/**
	 * When true, each current-handler entry in a popup gets an extra link.
	 */
	private boolean _isurger = false;//是否能催办

	/**
	 * When true, the node-setting lookups run that may add cancel links for unsigned handlers and
	 * retrieved tasks.
	 */
	private boolean _canCancel = false;//是否能撤销

	/**
	 * Filled only by judgeProcess for XML-form workflows and parsed by drawXmlGraph.
	 */
	private String _graphcontent = null;//流程图xml内容

	/**
	 * Static, so shared by every instance and not settable by attribute; drawProcessImage uses it
	 * for the last listed token and for the task-mode cell.
	 */
	static String lastTokenBorderColor = "red";

	static String tokenBorderColor = "blue";

	static String tokenTextColor = "blue";

	// 延迟获取服务，在doEndTag结束时置空
	private ITaskService service=null;
	/**
	 * Looked up on first use and cached; doEndTag clears it in its finally block, so every render
	 * looks it up again.
	 */
	private ITaskService getService(){
		if(service==null){
			service = (ITaskService)ServiceLocator.getService("taskService");
		}
 		return service;
	} 
	private IProcessInstanceService processInstanceService=null;
	/**
	 * Cached like getService but never cleared by doEndTag, so one lookup serves all renders of
	 * the same instance.
	 */
	private IProcessInstanceService getProcessInstanceService(){
		if(processInstanceService==null){
			processInstanceService = (IProcessInstanceService)ServiceLocator.getService("processInstanceService");
		}
 		return processInstanceService;
	}

	/**
	 * -1 marks both ids as unset; loadCurrentToken only acts on values above zero.
	 */
	public AlsabexProcessImageTokenPopTag() {
		// taskId、tokenId初始为-1
		this.taskId = -1;
		this.tokenId = -1;

		this.gpdBytes = null;
		this.imageBytes = null;
		this.token = null;
		this.processDefinition = null;
		this._graphcontent = null;
		this._extendsFunction = null;
		this._subprocessFunction = null;
		this._isurger = false;
		this._canCancel = false;
		this._isClose = true;
	}

	/**
	 * Resets the per-render fields and attributes so a reused instance starts from defaults;
	 * processDefinition, processInstanceId, the services and all color settings keep their last
	 * values.
	 */
	public void release() {
		this.taskId = -1;
		this.tokenId = -1;

		this.gpdBytes = null;
		this.imageBytes = null;
		this.token = null;
		this._graphcontent = null;
		this._extendsFunction = null;
		this._subprocessFunction = null;
		this._isurger = false;
		this._canCancel = false;
		this._isClose = true;
	}

	/**
	 * 判断流程是流程图方式还是XML的gpdxml方式。
	 * <code>judgeProcess</code> 
	 * @return return:0为xml方式，1为jbpm保存类型，-1为未知。
	 */
	public int judgeProcess() {
		// Needs loadCurrentToken to have run, since token is dereferenced; rows are matched by the
		// jBPM definition id and only the first row returned decides the form.
		Long pdid = token.getProcessInstance().getProcessDefinition().getId();
		List<TwfBaseWorkflow> workflowList = getService().getDataByHql("from TwfBaseWorkflow t where t.wfPdid=?",
				new Object[] { pdid });
		TwfBaseWorkflow wfTmp = null;
		if (workflowList != null && !workflowList.isEmpty()) {
			wfTmp = workflowList.get(0);
			// 0代表xml方式，1代表jbpm保存方式
			if ("0".equals(wfTmp.getWfIsjbpmpar())) {
				// Only this branch fills _graphcontent, which drawXmlGraph parses right after.
				_graphcontent = wfTmp.getWfGraphdefinition();
				return 0;
			} else if ("1".equals(wfTmp.getWfIsjbpmpar())) {
				return 1;
			} else {
				return -1;
			}
		}
		// No matching workflow row also gives -1, and doEndTag then writes nothing for this tag.
		return -1;
	}

	/**
	 * Returns EVAL_PAGE so the rest of the page runs; IOException and DocumentException from the
	 * image path are wrapped here, while drawXmlGraph wraps its own failures.
	 */
	public int doEndTag() throws JspException {
		try {
			// The return value is ignored; later steps read JbpmContext.getCurrentJbpmContext()
			// and the finally block closes that context, so this call has to come before
			// loadCurrentToken.
			getService().getJbpmContext();

			// Order matters: judgeProcess and both drawers read token, processDefinition and
			// processInstanceId, which are set here.
			loadCurrentToken();
			int processType = judgeProcess();
			if (processType == 1) {
				// 加载流程所需的图片信息，其gpd和图片信息。
				loadProcessImage();
				// loadProcessImage prints and swallows its errors, leaving these null; in that
				// case the image form writes nothing.
				if (gpdBytes != null && imageBytes != null) {
					drawProcessImage();
				}
			} else if (processType == 0) {//直接显示根据xml画的流程图。
				drawXmlGraph();
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			throw new JspException("table couldn't be displayed", ioexception);
		} catch (DocumentException documentexception) {
			documentexception.printStackTrace();
			throw new JspException("table couldn't be displayed", documentexception);
		} finally {
			// Runs on success and on failure; clearing service forces a fresh lookup on the next
			// render.
			JbpmContext.getCurrentJbpmContext().close();
			this.service = null;
		}
		// 将设置的变量恢复为初始值
		release();
		return EVAL_PAGE;

	}

	/**
	 * Keys by node name, so tokens sitting on nodes of the same name collapse to one entry holding
	 * the last id seen; drawXmlGraph matches XML node captions against these keys.
	 */
	private void setTokenNode(List tokens, Map tokenNodeMap) {
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token) tokens.get(i);
			Node node = token.getNode();
			tokenNodeMap.put(node.getName(), new Long(node.getId()));
		}
	}

	/**
	 * Maps every definition node name to its id so XML nodes without an active token still get an
	 * id for the service queries, element ids and popup cases.
	 */
	private void setOtherNodes(ProcessInstance processInstance, Map otherNodeMap) {
		List list = processInstance.getProcessDefinition().getNodes();
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node) list.get(i);
			otherNodeMap.put(node.getName(), new Long(node.getId()));
		}
	}

	/** 创建不加载外部实体和外部DTD的SAXReader。 */
	private SAXReader createSafeReader() {
		// Turns off external general entities, external parameter entities and external DTD
		// loading; if the parser rejects a feature, the exception is printed, later features are
		// not set, and the reader is still returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader;
	}

	private void drawXmlGraph() throws JspException {
		// Everything is written straight to the page writer, so output produced before a failure
		// stays on the page.
		JspWriter writer = pageContext.getOut();
		try {
			SAXReader reader = createSafeReader();
			StringReader in = new StringReader(_graphcontent);

			Document doc = reader.read(in);

			// 找出所有节点
			List nodes = doc.selectNodes("/program/nodes/nodeelement");

			List lines = doc.selectNodes("/program/lines/lineelement");

			// Relative path from the document node, so it returns the root only when the root is
			// named program; its processWidth and processHeight size the drawing container.
			Element processNode = (Element) doc.selectSingleNode("program");

			List activeTokens = new ArrayList();
			List forkTokenList = new ArrayList();
			Set passedNodeSet = new HashSet(0);
			Set passedTransitionSet = new HashSet(0);
			// Post-order walk from this.token: activeTokens gets the tokens to mark as current,
			// forkTokenList gets the parents of those that are neither ended nor root.
			collectActiveTokens(this.token, activeTokens, forkTokenList);// 收集所有活动令牌
			Map tokenNodeMap = new HashMap();
			Map otherNodeMap = new HashMap();
			Map forkTokenMap = new HashMap();
			setTokenNode(activeTokens, tokenNodeMap);// 将当前的活动节点名和节点id对存入tokenNodeMap，即记录为当前节点
			setTokenNode(forkTokenList, forkTokenMap);// 将分叉节点名和节点id对存入forkTokenMap
			setOtherNodes(this.token.getProcessInstance(), otherNodeMap);// 流程环境中所有节点信息封装到otherNodeMap中
			// Passed node names and from,caption,to keys come from flow-track rows; they only
			// change colors and never affect which nodes count as current.
			buildPassInfo(processInstanceId, passedNodeSet, passedTransitionSet);

			// 图片弹出信息div
			writer.println("<script>" + "function contains(obj2,obj){" + "while(obj != null && typeof(obj.tagName) != \"undefind\"){"
					+ "if(obj == obj2)" + "return true;" + "obj = obj.parentNode;" + "}" + "return false;" + "}"
					+ "function mouseInNode(obj, processInstanceId, nodeId, i, myevent, flag) {" + "var obj2;" + "var direct;"
					+ "if (typeof(event) != 'undefined') {" + "if(event.clientX > document.body.clientWidth/2 && event.clientY > document.body.clientHeight/2){"
					+ "direct = 1;" + "}else if(event.clientX > document.body.clientWidth/2){" + "direct = 4;"
					+ "}else if(event.clientY > document.body.clientHeight/2){" + "direct = 2;" + "}else{" + "direct = 3;"
					+ "}" + "obj2 = event.fromElement;" + "if (!contains(obj, obj2)) {"
					+ "viewCurrentHandle(obj, processInstanceId, nodeId, i, event, flag, direct);" + "}" + "} else {"
					+ "if(myevent.clientX > document.body.clientWidth/2  && myevent.clientY > document.body.clientHeight/2){"
					+ "direct = 1;" + "}else if(myevent.clientX > document.body.clientWidth/2){" + "direct = 4;"
					+ "}else if(myevent.clientY > document.body.clientHeight/2){" + "direct = 2;" + "}else{" + "direct = 3;"
					+ "}" + "obj2 = myevent.relatedTarget;" + "if (!contains(obj, obj2)) {"
					+ "viewCurrentHandle(obj, processInstanceId, nodeId, i, myevent, flag, direct);" + "}" + "}" + "}"
					+ "function mouseOutNode(obj, myevent) {" + "}" + "function changeDisplay() {"
					+ "var divx = document.getElementById(\"info\");" + "divx.style.display = \"none\";" + "flag = 0;" + "}"
					+ "</script>");
			// The context path prefixes image URLs; a path ending in a slash is replaced by an
			// empty string so the appended /workflow/... part does not start with a double slash.
			String path = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
			if (path.endsWith("/"))
				path = "";

			// Builds viewCurrentHandle, which places the 357x194 popup beside the node center and
			// fills it through a switch on nodeId. Example for quadrant 1: left 200, width 100,
			// container offsetLeft 10 gives 200+50+10-357 = -97. The node loop appends one case
			// per node, and the code after both loops closes the switch and function, so the
			// appends must keep this order.
			StringBuffer divHtml = new StringBuffer();
			divHtml.append("<script>").append(
					"function viewCurrentHandle(obj, processInstanceId, nodeId, i, event, flag, direct) {").append(
					"var divx = document.getElementById(\"info\");").append("if(direct == 1){").append(
					// 左上的显示div
					"divx.style.left = (parseInt(obj.style.left) + parseInt(obj.style.width)/2 + document.getElementById(\"processImage\").offsetLeft) - 357;").append(
					"divx.style.top = (parseInt(obj.style.top) + parseInt(obj.style.height) / 2 + document.getElementById(\"processImage\").offsetTop) - 194;").append(
					"divx.style.background = \"url('").append(path).append("/workflow/images/bgUserCard1.gif') no-repeat\";").append(
					// 右上显示div
							"}else if(direct == 2){").append(
							"divx.style.left = (parseInt(obj.style.left) + parseInt(obj.style.width)/2 + document.getElementById(\"processImage\").offsetLeft);").append(
							"divx.style.top = (parseInt(obj.style.top) + parseInt(obj.style.height) / 2 + document.getElementById(\"processImage\").offsetTop) - 194;").append(
							"divx.style.background = \"url('").append(path).append("/workflow/images/bgUserCard2.gif') no-repeat\";").append(
							// 右下显示div
									"}else if(direct == 3){").append(
									"divx.style.left = (parseInt(obj.style.left) + parseInt(obj.style.width)/2 + document.getElementById(\"processImage\").offsetLeft);").append(
									"divx.style.top = (parseInt(obj.style.top) + parseInt(obj.style.height) / 2 + document.getElementById(\"processImage\").offsetTop);").append(
									"divx.style.background = \"url('").append(path).append("/workflow/images/bgUserCard.gif') no-repeat\";").append(
									// 左下显示div
											"}else if(direct == 4){").append(
											"divx.style.left = (parseInt(obj.style.left) + parseInt(obj.style.width)/2 + document.getElementById(\"processImage\").offsetLeft) - 357;").append(
											"divx.style.top = (parseInt(obj.style.top) + parseInt(obj.style.height) / 2 + document.getElementById(\"processImage\").offsetTop);").append(
											"divx.style.background = \"url('").append(path).append("/workflow/images/bgUserCard4.gif') no-repeat\";").append("}").append(
											"var framexHtml = \"<table width='100%' height='100%'>\" +").append("\"<tr>\" + ").append(
											"((direct==1 || direct==4) ?").append("\"<td width='5'></td><td height='10'></td><td width='50'></td>\"").append(
											":").append("\"<td width='50'></td><td height='10'></td><td width='5'></td>\") +").append(
											"\"</tr>\" + ").append("\"<tr>\" + ").append("\"<td></td>\" +").append(
											"\"<td height='140'>\" +").append(
											"\"<div name='nodeinfo' id='nodeinfo' style='width:280px;height:130px;overflow:auto'>\";").append(
											"switch (nodeId) {");
			// div中显示的节点信息
			writer.println(new StringBuffer(
					"<div id=\"info\" name=\"info\" class=\"UserCard\" style=\"position: absolute;").append(
					"z-index: 999;width: 357px;height: 194px;").append("background: url('").append(path).append(
					"/workflow/images/bgUserCard.gif') no-repeat;").append("display:none\">").append("</div>").toString());
			// Node shapes and lines are absolutely positioned inside this relative container; the
			// VML namespace and behavior style declared here make the v: elements below render.
			writer.println("<div id='processImage' style='position:relative; width:" + processNode.attributeValue("processWidth")
					+ "; height:" + processNode.attributeValue("processHeight") + "; overflow:visible'>"
					+ "<?xml:namespace prefix = v /><style>v\\:*{behavior:url(#default#VML);</style>");

			// Declared outside the loop and cleared at the end of each pass, so lists fetched for
			// one node never leak into the next node's popup or timeout check.
			String nodename = null;
			Long nodeid = null;
			List<Object[]> handleRecords = null;
			List<Object[]> currentActor = null;
			List<Object[]> subProcesses = null;
			String counterSignFlag = null;
			// 循环每一个节点
			for (int i = 0; i < nodes.size(); i++) {
				Element node = (Element) nodes.get(i);
				// The caption is the lookup key into tokenNodeMap and otherNodeMap, so it has to
				// equal the jBPM node name for ids and states to attach.
				nodename = node.attributeValue("thisCaption");
				String nodeType = node.attributeValue("ctlType");
				String fetchTaskId = null;
				if (tokenNodeMap.containsKey(nodename)) {// 当前节点
					nodeid = (Long) tokenNodeMap.get(nodename);
					// Process-state nodes show their subprocesses instead of handle records and
					// current handlers.
					if ("prostate".equals(nodeType)) {
						subProcesses = getService().getSubProcessesByPiIdAndNodeId(String.valueOf(processInstanceId),
								String.valueOf(nodeid));
					} else {
						handleRecords = getService().getHandleRecordByNode(String.valueOf(processInstanceId), String.valueOf(nodeid));// 先获取已过节点任务信息
						currentActor = getService().getCurrentHandleByNode(String.valueOf(processInstanceId), String.valueOf(nodeid));// 当前节点信息
						// Counter-sign type from the node setting; a value of 1 lets
						// constructPopHtml add a cancel link for handlers who have not signed yet.
						if (_canCancel) {
							List<TwfBaseNodesetting> tmpLst = getService().getDataByHql(
									"from TwfBaseNodesetting t where t.nsNodeId = ?", new Object[] { nodeid });
							if (tmpLst != null && !tmpLst.isEmpty()) {
								TwfBaseNodesetting tmpNodesetting = tmpLst.get(0);
								counterSignFlag = tmpNodesetting.getCounterType();
							}
						}
					}
					String color = currentColor;// 边框颜色
					String bgColor = currentBgColor;// 背景色
					String strokeweight = "1";// 边宽
					// 如果当前节点超时
					boolean isTimeout = checkTaskIsTimeout(handleRecords, currentActor);
					if (isTimeout) {
						color = currentTimeoutColor;// 当前节点超时边框颜色
						strokeweight = "2";
					}
					// 构建弹出div信息
					divHtml.append("case '").append(nodeid).append("':").append("framexHtml = framexHtml + \"").append(
							constructPopHtml(handleRecords, currentActor, subProcesses, counterSignFlag, null)).append("\";").append(
							"break;");
					// 添加显示节点
					if ("initial".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/start.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("stat".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/stat.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("join".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/joins.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("split".equals(node.attributeValue("ctlType"))) {// 分支
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/splits.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("condition".equals(node.attributeValue("ctlType"))) {// 分支
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/condition.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("task".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/task.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("end".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/end.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("node".equals(node.attributeValue("ctlType"))) {// 普通节点
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/node.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("superstate".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/superstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("prostate".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid)
								.append("',1,event,'current')\" fillcolor='").append(bgColor).append("' strokeColor='").append(
										color).append("' strokeweight='").append(strokeweight).append(
										"' style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/processstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>"
												+ "<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					}
				} else {
					// A caption that is not a definition node name leaves nodeid null, which is
					// then written as null in the case label, the element id and the queries.
					nodeid = (Long) otherNodeMap.get(nodename);
					if ("prostate".equals(nodeType)) {
						subProcesses = getService().getSubProcessesByPiIdAndNodeId(String.valueOf(processInstanceId),
								String.valueOf(nodeid));
					} else {
						handleRecords = getService().getHandleRecordByNode(String.valueOf(processInstanceId), String.valueOf(nodeid));
						// The retrieved-task check runs only for nodes whose name is in
						// forkTokenMap, i.e. the node of a parent of an active branch.
						if (_canCancel && forkTokenMap.containsKey(nodename)) {
							List<TwfBaseNodesetting> tmpLst = getService().getDataByHql(
									"from TwfBaseNodesetting t where t.nsNodeId = ?", new Object[] { nodeid });
							if (tmpLst != null && !tmpLst.isEmpty()) {
								TwfBaseNodesetting tmpNodesetting = tmpLst.get(0);
								String nextTranType = tmpNodesetting.getNextTranType();
								// Next transition type 1 enables the check: take the latest ended
								// task at this node, then look for unreceived tasks whose
								// fetchTasks text contains its id between commas, e.g. id 42
								// matches '%,42,%'.
								if ("1".equals(nextTranType)) {
									List<TaskInstance> tmpTiLst = getService().getDataByHql(
											"from org.jbpm.taskmgmt.exe.TaskInstance t where t.nodeId = ? and t.processInstance.id = ? and t.end is not null order by t.end desc",
											new Object[] { nodeid, processInstanceId });
									if (tmpTiLst != null && !tmpTiLst.isEmpty()) {
										TaskInstance ti = tmpTiLst.get(0);
										tmpTiLst = getService().getDataByHql(
												"from org.jbpm.taskmgmt.exe.TaskInstance t where t.fetchTasks like '%,"
														+ ti.getId() + ",%' and t.isReceive is null", new Object[] {});
										if (tmpTiLst != null && !tmpTiLst.isEmpty()) {
											// Set only when such an unreceived task exists;
											// constructPopHtml then adds a cancel link calling
											// cancelConcurrencyTask with this id.
											fetchTaskId = String.valueOf(ti.getId());
										}
									}
								}
							}
						}
					}
					String color = commonColor;// 普通节点边框颜色
					String bgColor = commonBgColor;// 普通节点背景色，已过节点见下
					// Passed coloring only changes the background; the border still comes from
					// commonColor or timeoutColor.
					if (passedNodeSet != null && passedNodeSet.contains(nodename)) {
						bgColor = passedBgColor;
						
					}
					String strokeweight = "1";
					// Only handle records count here, since non-current nodes have no
					// current-handler list.
					boolean isTimeout = checkTaskIsTimeout(handleRecords, null);
					if (isTimeout) {
						color = timeoutColor;// 普通超时节点边框颜色
						strokeweight = "2";
					}
					divHtml.append("case '").append(nodeid).append("':").append("framexHtml = framexHtml + \"").append(
							constructPopHtml(handleRecords, null, subProcesses, null, fetchTaskId)).append("\";").append("break;");
					// Non-current shapes swap the border to mouseoverColor on hover and restore
					// their own color, possibly timeoutColor, on mouse out.
					if ("initial".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='").append(bgColor).append("' strokeColor='")
								.append(color).append("' strokeweight='").append(strokeweight).append(
										"' onMouseOut=\"this.strokeColor='").append(color).append("';\" ").append(
										"style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/start.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("stat".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/stat.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("join".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/joins.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("split".equals(node.attributeValue("ctlType"))) {// 分支
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/splits.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("condition".equals(node.attributeValue("ctlType"))) {// 分支
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/condition.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("task".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/task.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("end".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/end.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("node".equals(node.attributeValue("ctlType"))) {// 普通节点
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/node.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("superstate".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/superstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					} else if ("prostate".equals(node.attributeValue("ctlType"))) {
						writer.println(new StringBuilder("<v:roundrect name='").append(nodeid).append("' id='").append(nodeid)
								.append("' onMouseOver=\"this.strokeColor='").append(mouseoverColor).append(
										"';mouseInNode(this,'").append(processInstanceId).append("','").append(nodeid).append(
										"',1,event,'handle')\" fillcolor='")
								.append(bgColor).append("' strokeColor='").append(color).append("' strokeweight='").append(
										strokeweight).append("' onMouseOut=\"this.strokeColor='").append(color).append("';\" ")
								.append("style='cursor:hand;position:absolute; left:").append(node.attributeValue("leftpix"))
								.append(";top:").append(node.attributeValue("toppix")).append(
										";overflow:visible;width:100;height:40;z-index:999'><script>"
												+ "document.write('<img src=\"'+scriptroot+'/workflow/images/processstate.gif\" style=\"position:absolute; left:0; top:0; margin:6\"/>')"
												+ "</script><v:shadow color='#b3b3b3' offset='2.25pt,2.25pt' type='single' on='t'></v:shadow>")
								.append(
										"<v:TextBox style='font-size:8pt;top:auto;overflow:visible;color:blue;text-align:center'>")
								.append(nodename).append("</v:TextBox></v:roundrect>").toString());
					}
				}
				// Clearing here is what keeps one node's records out of the next node's popup and
				// timeout test.
				handleRecords = null;
				currentActor = null;
				subProcesses = null;
				counterSignFlag = null;
			}

			// 加载路径
			for (int i = 0; i < lines.size(); i++) {
				Element line = (Element) lines.get(i);
				String lineName = line.attributeValue("thisCaption");
				String fromName = line.attributeValue("fromelementName");
				String toName = line.attributeValue("toelementName");
				String lineWeight = "1";
				String lineColor = "black";
				// The key format from,caption,to must match the one built in buildPassInfo for a
				// line to be drawn as passed.
				if (passedTransitionSet != null && passedTransitionSet.contains(fromName + "," + lineName + "," + toName)) {
					lineWeight = passedLineWeight;
					lineColor = passedLineColor;
				}
				// The property text is a comma list of at least ten numbers; fewer values throw
				// and end the whole drawing through the catch below.
				String linepoint = line.element("property").getText();
				String[] points = linepoint.split(",");
				// Point order is 0,1 then 6,7 then 8,9 then 4,5: with values p0..p9 the polyline
				// runs p0,p1 to p6,p7 to p8,p9 and ends at p4,p5 with an arrow.
				String point = points[0] + "," + points[1] + " " + points[6] + "," + points[7] + " " + points[8] + ","
						+ points[9] + " " + points[4] + "," + points[5];
				writer.println("<v:PolyLine" + " strokeweight='" + lineWeight + "'" + " strokeColor='" + lineColor
						+ "' status='Queued'" + " oldStatus='Finished' filled='false'"
						+ " style='position:absolute;z-index:1000;left:0;top:0'" + " Points='" + point + "'>"
						+ "<v:stroke endArrow='Classic'></v:stroke></v:PolyLine>");
				// Values 2 and 3 of the same list place the line's caption.
				writer.println("<v:TextBox style='position:absolute;" + "left:" + points[2] + ";" + "top:" + points[3] + ";"
						+ "height:20;" + "width:60;" + "font-size:8pt;" + "overflow:visible;" + "color:blue;" + "'>"
						+ line.attributeValue("thisCaption") + "</v:TextBox>");
			}

			// Closes processImage; the popup script written after it still reaches the container
			// by its id.
			writer.println("</div>");// 显示节点结束

			// The default case returns before the popup is filled or shown, so a nodeId without a
			// case leaves the popup as it was.
			divHtml.append("default:").append("return false;").append("}").append(
					"framexHtml = framexHtml + \"</div>\" +").append("\"</td>\" + ").append("\"<td></td>\" +").append("\"</tr>\" +")
					.append("\"<tr>\" +").append("\"<td></td>\" +").append("\"<td align='right' height='10'>\" +");
			if (_extendsFunction != null && !"".equals(_extendsFunction)) {
				String[] extendsFunctions = _extendsFunction.split(",");
				// Items are read as label then function: "Approve,doApprove,Reject,doReject"
				// yields two links, Approve calling doApprove(processInstanceId, nodeId) and
				// Reject calling doReject(processInstanceId, nodeId).
				if (extendsFunctions.length % 2 == 0) {
					for (int j = 0; j < extendsFunctions.length; j += 2) {
						// The '\" + processInstanceId + \"' fragments end the surrounding
						// JavaScript string, so the viewCurrentHandle arguments of the hovered
						// node are inserted at run time.
						divHtml.append(
								"\"&nbsp;&nbsp;<a href='#' style='color:blue;text-decoration:underline;' onclick=").append(
								extendsFunctions[j + 1]).append("('\" + processInstanceId + \"',").append("'\" + nodeId + \"')>")
								.append(extendsFunctions[j]).append("</a>\" +");
					}
				}
			}
			if (_isClose) {
				divHtml.append(
						"\"&nbsp;&nbsp;<a href='#' style='color:blue;text-decoration:underline;' onclick='changeDisplay()'>关闭</a>\" +");
			}
			// Closes the table, function and script; the popup becomes visible only after
			// innerHTML is set.
			divHtml.append("\"</td>\" +").append("\"<td></td>\" +").append("\"</tr>\" +").append("\"</table>\";").append(
					"divx.innerHTML = framexHtml;").append("divx.style.display = \"block\";").append("}").append("</script>");
			writer.println(divHtml);

			// Hovering the container itself, rather than a shape inside it, hides the popup
			// through changeDisplay.
			writer.println(new StringBuffer("<script>").append(
					"document.getElementById(\"processImage\").onmouseover = function(myevent){").append("var obj;").append(
					"if(typeof(event) != 'undefined'){").append("obj = event.srcElement;").append("}else{").append(
					"obj = myevent.target;").append("}").append("if(this == obj){").append("changeDisplay();").append("}").append(
					"}").append("</script>").toString());

		} catch (Exception e) {
			// Any failure, including a malformed graph or a short points list, is rethrown as
			// JspException.
			throw new JspException("table couldn't be displayed", e);
		}
	}

	private void loadProcessImage() {
		try {
			// Both files come from the definition's stored archive; any failure is printed and
			// leaves the fields null, which makes doEndTag skip drawing.
			FileDefinition fileDefinition = processDefinition.getFileDefinition();
			gpdBytes = fileDefinition.getBytes("gpd.xml");
			imageBytes = fileDefinition.getBytes("processimage.jpg");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void drawProcessImage() throws IOException, DocumentException {
		int borderWidth = 2;
		// The gpd root carries the image size; its node elements carry the x, y, width and height
		// read by the rectangle helpers.
		Element element = createSafeReader().read(new StringReader(new String(gpdBytes))).getRootElement();
		int[] imageSize = readImageSize(element);
		// A relative URL the browser requests for the image by definition id; imageBytes is never
		// written out here.
		String imageUrl = ".processimage?definitionId=" + processDefinition.getId();
		JspWriter writer = pageContext.getOut();
		// tokenId decides the mode even when the token came from taskId: positive draws all active
		// tokens, otherwise only the loaded token's node is outlined.
		if (tokenId > 0) { // tokendrawing
			ArrayList tokens = new ArrayList();
			// No fork list is needed here, so null is passed and collectActiveTokens skips
			// collecting parents.
			collectActiveTokens(token, tokens, null);
			writer.println("<div style='position:relative; background-image:url(" + imageUrl + "); width: " + imageSize[0]
					+ "px; height: " + imageSize[1] + "px;'>");
			for (int i = 0; i < tokens.size(); i++) {
				Token token = (Token) tokens.get(i);
				// j walks back over consecutive earlier tokens with the same parent, so i - j
				// counts those siblings and each shifts the name label 20 px down; three siblings
				// at 0, 1 and 2 get tops 0, 20 and 40.
				int j = i;
				if (i > 0) {
					while (j > 0 && ((Token) tokens.get(j - 1)).getParent().equals(token.getParent())) {
						j--;
					}
				}
				int[] rect = computeTokenRect(element, token);
				writer.println("<div style='position:absolute; left: " + rect[0] + "px; top: " + rect[1] + "px; ");
				// The last listed token gets lastTokenBorderColor; in the post-order walk that is
				// the token visited last, the root when it qualifies.
				if (i == tokens.size() - 1) {
					writer.println("border: 1px solid " + lastTokenBorderColor);
				} else {
					writer.println("border: 1px solid " + tokenBorderColor);
				}
				writer.println(" " + borderWidth + "px groove; " + "width: " + rect[2] + "px; height: " + rect[3]
						+ "px;cursor: hand'>");
				if (token.getName() != null) {
					writer.println("<span style='color:" + tokenTextColor + ";font-style:italic;position:absolute;left:"
							+ (rect[2] + 10) + "px;top:" + ((i - j) * 20) + ";'>&nbsp;" + token.getName() + "</span>");
				}
				writer.println("</div>");
			}
			// Outside the loop token refers to the field again, so nodes are skipped by the loaded
			// token's node name, not by each active token's node.
			List nodeGraphs = this.collectOtherNodes(element, token, 1);
			for (int i = 0; i < nodeGraphs.size(); i++) {
				NodeGraphBean nodeGraph = (NodeGraphBean) nodeGraphs.get(i);
				int[] rect = nodeGraph.getRect();
				// Each remaining node gets a bordered clickable div whose id is the jBPM node id,
				// wired to changeProcess and change(1 or 2, id).
				writer.println("<div name='" + nodeGraph.getNodeId() + "' id='" + nodeGraph.getNodeId()
						+ "' onclick=\"changeProcess('" + nodeGraph.getNodeId() + "')\" "
						+ "onMouseOver=\"change(1,'" + nodeGraph.getNodeId() + "');\" "
						+ "onMouseOut=\"change(2,'" + nodeGraph.getNodeId() + "');\" "
						+ "style='position:absolute; left: " + rect[0] + "px; top: " + rect[1] + "px; ");
				writer.println("border:1px solid");
				writer.println(" " + borderWidth + "px groove; " + "width: " + rect[2] + "px; height: " + rect[3]
						+ "px; cursor: hand'>");
				writer.println("</div>");
			}
			writer.println("</div>");
		} else { // taskdrawing
			// Task mode: a spacer cell pushes a bordered cell onto the node position within a
			// table using the image as background.
			int[] nodeRect = computeNodeRect(element);
			writer.println("<table border=0 cellspacing=0 cellpadding=0 width=" + imageSize[0] + " height=" + imageSize[1]
					+ ">");
			writer.println("  <tr>");
			writer.println("    <td width=" + imageSize[0] + " height=" + imageSize[1] + " style=\"background-image:url("
					+ imageUrl + ")\" valign=top>");
			writer.println("      <table border=0 cellspacing=0 cellpadding=0>");
			writer.println("        <tr>");
			// The spacer is shrunk by the border so the groove lands on the node edge: node x 100,
			// y 50 with border 2 gives a 98 by 48 spacer.
			writer.println("          <td width=" + (nodeRect[0] - borderWidth) + " height=" + (nodeRect[1] - borderWidth)
					+ " style=\"background-color:transparent;\"></td>");
			writer.println("        </tr>");
			writer.println("        <tr>");
			writer.println("          <td style=\"background-color:transparent;\"></td>");
			writer.println("          <td style=\"border-color:" + lastTokenBorderColor + "; border-width:" + borderWidth
					+ "px; border-style:groove; background-color:transparent;\" width=" + nodeRect[2] + " height="
					+ (nodeRect[3] + 2 * borderWidth) + ">&nbsp;</td>");
			writer.println("        </tr>");
			writer.println("      </table>");
			writer.println("    </td>");
			writer.println("  </tr>");
			writer.println("</table>");
		}
	}

	/**
	 * Uses the field token's node; the XPath returns the first gpd node element with that name
	 * anywhere in the tree, and a missing element or attribute throws.
	 */
	private int[] computeNodeRect(Element element) {
		int rect[] = new int[4];
		String nodeName = token.getNode().getName();
		DefaultXPath xpath = new DefaultXPath("//node[@name='" + nodeName + "']");
		Element nodeElement = (Element) xpath.selectSingleNode(element);
		rect[0] = Integer.valueOf(nodeElement.attribute("x").getValue()).intValue();
		rect[1] = Integer.valueOf(nodeElement.attribute("y").getValue()).intValue();
		rect[2] = Integer.valueOf(nodeElement.attribute("width").getValue()).intValue();
		rect[3] = Integer.valueOf(nodeElement.attribute("height").getValue()).intValue();
		return rect;
	}

	/**
	 * Same lookup as computeNodeRect but for the given token; called once per active token.
	 */
	private int[] computeTokenRect(Element element, Token token) {
		int rect[] = new int[4];
		String nodeName = token.getNode().getName();
		DefaultXPath xpath = new DefaultXPath("//node[@name='" + nodeName + "']");
		Element nodeElement = (Element) xpath.selectSingleNode(element);
		rect[0] = Integer.valueOf(nodeElement.attribute("x").getValue()).intValue();
		rect[1] = Integer.valueOf(nodeElement.attribute("y").getValue()).intValue();
		rect[2] = Integer.valueOf(nodeElement.attribute("width").getValue()).intValue();
		rect[3] = Integer.valueOf(nodeElement.attribute("height").getValue()).intValue();
		return rect;
	}

	/**
	 * Returns one NodeGraphBean per definition node whose name differs from the token's node name,
	 * carrying its gpd rectangle and its jBPM id as a string.
	 */
	private List collectOtherNodes(Element element, Token token, int mode) {

		List definitionNodes = token.getProcessInstance().getProcessDefinition().getNodes();
		String tokenNodeName = token.getNode().getName();

		List graphNodes = new ArrayList();

		for (int i = 0; i < definitionNodes.size(); i++) {
			NodeGraphBean nodeGraph = new NodeGraphBean();
			String nodeName = ((Node) definitionNodes.get(i)).getName();
			if (!tokenNodeName.equals(nodeName)) {
				int[] rect = new int[4];
				DefaultXPath xpath = new DefaultXPath("//node[@name='" + nodeName + "']");
				Element nodeElement = (Element) xpath.selectSingleNode(element);
				rect[0] = Integer.valueOf(nodeElement.attribute("x").getValue()).intValue();
				rect[1] = Integer.valueOf(nodeElement.attribute("y").getValue()).intValue();
				rect[2] = Integer.valueOf(nodeElement.attribute("width").getValue()).intValue();
				rect[3] = Integer.valueOf(nodeElement.attribute("height").getValue()).intValue();
				nodeGraph.setRect(rect);
				nodeGraph.setNodeId(String.valueOf(((Node) definitionNodes.get(i)).getId()));
				graphNodes.add(nodeGraph);
			}
		}
		return graphNodes;
	}

	/**
	 * Root width and height parsed as integers; a missing or non-numeric attribute throws.
	 */
	private int[] readImageSize(Element element) {
		int size[] = new int[2];
		size[0] = Integer.valueOf(element.attribute("width").getValue()).intValue();
		size[1] = Integer.valueOf(element.attribute("height").getValue()).intValue();
		return size;
	}

	private void loadCurrentToken() {
		// taskId takes precedence when both ids are positive; the task's token is used.
		if (taskId > 0) {
			TaskInstance taskInstance = JbpmContext.getCurrentJbpmContext().getTaskMgmtSession().loadTaskInstance(taskId);
			token = taskInstance.getToken();
		} else if (tokenId > 0) {
			token = JbpmContext.getCurrentJbpmContext().getGraphSession().loadToken(tokenId);
		}
		// Both derived values come from the token's process instance and feed every later step of
		// doEndTag.
		processInstanceId = token.getProcessInstance().getId();
		processDefinition = token.getProcessInstance().getProcessDefinition();
	}

	/**
	 * Depth-first and post-order: children are visited first, so descendants appear before their
	 * ancestors in the list; sibling order follows the children map's iteration order.
	 */
	private void collectActiveTokens(Token token, List tokens, List forkTokenList) {
		Map children = token.getChildren();
		if (children != null && children.size() > 0) {
			Collection collection = children.values();
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				Token child = (Token) iterator.next();
				collectActiveTokens(child, tokens, forkTokenList);
			}
		}
		boolean hasTaskInstance = token.getProcessInstance().getTaskMgmtInstance().hasUnfinishedTasks(token);
		// The subprocess marker is a context variable whose name is the prefix plus the node id,
		// e.g. node 15 reads the name ending in _15.
		Object subProcess = token.getProcessInstance().getContextInstance().getVariable(
				"com.alsabex.node.subprocess_" + token.getNode().getId());
		// A token is listed if it has not ended and carries a subprocess marker, if it has
		// unfinished tasks, or if it is the ended root, which marks a finished instance.
		if ((subProcess != null && !token.hasEnded()) || hasTaskInstance || (token.hasEnded() && token.isRoot())) {
			tokens.add(token);
			// The parent is added once per qualifying child, so a fork with two active branches
			// adds it twice; the map built by setTokenNode removes the duplicate.
			if (forkTokenList != null && !(token.hasEnded() || token.isRoot())) {
				forkTokenList.add(token.getParent());
			}
		}
	}

	/**
	 * Attribute setters are called by the container before doEndTag; release puts the id, flag and
	 * function attributes back to their defaults.
	 */
	public void setTask(long taskId) {
		this.taskId = taskId;
	}

	public void setToken(long tokenId) {
		this.tokenId = tokenId;
	}

	public void setIsurger(boolean isurger) {
		this._isurger = isurger;
	}

	public void setCanCancel(boolean canCancel) {
		this._canCancel = canCancel;
	}

	public void setExtendsFunction(String _extendsFunction) {
		this._extendsFunction = _extendsFunction;
	}

	public void setIsClose(boolean isClose) {
		this._isClose = isClose;
	}

	/** 如果当前节点有超时，则返回true，否则返回false. */
	private boolean checkTaskIsTimeout(List<Object[]> handleRecords, List<Object[]> currentActor) {
		if (handleRecords != null && handleRecords.size() > 0) {
			for (int i = 0; i < handleRecords.size(); i++) {
				Object[] handleRecord = handleRecords.get(i);
				if ("1".equals(String.valueOf(handleRecord[5]))) {// 超时
					return true;
				}
			}
		}
		if (currentActor != null && currentActor.size() > 0) {
			for (int i = 0; i < currentActor.size(); i++) {
				Object[] currentAct = currentActor.get(i);
				if ("1".equals(String.valueOf(currentAct[3]))) {// 超时处理
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 构建节点的弹出div中的内容。
	 * @param handleRecords
	 * @param currentActor
	 * @param subProcesses
	 * @param counterSignFlag
	 * @param fetchTaskId
	 * @return 
	 */
	private String constructPopHtml(List<Object[]> handleRecords, List<Object[]> currentActor, List<Object[]> subProcesses,
			String counterSignFlag, String fetchTaskId) {
		// The result is pasted into a double-quoted JavaScript string in viewCurrentHandle, so it
		// must contain no raw double quotes or line breaks; record text passes through escapeHtml,
		// and opinions also through formatString.
		StringBuffer popHtml = new StringBuffer("");
		boolean hasHandleRecords = true;// 是否有已过节点处理记录
		boolean hasCurrentActor = true;// 是否有当前处理记录
		boolean hasSubProcesses = true;// 是否有子流程
		// 已过节点
		if (handleRecords != null && handleRecords.size() > 0) {
			for (int i = 0; i < handleRecords.size(); i++) {
				Object[] handleRecord = handleRecords.get(i);
				// Handle-record layout read here: 0 start time, 1 end time or null, 2 handler, 3
				// opinion, 4 time used when 1 is null, 5 overdue flag.
				popHtml.append("开始时间：&nbsp;").append(TimeKit.formatDate((Date) handleRecord[0], "long"))
						.append("<br>").append("结束时间：&nbsp;");
				// 无结束时间时以handleRecord[4]作为结束时间
				if (handleRecord[1] != null)
					popHtml.append(TimeKit.formatDate((Date) handleRecord[1], "long"));
				else
					popHtml.append(TimeKit.formatDate((Date) handleRecord[4], "long"));
				popHtml.append("<br>").append("处理人员：&nbsp;").append(escapeHtml(handleRecord[2])).append("<br>");
				if ("1".equals(String.valueOf(handleRecord[5]))) {// 超时
					popHtml.append("是否超期：&nbsp;").append("<font color='").append(timeoutTextColor).append("'>超期</font>").append(
							"<br>");
				}
				// formatString runs after escapeHtml, so the <BR> tags it inserts are kept as
				// markup rather than escaped.
				popHtml.append("处理意见：&nbsp;").append(
						handleRecord[3] == null ? "" : formatString(escapeHtml(handleRecord[3]))).append("<br>");
				popHtml.append("<br>");

			}
			// 取回的任务还未签收时，支持“取消”。
			if (fetchTaskId != null && !"".equals(fetchTaskId)) {
				popHtml.append("&nbsp;&nbsp;<a href='#' style='color:blue;text-decoration:underline;' onclick=cancelConcurrencyTask('")
						.append(fetchTaskId).append("')>取消</a>");
			}
			popHtml.append("<br>");
		} else {
			hasHandleRecords = false;
		}
		// 如果是当前节点，可进行催办操作
		if (currentActor != null && currentActor.size() > 0) {
			for (int i = 0; i < currentActor.size(); i++) {
				// Current-handler layout read here: 0 start time, 1 handler, 2 signed status, 3
				// overdue flag, 5 the id passed to cancelTask.
				Object[] currentAct = currentActor.get(i);
				popHtml.append("当前状态：&nbsp;");
				// Compared as an object rather than through String.valueOf, so only a String "1"
				// counts as signed and shows as in progress.
				if ("1".equals(currentAct[2])) {// 已签收
					popHtml.append("处理中");
				} else {
					popHtml.append("待处理");
				}
				popHtml.append("<br>").append("开始时间：&nbsp;").append(TimeKit.formatDate((Date) currentAct[0], "long")).append(
						"<br>").append("处理人员：&nbsp;").append(escapeHtml(currentAct[1])).append("<br>");
				if ("1".equals(String.valueOf(currentAct[3]))) {// 超时处理
					popHtml.append("是否超期：&nbsp;").append("<font color='").append(timeoutTextColor).append("'>超期</font>").append(
							"<br>");
				}
				if (_isurger)
					popHtml.append("&nbsp;&nbsp;<a href='#'>催办</a>");
				// 主控节点添加取消功能
				if (counterSignFlag != null && "1".equals(counterSignFlag)) {
					// Cancel is offered only to handlers with no signed status, and only when the
					// node's counter-sign type is 1.
					if (currentAct[2] == null || "".equals(currentAct[2])) {
						popHtml.append("&nbsp;&nbsp;<a href='#' style='color:blue;text-decoration:underline;' onclick=cancelTask('")
								.append(currentAct[5]).append("')>取消</a>");
					}
				}
				popHtml.append("<br>");
			}
		} else {
			hasCurrentActor = false;
		}
		// 显示子流程信息。
		if (subProcesses != null && subProcesses.size() > 0) {
			popHtml.append("请点击子流程查看处理情况：<br>");
			for (int i = 0; i < subProcesses.size(); i++) {
				Object[] subProcess = subProcesses.get(i);
				if (_subprocessFunction != null && !"".equals(_subprocessFunction)) {
					// The '\" + processInstanceId + \"' and nodeId fragments close the enclosing
					// JavaScript string, so viewCurrentHandle's own arguments are inserted when
					// the popup opens; subProcess[0] is written as a literal.
					popHtml.append("<a href='#' style='color:blue;text-decoration:underline;' onclick=").append(
							_subprocessFunction).append("('\" + processInstanceId + \"',").append("'\" + nodeId + \"',")
							.append("'").append(subProcess[0]).append("')>").append(escapeHtml(subProcess[2])).append("【").append(
									escapeHtml(subProcess[1])).append("】").append("</a>").append("<br>");
				} else {
					// Without a function name, each subprocess becomes a plain link to the monitor
					// action with subProcess[0] as the instance id, labelled subProcess[2]
					// followed by subProcess[1] in brackets.
					String path = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
					if (path.endsWith("/"))
						path = "";
					popHtml.append("<a href='").append(path).append("/workflowDesign/action/processMonitor!input.action?instanceId=")
							.append(subProcess[0]).append("'>").append(escapeHtml(subProcess[2])).append("【").append(escapeHtml(subProcess[1]))
							.append("】").append("</a>");
					popHtml.append("<br>");
				}
			}
		} else {
			hasSubProcesses = false;
		}

		// When all three lists are empty, a fixed no-records message appears instead of an empty
		// popup.
		if (!hasHandleRecords && !hasCurrentActor && !hasSubProcesses) {
			popHtml.append("暂无处理记录！");
		}
		return popHtml.toString();
	}


	/** 根据流转记录收集已经过的节点名和连线（前节点,连线,后节点）。
	 * @param processInstanceId
	 * @param passedNodeSet
	 * @param passedTransitionSet
	 */
	private void buildPassInfo(Long processInstanceId, Set passedNodeSet, Set passedTransitionSet) {
		// Each flow-track row adds both end names and a from,transition,to key: a row with A, go,
		// B adds A and B to the node set and "A,go,B" to the transition set.
		if (processInstanceId != null) {
			List<TwfBaseFlowtrack> lst = getProcessInstanceService().getFlowTrackByProcessInstanceId(
					String.valueOf(processInstanceId));
			if (lst != null && !lst.isEmpty()) {
				for (TwfBaseFlowtrack track : lst) {
					passedNodeSet.add(track.getFtPrename());
					passedNodeSet.add(track.getFtNextname());
					passedTransitionSet.add(track.getFtPrename() + "," + track.getFtTrname() + "," + track.getFtNextname());
				}
			}
		}
	}

	/** 将文本转为可嵌入HTML及脚本字符串的实体形式。 */
	private String escapeHtml(Object value) {
		// String.valueOf turns null into the text null. The two Unicode separators are encoded
		// because JavaScript treats them as line ends inside string literals.
		String src = String.valueOf(value);
		StringBuilder sb = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			case '\u2028': sb.append("&#8232;"); break;
			case '\u2029': sb.append("&#8233;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String formatString(String src) {
		// \r\n is replaced first so a Windows line end gives one tag: "a\r\nb" becomes "a<BR>b"
		// rather than "a<BR><BR>b".
		src = src.replaceAll("\\r\\n", "<BR>");
		src = src.replaceAll("\\n", "<BR>");
		src = src.replaceAll("\\r", "<BR>");
		return src;
	}

	/**
	 * Color setters feed the attribute values straight into VML strokeColor and fillcolor; release
	 * does not reset them.
	 */
	public void setCommonColor(String commonColor) {
		this.commonColor = commonColor;
	}

	public void setCurrentColor(String currentColor) {
		this.currentColor = currentColor;
	}

	public void setMouseoverColor(String mouseoverColor) {
		this.mouseoverColor = mouseoverColor;
	}

	public void setTimeoutColor(String timeoutColor) {
		this.timeoutColor = timeoutColor;
	}

	public void setTimeoutTextColor(String timeoutTextColor) {
		this.timeoutTextColor = timeoutTextColor;
	}

	public void setCurrentTimeoutColor(String currentTimeoutColor) {
		this.currentTimeoutColor = currentTimeoutColor;
	}

	public String getSubprocessFunction() {
		return _subprocessFunction;
	}

	public void setSubprocessFunction(String subprocessFunction) {
		this._subprocessFunction = subprocessFunction;
	}

	public void setCommonBgColor(String commonBgColor) {
		this.commonBgColor = commonBgColor;
	}

	public void setCurrentBgColor(String currentBgColor) {
		this.currentBgColor = currentBgColor;
	}

	public void setPassedBgColor(String passedBgColor) {
		this.passedBgColor = passedBgColor;
	}

	public void setPassedLineColor(String passedLineColor) {
		this.passedLineColor = passedLineColor;
	}

	/**
	 * The weight text goes directly into strokeweight on passed lines, next to the default weight
	 * of 1.
	 */
	public void setPassedLineWeight(String passedLineWeight) {
		this.passedLineWeight = passedLineWeight;
	}
}
