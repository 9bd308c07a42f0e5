/*
 * Stores workflow designs, deploys them to jBPM and answers the lookups that design screens and
 * running processes need. A design record keeps a docroot string holding a jBPM workflow part and
 * a graph part. saveProcessFile and editProcessFile store that string. deployProcessFile parses
 * the workflow part with jBPM, adds a TwfBaseWorkflow version row, and walks the graph part
 * through generatePreNode, constructTbn and constructTp to write node settings and plugin rows
 * keyed by jBPM ids and names. Most list queries filter by user through an OR chain of like
 * patterns on the owner, designer or starter text, and methods that open a JbpmContext close it in
 * finally.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.ToaInfoDeledetail;
import com.alsabex.workflow.bo.ToaInfoDelegation;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseNodesettingPlugin;
import com.alsabex.workflow.bo.TwfBaseProcessfile;
import com.alsabex.workflow.bo.TwfBaseTransitionPlugin;
import com.alsabex.workflow.bo.TwfBaseWorkflow;
import com.alsabex.workflow.bo.TwfInfoProcessType;
import com.alsabex.workflow.dto.uup.UupPost;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.formInterface.FormUtil;
import com.alsabex.workflow.po.NodeModelBean;
import com.alsabex.workflow.po.ProcessModelBean;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowTimer.MyJobExecutorThread;
import com.strongmvc.orm.hibernate.GenericDAOHibernate;
import com.strongmvc.orm.hibernate.Page;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxy;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.node.Decision;
import org.jbpm.graph.node.EndState;
import org.jbpm.graph.node.Fork;
import org.jbpm.graph.node.Join;
import org.jbpm.graph.node.StartState;
import org.jbpm.graph.node.State;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

/**
 * 流程定义服务
 *
 */
@Service
@Transactional(readOnly = true)
public class ProcessDefinitionService extends BaseService implements
		IProcessDefinitionService {
	

	/**
	 * Set through setFormInterface; getAllFormsList and getFormDomains hand their form id straight
	 * to it and return its result.
	 */
	private FormUtil formInterface; //表单接口

	/**
	 * Built in setSessionFactory on the same factory as the base service rather than injected;
	 * only the history-version lookups and lastProcessDefinitionVersion use it, through Criteria
	 * queries on TwfBaseWorkflow.
	 */
	private GenericDAOHibernate<TwfBaseWorkflow, String> wfDao;
	
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		// The base class receives the factory before wfDao is created, so both data access paths
		// work on one factory.
		super.setSessionFactory(sessionFactory);
		wfDao = new GenericDAOHibernate<TwfBaseWorkflow, String>(sessionFactory,
				TwfBaseWorkflow.class);
	}
	

	/**
	 * Used only by delProcessFile, which hands it the open JbpmContext to remove each instance of
	 * a definition before the definition itself is deleted.
	 */
	private IProcessInstanceService processInstanceService;

	/**
	 * Used only by cancelDelegation to withdraw tasks forwarded under a delegation that is still
	 * in effect.
	 */
	private ITaskService taskService;


	@Autowired
	public void setFormInterface(FormUtil formInterface) {
		this.formInterface = formInterface;
	}
	

	@Autowired
	public void setProcessInstanceService(
			IProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}
	@Autowired
	public void setTaskService(ITaskService taskService) {
		this.taskService = taskService;
	}

	/**
	 * 创建不解析外部实体的XML读取器
	 * 
	 * @return SAXReader
	 */
	private SAXReader createSafeReader() {
		// Every dom4j parse in this class goes through a reader made here; external general
		// entities, external parameter entities and loading of an external DTD are switched off
		// before it is returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持该特性时沿用默认设置
		}
		// All three setFeature calls share one try, so a feature the parser rejects stops the ones
		// after it from being set; the reader is returned either way with whatever features took
		// effect.
		return reader;
	}

	/**
	 * 校验扩展查询条件的属性名，只允许由标识符和点组成的属性路径
	 * 
	 * @param key 属性名
	 * @return 属性名
	 * @throws WorkflowException
	 */
	private String checkPropertyKey(String key) throws WorkflowException {
		// The key must be Java identifiers joined by single dots: "ptName" and
		// "twfInfoProcessType.ptName" pass, while null, "1a", "a..b" or "a = 1" throw. Callers
		// paste the key straight into HQL as a property path, so only this shape reaches the query
		// text.
		if (key == null || !key.matches(
				"[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}]*(\\.[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}]*)*")) {
			throw new WorkflowException("非法的查询属性：" + key);
		}
		// Returned unchanged so callers can check and append in one expression.
		return key;
	}

	/**
	 * 取得流程定义监控列表
	 * 
	 * @return 符合条件的流程定义的基本信息：每条信息为一个数组，数组中的五项分别为
	 *         流程定义编号、流程名、流程版本号、流程类型ID、流程类型名称
	 * 
	 * @throws WorkflowException
	 * 
	 */

	public List<Object[]> getMonitorProcessDefinitionList()
			throws WorkflowException {
		// The context taken here is closed in the finally block; the query itself runs through
		// getServiceDAO().
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// 取得当前办理人的岗位和组织信息
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();
			// Each post entry is a String[] whose [1] and [0] elements form the post pattern
			// below; the department list feeds the user and department patterns.
			List<String[]> postorgs = getUupInterface().getPostOrgList(
					userInfo.getUserId());
			List<String> userOrgIdList = getUupInterface().getDepartmentByUser(
					userInfo.getUserId());
			// 拼成HQL语句，取出符合所有权限的流程
			StringBuffer hql = new StringBuffer(
					"select tbw.wfPdid, tbw.wfName, tbw.wfVesion")
					.append(", tbw.twfInfoProcessType.ptId, tbw.twfInfoProcessType.ptName ")
					.append(" from TwfBaseWorkflow tbw where ")
					.append(" tbw.twfBaseProcessfile.pfIsDelete='0' ")
					.append(" and (tbw.twfBaseProcessfile.pfCreatorid='").append(userInfo.getUserId()).append("'"); // 权限判断1.自己创建的流程定义，有查看权限。
			// 岗位类型权限
			if (!postorgs.isEmpty()) {
				// One OR term per post: with args[1] = "12" and args[0] = "3" the term is like
				// '%p12$3,%', which matches an owner text containing "p12$3," but not one holding
				// only "p12$30,", because the comma must follow directly.
				for (int i = 0; i < postorgs.size(); i++) {
					String[] args = postorgs.get(i);
					hql
							.append(" or tbw.twfBaseProcessfile.pfProOwner like '%p").append(args[1]).append(
									"$").append(args[0]).append(",%' "); // 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
				}
			}
			// 组织类型权限
			if (!userOrgIdList.isEmpty()) {
				for (int i = 0; i < userOrgIdList.size(); i++) {
					String userOrgId = userOrgIdList.get(i);
					// Each department adds two terms, one for the user within that department,
					// '%u<userId>$<dept>,%', and one for the department itself, '%o<dept>,%'; a
					// user in two departments therefore adds four terms.
					hql
							.append(" or tbw.twfBaseProcessfile.pfProOwner like '%u").append(
									userInfo.getUserId()).append("$").append(
									userOrgId).append(",%' or tbw.twfBaseProcessfile.pfProOwner like '%o")
							.append(userOrgId).append(",%'"); 
									// 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
										// 权限判断4.选择组织为“用户的部门”的组织类型。
				}
			}
			// This parenthesis closes the OR group opened after the creator test, so pfIsDelete =
			// '0' holds for every alternative; rows are ordered by type id and then by version row
			// id, both descending.
			hql.append(") order by tbw.twfInfoProcessType.ptId desc, tbw.wfId desc");
			// Each row is an Object[] in select order: definition id, name, version, type id, type
			// name. With no post and no department only files the user created are returned.
			List<Object[]> listArray = getServiceDAO().find(hql.toString());
			return listArray;
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * Description:分页查询流程设计列表
	 * 
	 * @param page
	 * @return page
	 */
	public Page getToDesignProcessFilePage(Page page) throws WorkflowException {
		// 取得当前办理人的岗位和组织信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo();
		// Same permission chain as getMonitorProcessDefinitionList, but tested against
		// pfProDesigner over TwfBaseProcessfile rows, so a design is listed even before it has
		// ever been deployed.
		List<String[]> postorgs = getUupInterface().getPostOrgList(
				userInfo.getUserId());
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(
				userInfo.getUserId());
		// 拼成HQL语句，取出符合所有权限的流程
		StringBuffer hql = new StringBuffer("from TwfBaseProcessfile t");
		// Only files whose pfIsDelete is '0' are listed; the creator test opens the OR group that
		// the post and department terms extend.
		hql.append(" where t.pfIsDelete='0' ").append(" and (t.pfCreatorid='")
				.append(userInfo.getUserId()).append("'"); // 权限判断1.自己创建的流程定义，有查看权限。
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				// Same pattern shape as the owner query: 'p' + args[1] + '$' + args[0] + ','
				// wrapped in %.
				hql.append(" or t.pfProDesigner like '%p").append(args[1]).append("$").append(
						args[0]).append(",%' "); 
						// 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				// Two terms per department, one for the user within it and one for the department
				// as a whole.
				hql.append(" or t.pfProDesigner like '%u").append(
						userInfo.getUserId()).append("$").append(userOrgId).append(
						",%' or t.pfProDesigner like '%o").append(userOrgId)
						.append(
								",%'"); 
								// 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
									// 权限判断4.选择组织为“用户的部门”的组织类型。
			}
		}
		// Newest files first by id; the Page object decides which slice is returned.
		hql.append(") order by t.pfId desc");
		return getServiceDAO().find(page, hql.toString());
	}

	/**
	 * 分页查询流程设计列表
	 * @param page
	 * @param fileName 流程文件名称
	 * @param createDate1 开始日期段
	 * @param createDate2 结束日期段
	 * @param creatorName 创建者
	 * @param processTypeName 流程类型
	 * @param isDeploy 是否部署
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Page getToDesignProcessFilePage(Page page, String fileName, Date createDate1, Date createDate2, 
			String creatorName, String processTypeName, String isDeploy) 
			throws WorkflowException {
		// 取得当前办理人的岗位和组织信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo();
		// The permission chain is built exactly as in the single-argument overload; the optional
		// filters after it bind their values through ? placeholders instead of being pasted into
		// the text.
		List<String[]> postorgs = getUupInterface().getPostOrgList(
				userInfo.getUserId());
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(
				userInfo.getUserId());
		// 拼成HQL语句，取出符合所有权限的流程
		StringBuffer hql = new StringBuffer("from TwfBaseProcessfile t");
		hql.append(" where t.pfIsDelete='0' ").append(" and (t.pfCreatorid='")
				.append(userInfo.getUserId()).append("'"); // 权限判断1.自己创建的流程定义，有查看权限。
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or t.pfProDesigner like '%p").append(args[1]).append("$").append(
						args[0]).append(",%' "); 
						// 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or t.pfProDesigner like '%u").append(
						userInfo.getUserId()).append("$").append(userOrgId).append(
						",%' or t.pfProDesigner like '%o").append(userOrgId)
						.append(
								",%'"); 
								// 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
									// 权限判断4.选择组织为“用户的部门”的组织类型。
			}
		}
		// Closing the OR group before the filters makes each AND filter apply to every permission
		// alternative, not only to the last one.
		hql.append(")");
		// Values are added in the same order as their ? placeholders, since the array is bound by
		// position.
		List argumentsList = new ArrayList(0);//参数数组
		//根据流程文件名称进行查询
		if(fileName != null && !"".equals(fileName)){
			// Wrapped in % for a contains match: "leave" becomes "%leave%".
			fileName = new StringBuilder("%").append(fileName).append("%").toString();
			hql.append(" and t.pfName like ?");
			argumentsList.add(fileName);
		}
		//根据创建的开始时间进行查询
		if(createDate1 != null){
			// Both date bounds are inclusive and either may be given alone.
			hql.append(" and t.pfCreatedate >= ?");
			argumentsList.add(createDate1);
		}
		//根据创建的结束时间进行查询
		if(createDate2 != null){
			hql.append(" and t.pfCreatedate <= ?");
			argumentsList.add(createDate2);
		}
		//根据创建者进行查询
		if(creatorName != null && !"".equals(creatorName)){
			creatorName = new StringBuilder("%").append(creatorName).append("%").toString();
			hql.append(" and t.pfCreator like ?");
			argumentsList.add(creatorName);
		}
		//根据流程类型进行查询
		if(processTypeName != null && !"".equals(processTypeName)){
			// Unlike the other text filters this value gets no % wrapping, so like matches it as
			// given: "Sales" finds only the type named exactly "Sales" unless the caller adds
			// wildcards.
			processTypeName = new StringBuilder().append(processTypeName).toString();
			hql.append(" and t.twfInfoProcessType.ptName like ?");
			argumentsList.add(processTypeName);
		}
		//根据是否部署进行查询
		if("0".equals(isDeploy) || "1".equals(isDeploy)){
			hql.append(" and t.pfIsDeploy = ?");
			argumentsList.add(isDeploy);
		}
		hql.append(" order by t.pfId desc");
		
		//转化成数组，最后的查询条件
		Object[] values = argumentsList.toArray();  
		return getServiceDAO().find(page, hql.toString(), values); 
	}

 
	/**
	 * 保存流程文件
	 * 
	 * @param processFile
	 *            流程文件内容
	 * @param processName
	 *            流程名称
	 */
	@Transactional(readOnly = false)
	public String saveProcessFile(String processFile, String processName, String processTypeId)
			throws WorkflowException {
		String hql = new String(
				"from TwfBaseProcessfile tbp where tbp.pfName=?");
		// Looks the file up by name; when no file has that name nothing is written and "" is
		// returned.
		List list = getServiceDAO().find(hql, processName);
		if (!list.isEmpty()) {
			TwfBaseProcessfile tbp = (TwfBaseProcessfile) list.get(0);
			tbp.setPfContent(processFile);

			// 保存主表单ID
			String graphStr = processFile.split("</workflow>")[1];
			// With the split above, the graph part is the text after the first </workflow> up to
			// </docroot>: for "<docroot><workflow>W</workflow><program .../></docroot>" it is
			// "<program .../>". Content without </workflow> makes the [1] index throw
			// ArrayIndexOutOfBoundsException.
			graphStr = graphStr.split("</docroot>")[0];
			String formid = null;
			try {
				SAXReader reader = createSafeReader();
				StringReader in = new StringReader(graphStr);
				Document xmldoc = reader.read(in);
				// processForm holds comma-separated values and the second is the main form id:
				// "x,25" gives "25". A missing attribute or one without a comma raises a runtime
				// exception, not a WorkflowException.
				formid = xmldoc.getRootElement().attributeValue("processForm")
						.split(",")[1];
			} catch (DocumentException e) {
				throw new WorkflowException(e.getMessage());
			}
			// Long.valueOf throws NumberFormatException when that second value is not a number.
			tbp.setPfMainformId(Long.valueOf(formid));
			
			// A deployed file gets pfIsEdit = "1" on this save, and editProcessFile then leaves
			// the deployed version row alone; a file never deployed keeps its flag unchanged.
			if (!"0".equals(tbp.getPfIsDeploy())) { // 如果是修改前没有部署的，就保持“未部署”
				tbp.setPfIsEdit("1");
			}
			// 获取新的流程类型
			TwfInfoProcessType tipt = getServiceDAO().findUnique(
					"from TwfInfoProcessType t where t.ptId = ?",Long.valueOf(processTypeId));
			
			tbp.setTwfInfoProcessType(tipt);
			
			getServiceDAO().save(tbp);
		}
		// Every path that completes returns "".
		return "";
	}

	/**
	 * 部署流程文件 参数命名：满足进流程状态前缀是w，所有节点前缀是n,线条前缀是t
	 * 
	 * @param processFileIds
	 *            流程文件id
	 * @return 返回错误文件名，多文件用逗号隔开
	 */
	synchronized

	@Transactional(readOnly = false)
	public String deployProcessFile(String processFileIds)
			throws WorkflowException {

		// Ids are comma separated and handled in order, e.g. "4,7". split drops trailing empty
		// strings, so only input made solely of commas, such as ",", reaches the length-0 branch;
		// "" yields one empty id and Long.valueOf throws. The method is synchronized, so calls on
		// this service instance deploy one at a time.
		String[] pfids = processFileIds.split(",");
		// Collects one message per file that could not be deployed; it is the return value.
		String failed = ""; // 无法部署的文件的提示，多文件用逗号隔开
		if (pfids.length != 0) {
			for (int i = 0; i < pfids.length; i++) {
				TwfBaseProcessfile tbp = getServiceDAO()
						.findUnique("from TwfBaseProcessfile t where t.pfId = ?",
								Long.valueOf(pfids[i]));
				String pfContent = "";
				if (tbp != null) {
					pfContent = tbp.getPfContent();
				}
				// A file without content, or an unknown id, adds a message that names it and is
				// skipped; the other files of the list are still deployed.
				if (StringUtils.isEmpty(pfContent)) {
					// The first message gets no leading comma and each later one does, so two
					// skipped files give message1,message2.
					failed = new StringBuilder(failed).append("".equals(failed) ? "" : ",").append("流程\"")
							.append(tbp == null ? pfids[i] : tbp.getPfName()).append(
							"\"尚未设计模型文件，无法部署！").toString();
					continue;
				}
				// The workflow part is the text between the first <workflow> and the next
				// </workflow>; the graph part follows it up to </docroot>.
				String processStr = pfContent.split("<workflow>")[1];
				String graphStr = processStr.split("</workflow>")[1];
				processStr = processStr.split("</workflow>")[0];
				graphStr = graphStr.split("</docroot>")[0];
				// Editor attributes are stripped from the workflow part before jBPM parses it:
				// atnode="w3", xmlflag="7" and an empty xmlns="" are removed, so <task-node
				// name="A" atnode="w3"> becomes <task-node name="A" >.
				processStr = processStr.replaceAll("atnode=\\\"w[0-9]+\\\"", "");
				processStr = processStr.replaceAll("xmlflag=\\\"[0-9]+\\\"", "");
				processStr = processStr.replaceAll("xmlns=\\\"\\\"", "");

				// A context is opened per file and closed in this iteration's finally, so each
				// file's deployment runs in its own context.
				JbpmContext jbpmContext = getJbpmContext(); 

				try {
					ProcessDefinition def = ProcessDefinition
							.parseXmlString(processStr);
					// tbp is not null here, since a missing file was skipped above; its process
					// type must be set, because its id is stored on the definition as the type id.
					def.setTypeId(tbp.getTwfInfoProcessType().getPtId().toString());

					SAXReader reader = createSafeReader();
					StringReader in = new StringReader(graphStr);
					// The graph part is parsed before deployment, so malformed graph XML ends the
					// call with a WorkflowException before jBPM stores this definition.
					Document xmldoc = reader.read(in);

					// 保存主表单ID
					String formid = xmldoc.getRootElement().attributeValue(
							"processForm").split(",")[1];

					// jBPM assigns the id and the next version number for this definition name
					// when it deploys, so both are read only after this call.
					jbpmContext.deployProcessDefinition(def);

					Long processDefinitionId = new Long(def.getId());
					String version = String.valueOf(def
							.getVersion());

					// Every successful deploy inserts a new version row; earlier rows for the same
					// file remain and serve as history.
					TwfBaseWorkflow tbw = new TwfBaseWorkflow();
					tbw.setTwfBaseProcessfile(tbp);
					tbw.setWfIsjbpmpar("0");
					tbw.setWfName(def.getName());// 从流程定义文件中取得
					tbw.setWfPdid(processDefinitionId);
					tbw.setWfVesion(version);
					// The version row keeps both cleaned parts and the full original content;
					// editProcessFile and editProcessDefinitionHistoryVersion later rewrite these
					// fields.
					tbw.setWfGraphdefinition(graphStr);
					tbw.setWfProcessdefinition(processStr);
					// 设置当前流程定义的流程类型的外键
					tbw.setTwfInfoProcessType(tbp.getTwfInfoProcessType());
					tbw.setWfContent(pfContent);
					// Designer and creator are copied from the file so
					// getProcessDefinitionHistoryVersion can test permissions on the version row
					// alone.
					tbw.setWfProcessDesigner(tbp.getPfProDesigner());
					tbw.setWfCreatorId(tbp.getPfCreatorid());
					// One timestamp serves both the version row and the file, so their deploy
					// dates agree.
					Date now = new Date();
					tbw.setWfDeployDate(now);

					getServiceDAO().save(tbw);
					// The version row is saved and flushed before the node loop, which stores
					// tbw.getWfId() in each node setting.
					getServiceDAO().flush();

					// 保存主表单ID
					tbp.setPfMainformId(Long.valueOf(formid));
					// pfIsEdit "0" marks the deployed design as unchanged since deployment;
					// saveProcessFile sets it to "1", and for a deployed file editProcessFile
					// updates the version row only while it is "0".
					tbp.setPfIsEdit("0");
					tbp.setPfIsDeploy("1");
					tbp.setPfDeployDate(now);
					getServiceDAO().save(tbp);
					getServiceDAO().flush();

					// Keys are thisIDName values and values are comma-joined captions of preceding
					// nodes; a node not reachable from the first listed node has no key and gets a
					// null preNode.
					Map<String, String> preNodesMap = null;
					//为xml模板生成每个节点的前序节点	
					preNodesMap = generatePreNode(xmldoc);

					// A fresh TwfBaseNodesetting is created for each nodeelement. The jBPM node is
					// found by the element's thisCaption, so each caption must equal a node name
					// in the workflow part for getId to have a node to read.
					List nodeList = xmldoc
							.selectNodes("program/nodes/nodeelement");
					for (int j = 0; j < nodeList.size(); j++) {
						TwfBaseNodesetting tbn = new TwfBaseNodesetting();
						Element node = (Element)nodeList.get(j);
						tbn.setNsProcessdefinitionId(processDefinitionId);
						tbn.setNsProcessId(tbw.getWfId());
						tbn.setNsNodeName(node.attributeValue("thisCaption"));
						tbn.setNsNodeId(new Long(def.getNode(node
								.attributeValue("thisCaption")).getId()));
						tbn.setPreNode(preNodesMap.get(node.attributeValue("thisIDName")));
						
						// The "add" flag makes constructTbn also fill the fields written only at
						// deployment, such as timers and transfer types.
						tbn = constructTbn(tbn, node, formid, "add");
					}

					List lineList = xmldoc
							.selectNodes("program/lines/lineelement");
					for (int j = 0; j < lineList.size(); j++) {
						// Plugin rows of a line are keyed by definition id and the line's from, to
						// and own captions.
						Element line = (Element)lineList.get(j);
						// 插入插件值表
						constructTp(line, processDefinitionId);
					}
				} catch (DocumentException ex) {
					// Only dom4j parse errors are converted here; files handled earlier in the
					// list have already been saved and flushed.
					throw new WorkflowException(ex.getMessage());
				} finally {
					jbpmContext.close();
				}
			}
		} else {
			return "";
		}
		// Returns "" when every file deployed, otherwise the joined messages of the skipped files.
		return failed;
	}

	/**
	 * 检查流程文件名字是否已经存在
	 * 
	 * @param fileName
	 * @return true - 存在 false - 不存在
	 * @throws WorkflowException
	 */
	public boolean checkProcessFileName(String fileName, Long pfId)
			throws WorkflowException {

		// The file with id pfId is excluded, so keeping a file's own name on rename does not count
		// as a clash.
		List list = getServiceDAO().find(
				"from TwfBaseProcessfile tbp where tbp.pfName=? and tbp.pfId != ?",
				fileName, pfId);
		// true means another file already uses the name.
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查流程文件名字是否已经存在 存在已部署流程就认为该流程名称存在
	 * 
	 * @param fileName
	 * @return true - 存在 false - 不存在
	 * @throws WorkflowException
	 */
	public boolean checkProcessFileName(String fileName)
			throws WorkflowException {
		// Only deployed files count; an undeployed file with the same name is not reported.
		List list = getServiceDAO().find(
				"from TwfBaseProcessfile tbp where tbp.pfName=? and tbp.pfIsDeploy = '1'",
				fileName);
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 编辑流程文件
	 * 
	 * @param processFile
	 *            流程文件内容
	 * @param processName
	 *            流程名称
	 */

	@Transactional(readOnly = false)
	public String editProcessFile(String processFile, String processName)
			throws WorkflowException {
		String hql = new String(
				"from TwfBaseProcessfile tbp where tbp.pfName=?");
		// Unlike saveProcessFile, this expects the name to exist: an empty result makes get(0)
		// throw IndexOutOfBoundsException.
		List list = getServiceDAO().find(hql, processName);
		TwfBaseProcessfile tbp = (TwfBaseProcessfile) list.get(0); // 取得流程定义文件对象

		// Same splitting and attribute stripping as deployProcessFile, so the stored process
		// definition text matches what deployment would have produced.
		String processStr = processFile.split("<workflow>")[1];
		String graphStr = processStr.split("</workflow>")[1];
		processStr = processStr.split("</workflow>")[0];
		graphStr = graphStr.split("</docroot>")[0];
		processStr = processStr.replaceAll("atnode=\\\"w[0-9]+\\\"", "");
		processStr = processStr.replaceAll("xmlflag=\\\"[0-9]+\\\"", "");
		processStr = processStr.replaceAll("xmlns=\\\"\\\"", "");

		JbpmContext jbpmContext = getJbpmContext();
		
		try {
			// 保存主表单ID
			SAXReader reader = createSafeReader();
			StringReader in = new StringReader(graphStr);
			// The graph part is parsed before anything is written, so a malformed graph leaves the
			// file unchanged.
			Document xmldoc = reader.read(in);
			String formid = xmldoc.getRootElement().attributeValue(
					"processForm").split(",")[1];
			// The file's content and main form id are always updated; the version row below is
			// touched only in the case that follows.
			tbp.setPfContent(processFile);
			tbp.setPfMainformId(Long.valueOf(formid));

			getServiceDAO().save(tbp);
			getServiceDAO().flush();

			// The newest version row is rewritten only while the file has not been saved since
			// deployment (pfIsEdit "0") or has never been deployed. It is looked up by wfName,
			// which deployment takes from the jBPM name attribute, and addOrUpdateProcess keeps
			// that attribute equal to the file name.
			if ("0".equals(tbp.getPfIsEdit())
					|| "0".equals(tbp.getPfIsDeploy())) {
				hql = "from TwfBaseWorkflow tbw where tbw.wfName = ? order by tbw.wfId desc";
				list = getServiceDAO().find(hql, processName);
				
				if (!list.isEmpty()) {

					TwfBaseWorkflow tbw = (TwfBaseWorkflow) list.get(0);

					// Only the stored texts change; nothing is redeployed, so the jBPM definition
					// keeps its deployed nodes and transitions.
					tbw.setWfContent(processFile);
					tbw.setWfGraphdefinition(graphStr);
					tbw.setWfProcessdefinition(processStr);
				
					getServiceDAO().save(tbw);
					getServiceDAO().flush();
					List nodeList = xmldoc
							.selectNodes("program/nodes/nodeelement"); // 取得其中的节点
					hql = "from TwfBaseNodesetting tbn where tbn.nsProcessdefinitionId = ?";
					// Settings are matched to elements by caption, not id; an element with no
					// matching setting gets no new row here.
					List nodeSetList = getServiceDAO().find(hql,
							tbw.getWfPdid());
					for (int j = 0; j < nodeList.size(); j++) {
						Element node = (Element) nodeList.get(j);
						for (int k = 0; k < nodeSetList.size(); k++) {
							TwfBaseNodesetting tbn = (TwfBaseNodesetting) nodeSetList
									.get(k);
							if (node.attributeValue("thisCaption").equals(
									tbn.getNsNodeName())) { // 找到对应的节点进行更新
								tbn = constructTbn(tbn, node, formid, "edit");
								// constructTbn returns the instance it was given, so this removes
								// the matched setting and a later element with the same caption
								// cannot match it again.
								nodeSetList.remove(tbn); // 从中除去对应节点，该list中剩下的是新建流程定义文件时删除的节点
								break;
							}
						}
					}

					List lineList = xmldoc
							.selectNodes("program/lines/lineelement"); // 取得其中的流向线条
					for (int j = 0; j < lineList.size(); j++) {
						Element line = (Element) lineList.get(j);
						// constructTp deletes the line's existing plugin rows before inserting the
						// current ones, so repeated edits replace rather than accumulate.
						constructTp(line, tbw.getWfPdid());
					}
				}
			}

		} catch (DocumentException ex) {
			WorkflowException e = new WorkflowException(ex.getMessage());
			// The dom4j stack trace is kept on the wrapping exception.
			e.setStackTrace(ex.getStackTrace());
			throw e;
		} finally {
			jbpmContext.close();
		}

		return "";
	}

	/**
	 * @param page
	 * @return
	 * @throws WorkflowException
	 */
	public Page getProcessTypeList(Page page) throws WorkflowException {

		// All types, newest id first, with no filter.
		return getServiceDAO().find(page, "from TwfInfoProcessType t order by t.ptId desc");
	}

	/**
	 * 分页查询流程类型列表
	 * 
	 * @param page
	 * @param typeId
	 *            流程类型ID
	 * @param typeName
	 *            流程类型名称
	 * @param typeDescription
	 *            流程类型描述
	 * @param isSystemType
	 *            是否系统流程 0--否 1--是
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public Page getProcessTypeList(Page page, String typeId,
			String typeName, String typeDescription, String isSystemType)
			throws WorkflowException {
		// The 1=1 lets every optional filter start with " and".
		StringBuffer hql = new StringBuffer("from TwfInfoProcessType t where 1=1");
		List argumentsList = new ArrayList(0);

		Long processTypeId = null;
		if (typeId != null && !"".equals(typeId)) {
			try {
				// A non-numeric id returns the page unchanged, without running a query.
				processTypeId = Long.valueOf(typeId);
			} catch (NumberFormatException e) {
				return page;
			}
		}
		
		if (processTypeId != null){
			hql.append(" and t.ptId = ?");
			argumentsList.add(processTypeId);
		}
		if(typeName != null && !"".equals(typeName)){
			typeName = new StringBuilder("%").append(typeName).append("%").toString();
			hql.append(" and t.ptName like ?");
			argumentsList.add(typeName);
		}
		if(typeDescription != null && !"".equals(typeDescription)){
			typeDescription = new StringBuilder("%").append(typeDescription).append("%").toString();
			hql.append(" and t.ptDescription like ?");
			argumentsList.add(typeDescription);
		}
		// "1" restricts to ptType = '1', the value checkProcessTypeCanDel refuses to delete; "0"
		// restricts to types whose ptType is null; any other value leaves ptType unfiltered.
		if("1".equals(isSystemType)){
			hql.append(" and t.ptType = ?");
			argumentsList.add(isSystemType);
		}else if("0".equals(isSystemType)){//非系统流程
			hql.append(" and t.ptType is null");
		}
		hql.append(" order by t.ptId desc");
		//转化成数组，最后的查询条件
		Object[] values = argumentsList.toArray();  

		return getServiceDAO().find(page, hql.toString(), values);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alsabex.workflow.workflowInterface#getProcessInstancePageByDefinitionId(com.alsabex.mvc.orm.hibernate.Page,
	 *      java.lang.String)
	 */
	public Page getProcessInstancePageByDefinitionId(Page page,
			String processDefinitionId) throws WorkflowException {
		// Joins the jBPM definition, its instances and the TwfInfoBuspdi record of each instance;
		// rows are business name, starter name, instance id and creation date, newest instance
		// first.
		StringBuffer hql = new StringBuffer(
				"select bp.aiBiName, bp.biStartUserName, pi.id, bp.biCreatedate")
				.append(" from org.jbpm.graph.def.ProcessDefinition p, org.jbpm.graph.exe.ProcessInstance pi,")
				.append(" TwfInfoBuspdi bp").append(" where ").append(" p.id = ?")
				.append(" and pi.processDefinition.id = p.id").append(
						" and bp.aiPiId = pi.id").append(
						" order by pi.id desc");
		// A non-numeric id throws NumberFormatException here, whereas the filtered overload
		// returns the page.
		return getServiceDAO().find(page, hql.toString(),
				Long.valueOf(processDefinitionId));
	}

	/**
	 * 查询流程实例的分页列表
	 * @param processDefinitionId 流程定义ID
	 * @param businessName 业务名称
	 * @param startUserName 发起人
	 * @param createDate1 开始日期段
	 * @param createDate2 结束日期段
	 */
	@SuppressWarnings("unchecked")
	public Page getProcessInstancePageByDefinitionId(Page page,
			String processDefinitionId, String businessName, String startUserName, Date createDate1,
			Date createDate2) throws WorkflowException {
		//一份流程定义ID可能对应多份流程实例，所以需要一个查询流程实例列表
		StringBuffer hql = new StringBuffer(
				"select bp.aiBiName, bp.biStartUserName, pi.id, bp.biCreatedate")
				.append(" from org.jbpm.graph.def.ProcessDefinition p, org.jbpm.graph.exe.ProcessInstance pi,")
				.append(" TwfInfoBuspdi bp").append(" where ").append(" p.id = ?")
				.append(" and pi.processDefinition.id = p.id").append(
						" and bp.aiPiId = pi.id");
		
		// A non-numeric id returns the page as given, with no query run.
		Long pdId = null;
		try{
			pdId = Long.valueOf(processDefinitionId);
		}catch(NumberFormatException e){
			return page;
		}
		// The definition id goes first because the base query already holds its p.id = ?
		// placeholder; filter values follow in the order they are appended.
		List argumentsList = new ArrayList(0);//参数数组
		//在本方法中，流程定义ID为此方法的方法参数，而不是通过条件查询设定的值。
		argumentsList.add(pdId);
		//根据业务名称进行查询
		if(businessName != null && !"".equals(businessName)){
			businessName = new StringBuilder("%").append(businessName).append("%").toString();
			hql.append(" and bp.aiBiName like ?");
			argumentsList.add(businessName);
		}
		//根据发起人进行查询
		if(startUserName != null && !"".equals(startUserName)){
			startUserName = new StringBuilder("%").append(startUserName).append("%").toString();
			hql.append(" and bp.biStartUserName like ?");
			argumentsList.add(startUserName);
		}
		//根据创建的开始时间进行查询
		if(createDate1 != null){
			// Both bounds are inclusive and apply to the business record's creation date.
			hql.append(" and bp.biCreatedate >= ?");
			argumentsList.add(createDate1);
		}
		//根据创建的结束时间进行查询
		if(createDate2 != null){
			hql.append(" and bp.biCreatedate <= ?");
			argumentsList.add(createDate2);
		}
		
		hql.append(" order by pi.id desc");
		//转化成数组，最后的查询条件
		Object[] values = argumentsList.toArray();  
		return getServiceDAO().find(page, hql.toString(), values);
	}

	

//	 以下为处理节点前序的代码------------------start--------------------
	
	/**
	 * 为xml模板生成每个节点的前序节点
	 * @param processFile 模板的xml文档
	 * @return Map<String,String> 每个节点的节点Id及其前序节点名称
	 * @throws WorkflowException
	 * 
	 */
	private Map<String,String> generatePreNode(Document processFile) throws WorkflowException {
		// Predecessors come from three steps: every simple path from the first listed node gives
		// the nodes before each target, the strongly connected groups of the graph add all members
		// of any cycle a path touches, and the combined text is deduplicated into one comma-joined
		// caption list per node id.
		ProcessModelBean processModel = parseProcessFile(processFile);
		
		//判断环路
		String[] visitedArray = new String[processModel.getNodeNum()];
		for (int i = 0; i<visitedArray.length; i++) {
			visitedArray[i] = "0";
		}
		List<String> ringInfo = new ArrayList<String>();
		//判断环路开始
		String dFSSorts = DFS(processModel.getNodeInfoByNodeId("w1").getSqualPos(),processModel,visitedArray);
		// DFS starts at the node whose thisIDName is "w1" and returns ids in finishing order, e.g.
		// "w3,w2,w1" for the chain w1 -> w2 -> w3; nodes not reachable from w1 are absent.
		if(!"".equals(dFSSorts)){
			//执行增加强连接,先使节点为未遍历
			visitedArray = new String[processModel.getNodeNum()];
			for (int i = 0; i<visitedArray.length; i++) {
				visitedArray[i] = "0";
			}
			
			//执行增加强连接，按步骤2，意为把与每个节点前序无关的节点全找到并设对应位置为1
			String[] dFSSort = dFSSorts.split(",");
			// Taking ids from the last finished to the first and searching the reversed graph from
			// each unvisited one is Kosaraju's method: each RDFS call returns one strongly
			// connected group as comma-joined captions. With captions A -> B -> C -> B the groups
			// are "A" and "C,B".
			for (int i = (dFSSort.length-1); i >= 0 ; i--) {
				if(!"1".equals(visitedArray[processModel.getNodeInfoByNodeId(dFSSort[i]).getSqualPos()]))
					ringInfo.add(RDFS(processModel.getNodeInfoByNodeId(dFSSort[i]).getSqualPos(),processModel,visitedArray));
			}
		}
		
		
		//生成节点前序信息
		Map<String,String> allTrackMap = new HashMap<String,String>();
		
		// Position 0 is the first nodeelement in the graph, which need not be w1. Every simple
		// path to each target is walked, so the number of calls grows with the number of such
		// paths.
		for (int i = 0; i < processModel.getNodeNum(); i++) {
			loopGeneratePreNode(0, i, ",",processModel,allTrackMap);
		}	
		
		//增加强连接
		for (int i = 0; i < ringInfo.size(); i++) {
			// Only groups of two or more captions are cycles. A node whose track already names a
			// member, or which is a member itself, gets the whole group appended: with "C,B" as a
			// group and D reached through B, D's track gains "C,B,".
			String[] strongLinks = ringInfo.get(i).split(",");
			if(strongLinks.length > 1){
				for (String nodeId : allTrackMap.keySet()) {
					for (int j = 0; j < strongLinks.length; j++) {
						if(allTrackMap.get(nodeId).indexOf(new StringBuilder(",").append(strongLinks[j]).append(",").toString()) != -1
								|| processModel.getNodeInfoByNodeId(nodeId).getNodeName().equals(strongLinks[j])){
							String track = new StringBuilder(allTrackMap.get(nodeId)).append(ringInfo.get(i)).append(",").toString();
							allTrackMap.put(nodeId, track);
							break;
						}
					}
				}
			}
		}
		
		//除去重复记录,并转换成特定格式
		for (String nodeId : allTrackMap.keySet()) {
			// Each track is split, and empty pieces, repeats and the node's own caption are
			// dropped before the rest is joined without outer commas: ",A,B,A," for node C becomes
			// "A,B", and a track holding only the node itself becomes "".
			String preNode = ",";
			String[] preNodes = allTrackMap.get(nodeId).split(",");
			for (int i = 0; i < preNodes.length; i++) {
				if(preNodes[i] != null && !"".equals(preNodes[i]) && preNode.indexOf(new StringBuilder(",").append(preNodes[i]).append(",").toString()) == -1
						&& !processModel.getNodeInfoByNodeId(nodeId).getNodeName().equals(preNodes[i]))
					preNode = new StringBuilder(preNode).append(preNodes[i]).append(",").toString();
			}
			allTrackMap.put(nodeId, (",".equals(preNode) ? "" : preNode.substring(1, (preNode.length()-1))));
		}
		return allTrackMap;
	}

	/**
	 * 找出前序节点的步骤，有正常前序和循环前序
	 * @param startNodePos	开始节点
	 * @param destNodePos   目标节点
	 * @param hasVisited	走过的节点名集
	 * @param processModel 流程模型
	 * @param allTrackMap Map<String, String>  存放正常前序节点的Map集， 格式Map<目标节点ID,目标节点的正常前序节点集>
	 */
	private void loopGeneratePreNode(int startNodePos, int destNodePos, 
			String hasVisited, ProcessModelBean processModel, Map<String, String> allTrackMap) throws WorkflowException {
		// newHasVisited is the comma-framed caption path so far, e.g. ",A,B,"; the framing lets
		// indexOf(",B,") test membership without matching B inside BB.
		String newHasVisited = new StringBuilder(hasVisited).append(processModel.getNodeInfoBySqualPos(startNodePos).getNodeName()).append(",").toString();
		for (int i = 0; i < processModel.getNodeNum(); i++) {
			String nodeId = processModel.getNodeInfoBySqualPos(i).getNodeId();
			// Reaching the target ends this branch: the path is stored, or appended without its
			// leading comma to an earlier path, so A -> B -> C together with A -> C gives
			// ",A,B,A," for C. The target itself is never walked through.
			if(i == destNodePos && processModel.getGT()[startNodePos][destNodePos] == 1){
				//执行退出条件代码			
				if(allTrackMap.containsKey(nodeId)){
					String allTrackMapValue = allTrackMap.get(nodeId);
					allTrackMap.put(nodeId, new StringBuilder(allTrackMapValue).append(newHasVisited.substring(1)).toString());
				}else{
					allTrackMap.put(nodeId, newHasVisited);
				}
			}else{
				// Otherwise the walk continues to each successor whose caption is not yet on the
				// path, which keeps paths simple; two nodes sharing a caption count as the same
				// node here.
				if(processModel.getGT()[startNodePos][i] == 1 && newHasVisited.indexOf(new StringBuilder(",").append(processModel.getNodeInfoBySqualPos(i).getNodeName()).append(",").toString()) == -1){
					loopGeneratePreNode(i, destNodePos, newHasVisited,processModel,allTrackMap);
				}
			}
			
		}
	}
	
	/**
	 * 根据XML模板生成由NodeModelBean并联起来的NodeInfoBySqualPos和邻接矩阵GT、逆邻接矩阵RGT组成的ProcessModelBean
	 * @param processFile
	 * @return ProcessModelBean 流程模型
	 * @throws WorkflowException 
	 */
	@SuppressWarnings("unchecked")
	private ProcessModelBean parseProcessFile(Document processFile) throws WorkflowException{
		//开始生成processModel
		List<Element> nodeList = processFile.selectNodes("program/nodes/nodeelement");
		List<Element> lineList = processFile.selectNodes("program/lines/lineelement");
		ProcessModelBean processModel = new ProcessModelBean();
		
		// Position i is the element's index in the nodes list; that order defines the matrix rows
		// and columns and the positions the searches use.
		for (int i = 0; i < nodeList.size(); i++) {
			Element node = nodeList.get(i);
			NodeModelBean nodeModel = new NodeModelBean();
			nodeModel.setNodeId(node.attributeValue("thisIDName"));
			nodeModel.setSqualPos(i);
			nodeModel.setNodeName(node.attributeValue("thisCaption"));
			processModel.addNodeInfo(nodeModel);
		}
		processModel.setNodeNum(nodeList.size());
		for (Element line : lineList) {
			// Lines refer to nodes by thisIDName through fromelement and toelement; each line adds
			// one successor to its source node.
			processModel.getNodeInfoByNodeId(line.attributeValue("fromelement")).addNextNodeId(line.attributeValue("toelement"));
		}
		
		//生成邻接矩阵和逆邻接矩阵
		processModel.createGTAndRGT();
		return processModel;
	}
	
	/** 
	 * 深度优先遍历算法 
	 * @param processModel 流程模型
	 * @param visitedArray 记录节点是否访问
	 * @param startNodePos 起始节点位置（按节点在Xml文件中的顺序赋序号1,2,3...） 
	 * @throws WorkflowException
	 */
	private String DFS(int startNodePos, ProcessModelBean processModel,String[] visitedArray) throws WorkflowException {
		// Post-order: the results of reached nodes come first, then this node's id, so a node
		// follows everything it reached. Each piece is added with a leading comma and the first
		// comma is cut off at return.
		String dFSSorts = "";
		visitedArray[startNodePos] = "1";
		for (int i = 0; i < processModel.getNodeNum(); i++) {
			if(processModel.getGT()[startNodePos][i] == 1 && !"1".equals(visitedArray[i]))
				dFSSorts = new StringBuilder(dFSSorts).append(",").append(DFS(i,processModel,visitedArray)).toString();
		}
		dFSSorts = new StringBuilder(dFSSorts).append(",").append(processModel.getNodeInfoBySqualPos(startNodePos).getNodeId()).toString();
		return dFSSorts.substring(1);
	}

	/**
	 * 深度优先逆遍历
	 * @param startNodePos 起始节点位置（按节点在Xml文件中的顺序赋序号1,2,3...） 
	 * @param processModel 流程模型
	 * @param visitedArray 记录节点是否访问
	 * @return 节点遍历顺序
	 * @throws WorkflowException
	 */
	private String RDFS(int startNodePos, ProcessModelBean processModel,String[] visitedArray) throws WorkflowException {
		// Walks the reversed edges and returns captions rather than ids, because generatePreNode
		// compares these groups with caption tracks.
		String sortNodes = "";
		visitedArray[startNodePos] = "1";
		for (int i = 0; i < processModel.getNodeNum(); i++) {
			if(processModel.getRGT()[startNodePos][i] == 1 && !"1".equals(visitedArray[i]))
			{
				sortNodes = new StringBuilder(sortNodes).append(",").append(RDFS(i,processModel,visitedArray)).toString();
			}
		}
		sortNodes = new StringBuilder(sortNodes).append(",").append(processModel.getNodeInfoBySqualPos(startNodePos).getNodeName()).toString();
		return sortNodes.substring(1);
	}


//  以上为处理节点前序的代码------------------end--------------------




	/**
	 * 业务中构造TwfBaseTransitionPlugin对象
	 * 
	 * @param line
	 * @param processDefinitionId
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	@SuppressWarnings("unchecked")
	private void constructTp(Element line, Long processDefinitionId)
			throws WorkflowException {
		// Every property child becomes a key/text pair, and keys starting with "plugins_" also
		// become plugin rows. A key given twice keeps its last text but is listed twice, giving
		// two rows with that same value.
		Map map = new HashMap(0);
		// 从XML文件中获得的线条属性信息列表
		List childElements = line.selectNodes("property");
		//插件列表
		List<String> plugins = new ArrayList<String>(0);
		for (int i = 0; i < childElements.size(); i++) {
			String attributeName = ((Element)childElements.get(i))
					.attributeValue("key");
			if(attributeName.startsWith("plugins_")){
				plugins.add(attributeName);
			}
			map.put(attributeName, ((Element)childElements.get(i)).getText());
		}
		// 取得元素相关数据
		String fnName = line.attributeValue("fromelementName");
		String tnName = line.attributeValue("toelementName");
		String tsName = line.attributeValue("thisCaption");
		String hql = "from TwfBaseTransitionPlugin p where p.fnName = ? and p.tnName = ? " +
				"and p.tsName = ? and p.pdId = ?";
		// A line is identified by its from, to and own captions plus the definition id, the same
		// keys getTransitionPlugins queries by.
		List tempLst = getServiceDAO().find(hql, fnName, tnName, tsName, processDefinitionId);
		//如果已存在，则执行先删除
		if(tempLst != null && !tempLst.isEmpty()){
			// Old rows are removed even when the line now has no plugins, so clearing plugins in
			// the design takes effect.
			getServiceDAO().delete(tempLst);
		}
		if(plugins.size() > 0){
			for (String pluginName : plugins) {
				TwfBaseTransitionPlugin plugin = new TwfBaseTransitionPlugin();
				plugin.setTspPluginame(pluginName);
				plugin.setValue(String.valueOf(map.get(pluginName)));
				plugin.setPdId(processDefinitionId);

				plugin.setFnName(line.attributeValue("fromelementName"));
				plugin.setTnName(line.attributeValue("toelementName"));
				plugin.setTsName(line.attributeValue("thisCaption"));
				getServiceDAO().save(plugin);
			}
		}
	}

	/**
	 * 业务中构造TwfBaseNodesetting对象及其插件
	 * 
	 * @param tbn
	 * @param node
	 * @param formId
	 * @param flag add--新增 edit--编辑
	 */
	@SuppressWarnings("unchecked")
	private TwfBaseNodesetting constructTbn(TwfBaseNodesetting tbn, Element node, String formId,
			String flag) {
		// Reads the node's property children into a key/text map. An absent property reaches the
		// setters below as the text "null", since String.valueOf turns a missing value into that
		// word.
		Map map = new HashMap(0);
		// 从XML文件中获得的节点属性信息列表
		List childElements = node.selectNodes("property");
		List<String> plugins = new ArrayList<String>(0);
		for (int i = 0; i < childElements.size(); i++) {
			String attributeName = ((Element)childElements.get(i))
					.attributeValue("key");
			if(attributeName.startsWith("plugins_")){
				plugins.add(attributeName);
			}
			map.put(attributeName, ((Element)childElements.get(i)).getText());
		}
		//如果为需要处理的节点则执行修改已生成的移动处理表单
		String hql = "from org.jbpm.taskmgmt.exe.TaskInstance ti where " +
				"ti.isOpen = true and ti.task.taskNode.id = ?"; //未办结
		// nodeForm holds comma-separated values whose second is the node's form id, "0" meaning
		// the process main form: "f,0" uses formId and "f,31" uses form 31. The query above finds
		// the node's open task instances, which an edit may repoint.
		String nodeFormId = String.valueOf(map.get("nodeForm"));
		if ("0".equals(nodeFormId.split(",")[1])) { // 主表单
			// 恢复各个节点表单为主表单
			if("edit".equals(flag) && node.attributeValue("ctlType").equals("task")
					&& "0".equals(tbn.getNsIsMainform()) && !formId.equals(String.valueOf(tbn.getNsNodeFormId()))){
				// Only on edit of a task node that used its own form, different from the new main
				// form: each open task moves to its instance's main form id when the instance
				// variable com.alsabex.isSubProcess is "1", otherwise to formId.
				List<TaskInstance> taskLst = getServiceDAO().find(hql,tbn.getNsNodeId());
				if(taskLst != null && !taskLst.isEmpty()){
					for (TaskInstance ti : taskLst) {
						String isSub = String.valueOf(ti.getProcessInstance().getContextInstance().
								getVariable("com.alsabex.isSubProcess"));
						if("1".equals(isSub)){ //子流程
							//恢复为主表单
							ti.setFormId(ti.getProcessInstance().getMainFormId());
						}else{ //主流程
							ti.setFormId(formId);
						}
						getServiceDAO().save(ti);
					}
					getServiceDAO().flush();
				}
			}
			// At deployment and on edit alike, the setting then records the main form id as its
			// form.
			tbn.setNsIsMainform("1"); // 使用主表单

			// 主表单编号
			tbn.setNsNodeFormId(Long.valueOf(formId));
		} else {
			//更新为分表单
			if("edit".equals(flag) && node.attributeValue("ctlType").equals("task")
					&& !nodeFormId.split(",")[1].equals(String.valueOf(tbn.getNsNodeFormId()))){
				// On edit of a task node whose stored form differs from the new separate form,
				// every open task of the node switches to the new form id, e.g. from 27 to 31,
				// with no subprocess distinction.
				List<TaskInstance> taskLst = getServiceDAO().find(hql, tbn.getNsNodeId());
				if(taskLst != null && !taskLst.isEmpty()){
					for (TaskInstance ti : taskLst) {
						//更新为新的分表单
						ti.setFormId(nodeFormId.split(",")[1]);
						getServiceDAO().save(ti);
					}
					getServiceDAO().flush();
				}
			}
			tbn.setNsIsMainform("0"); // 不使用主表单
			tbn.setNsNodeFormId(Long.valueOf(String.valueOf(map.get("nodeForm")).split(",")[1]));
		}
		
		// Form privileges are stored as given, the text "null" when absent.
		tbn.setNsFormPrivInfo(String.valueOf(map.get("formPriv")));
		// Action settings are kept only when isSetAction is "1"; otherwise they are cleared to "".
		if ("1".equals(String.valueOf(map.get("isSetAction")))) {
			tbn.setNsIsSetaction("1");
			tbn.setNsActionSetting(String.valueOf(map.get("actionSet")));
		} else {
			tbn.setNsIsSetaction("0"); // 未设置action
			tbn.setNsActionSetting("");
		}

		// Fields guarded by "add" are written only at deployment; an edit leaves the start timer,
		// decision flag, transfer and counter types, task timers and subprocess flags as first
		// deployed, while the other fields follow the edited design.
		if (node.attributeValue("ctlType").equals("initial") 
				&& "add".equals(flag)) { // 开始节点
			tbn.setNsTaskTimerSet(String.valueOf(map.get("timerSet")));
		}
		if (node.attributeValue("ctlType").equals("condition")) { // 条件分支节点
			if("add".equals(flag)){
				tbn.setNsIsDecision("1");
			}
			// The decision setting is refreshed on every call, while nsIsDecision is set only at
			// deployment.
			tbn.setNsDecisionSetting(String.valueOf(map.get("logicSet")));
		}

		if (node.attributeValue("ctlType").equals("task")) { // 人工节点
			// Actor, reassignment and privilege fields of a task node follow the design on every
			// call.
			tbn.setNsTaskActors(String.valueOf(map.get("handleActor")));
			if("add".equals(flag)){
				tbn.setPreTranType(String.valueOf(map.get("preTranType")));
				tbn.setNextTranType(String.valueOf(map.get("nextTranType")));
				tbn.setCounterType(String.valueOf(map.get("counterSignType")));
				tbn.setNsTaskTimerSet(String.valueOf(map.get("doc_timerSet")));
			}

			tbn.setIsActiveactor(String.valueOf(map.get("isActiveactor")));
			tbn
					.setNsTaskCanSelOther(String.valueOf(map.get("canSelectOther")));
			tbn.setNsTaskMaxactors(String.valueOf(map.get("maxActors")));
			tbn.setNsReassign(String.valueOf(map.get("reAssign")));
			tbn.setNsReassignactor(String.valueOf(map.get("reassignActor")));
			tbn.setNsReassignmore(String.valueOf(map.get("reAssignmore")));
			tbn.setNsTaskWordPrivil(String.valueOf(map.get("wordPrivil")));
			// Without countersigning the countersign setting is cleared, but nsTaskIsDocEdit keeps
			// its previous value.
			if ("1".equals(String.valueOf(map.get("isCounterSign")))) {
				tbn.setNsIsCountersign("1");
				tbn.setNsTaskIsDocEdit(String.valueOf(map.get("isDocEdit")));
				tbn.setNsCountersignSetting(String.valueOf(map.get("noApprove")));
			} else {
				tbn.setNsIsCountersign("0");
				tbn.setNsCountersignSetting("");
			}
			// Four values are joined in a fixed order, start mail, end mail, start message, end
			// message; with taskEndMes absent the tag reads e.g. "1,0,1,null".
			String eventTag = new StringBuilder(String.valueOf(map.get("taskStartMail")))
					.append(",").append(String.valueOf(map.get("taskEndMail"))).append(",")
					.append(String.valueOf(map.get("taskStartMes"))).append(",").append(
							String.valueOf(map.get("taskEndMes"))).toString();
			tbn.setNsTaskEventTag(eventTag);
		}

		if (node.attributeValue("ctlType").equals("prostate")) { // 子流程状态
			if("add".equals(flag)){
				// nsIsSubprocess "1" marks a subprocess state and "2" a super node;
				// checkNodeTypeByNodeId reports a task node with either value as "subProcessNode".
				tbn.setNsIsSubprocess("1");
				if ("1".equals(String.valueOf(map.get("synchronize")))) {
					tbn.setNsSubprocessType("1");
				} else {
					tbn.setNsSubprocessType("0");
				}
			}
			String subProcessForm = String.valueOf(map.get("subProcessForm"));
			// A subprocess form whose second value is "0" is rewritten to the current main form:
			// with formId "25", "12,0" becomes "12,25".
			if (subProcessForm != null && !"".equals(subProcessForm) && "0".equals(subProcessForm.split(",")[1])) {
				//更新子流程的主表单，改为新设置入的主表单
				subProcessForm = new StringBuilder(subProcessForm.split(",")[0]).append(",").append(formId).toString();
			}
			
			String[] subProcess = String.valueOf(map.get("subProcessName")).split(
					",");
			String subProcessName;
			// The name may come as "x,Name" or just "Name"; the second value is taken when
			// present.
			if (subProcess.length > 1) {
				subProcessName = subProcess[1];
			} else {
				subProcessName = subProcess[0];
			}

			// 保存子流程设置信息
			String subSettring = new StringBuilder(subProcessName).append("|").append(
					subProcessForm).toString();
			// With empty name and form the joined text is just "|", which is stored as an empty
			// setting.
			if ("|".equals(subSettring)) {
				tbn.setNsSubprocessSetting("");
			} else {
				tbn.setNsSubprocessSetting(subSettring);
			}

			// 保存父子流程传递参数设置
			tbn.setNsSubControll(new StringBuilder(String.valueOf(map
					.get("fromParent"))).append("|").append(
					map.get("toParent")).toString());
		}

		if (node.attributeValue("ctlType").equals("superstate")) { // 超结点
			if("add".equals(flag)){
				// A super node also takes actors and event tags like a task node, but has no
				// countersign or reassignment fields.
				tbn.setNsIsSubprocess("2");
				if ("1".equals(String.valueOf(map.get("synchronize")))) {
					tbn.setNsSubprocessType("1");
				} else {
					tbn.setNsSubprocessType("0");
				}
				tbn.setNsTaskTimerSet(String.valueOf(map.get("doc_timerSet")));
			}
			tbn.setNsTaskActors(String.valueOf(map.get("handleActor")));

			tbn.setIsActiveactor(String.valueOf(map.get("isActiveactor")));
			tbn
					.setNsTaskCanSelOther(String.valueOf(map.get("canSelectOther")));
			tbn.setNsTaskMaxactors(String.valueOf(map.get("maxActors")));

			// 保存父子流程传递参数设置
			tbn.setNsSubControll(new StringBuilder(String.valueOf(map
					.get("fromParent"))).append("|").append(
					map.get("toParent")).toString());

			String eventTag = new StringBuilder(String.valueOf(map.get("taskStartMail")))
					.append(",").append(String.valueOf(map.get("taskEndMail"))).append(",")
					.append(String.valueOf(map.get("taskStartMes"))).append(",").append(
							String.valueOf(map.get("taskEndMes"))).toString();
			tbn.setNsTaskEventTag(eventTag);
		}
		// Plain nodes record only their incoming transfer type, and only at deployment.
		if (node.attributeValue("ctlType").equals("node") && "add".equals(flag)) {
			tbn.setPreTranType(String.valueOf(map.get("preTranType")));
		}
		//先吧之前存在的插件删除
		if(tbn.getPlugins() != null && !tbn.getPlugins().isEmpty()){
			// Existing plugin rows are detached from the setting and deleted, then recreated from
			// the current properties, so a plugin removed in the design disappears.
			Map pluginsMap = tbn.getPlugins();
			tbn.setPlugins(null);
			for (Iterator it = pluginsMap.values().iterator(); it.hasNext();) {
				getServiceDAO().delete(it.next());
			}
		}
		// The setting is saved before its plugins, which reference it.
		getServiceDAO().save(tbn);
		if(plugins.size() > 0){ //保存插件的值
			for (String pluginName : plugins) {
				TwfBaseNodesettingPlugin plugin = new TwfBaseNodesettingPlugin();
				plugin.setNspPluginName(pluginName);
				plugin.setValue(String.valueOf(map.get(pluginName)));
				plugin.setTwfBaseNodesetting(tbn);
				plugin.setNspNodeId(tbn.getNsNodeId());
				getServiceDAO().save(plugin);
			}
		}
		// Writes the setting and its plugins to the database before returning.
		getServiceDAO().flush();
		map = null;
		childElements = null;
		
		// The instance passed in is returned, which editProcessFile relies on when it removes it
		// from its list.
		return tbn;
	}

	/**
	 * 新增流程或者修改流程图信息，在数据库中插入或更新流程的基本信息
	 * @param pfId 流程ID
	 * @param pfName 流程图名称
	 * @param pfProOwner 流程拥有者
	 * @param pfProDesigner 可修改该流程的人员
	 * @param pfProStartor 可启动流程的人员（业务人员）
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void addOrUpdateProcess(Long pfId, String pfName, String pfProOwner, 
			String pfProDesigner, String pfProStartor) throws WorkflowException{
		TwfBaseProcessfile tbp = null;
		
		// A null id creates a new file that is undeployed, unedited and undeleted, with the
		// current user as creator.
		if(pfId == null){
			tbp = new TwfBaseProcessfile();
			tbp.setPfIsEdit("0");
			tbp.setPfIsDeploy("0");//没有部署
			tbp.setPfIsDelete("0");
			tbp.setPfCreatedate(new Date());
			// 取得创建该流程的用户
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();
			tbp.setPfCreator(userInfo.getUserName());
			tbp.setPfCreatorid(userInfo.getUserId());
			
		}else{
			//需要查询出数据库中的原对象
			FlushMode flushMode = getServiceDAO().getSession().getFlushMode();
			getServiceDAO().getSession().setFlushMode(FlushMode.COMMIT);
			tbp = getServiceDAO()
				.findUnique("from TwfBaseProcessfile t where t.pfId = ?", pfId);
			//从会话中移除后重新读取
			getServiceDAO().evict(tbp);
			tbp = getServiceDAO()
				.findUnique("from TwfBaseProcessfile t where t.pfId = ?", pfId);
			getServiceDAO().getSession().setFlushMode(flushMode);
			//同时在流程图不为空时更新name编号
			if(!pfName.equals(tbp.getPfName()) && tbp.getPfContent() != null && 
					!"".equals(tbp.getPfContent())){
				
				// When the name changes and a design exists, the name attribute of the jBPM part
				// is rewritten too, because deployment takes the version name from that attribute
				// and editProcessFile finds versions by it.
				try {
					String processStr = tbp.getPfContent().split("<workflow>")[1];
					// graphStr here is everything after </workflow>, still ending in </docroot>,
					// so appending it restores the closing tag.
					String graphStr = processStr.split("</workflow>")[1];
					processStr = processStr.split("</workflow>")[0];
	
					SAXReader reader = createSafeReader();
					StringReader in = new StringReader(processStr);
					Document xmldoc = reader.read(in);
					xmldoc.getRootElement().attribute("name").setValue(pfName);
					StringBuffer processFile = new StringBuffer("<docroot><workflow>").append(xmldoc.asXML())
					.append("</workflow>").append(graphStr);
					// asXML begins with an XML declaration; replaceFirst removes the first <?...?>
					// followed by a newline so no declaration is left inside the workflow part.
					tbp.setPfContent(processFile.toString().replaceFirst("<\\?(.)+\\?>\\n", ""));
				} catch (DocumentException ex) {
					throw new WorkflowException(ex.getMessage());
				} 
				 
			}
		}
		
		//更新基本信息
		tbp.setPfName(pfName);
		// Null owner or designer lists are stored as "" so the like-based permission queries
		// compare against text.
		if(pfProOwner == null){
			tbp.setPfProOwner("");
		}else{
			tbp.setPfProOwner(pfProOwner);
		}
		if(pfProDesigner == null){
			tbp.setPfProDesigner("");
		}else{
			tbp.setPfProDesigner(pfProDesigner);
		}
		// An empty or null starter list opens the process to everyone: pfIsOpentoall "1" and
		// pfProStartor ""; any starter list sets the flag to "0".
		if(pfProStartor != null && !"".equals(pfProStartor)){
			tbp.setPfProStartor(pfProStartor);
			tbp.setPfIsOpentoall("0");
		}else{
			tbp.setPfProStartor("");
			tbp.setPfIsOpentoall("1"); // 流程定义对所有人开放
		}
		//保存流程基本信息
		getServiceDAO().save(tbp);
	}

	/**
	 * 删除流程类型
	 * 
	 * @param ids
	 *            流程类型Id，多个流程类型逗号隔开
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void delProcessType(String ids) throws WorkflowException {
		// Each type's files are removed with delProcessFile before the type itself. No ptType
		// check happens here; checkProcessTypeCanDel is the separate test for types with ptType
		// "1".
		String[] typeIds = ids.split(",");
		for (int i = 0; i < typeIds.length; i++) {
			TwfInfoProcessType tpt = getServiceDAO()
					.findUnique("from TwfInfoProcessType t where t.ptId = ?",
							Long.valueOf(typeIds[i]));
			Set children = tpt.getTwfBaseProcessfiles();
			for (Iterator it = children.iterator(); it.hasNext();) {
				TwfBaseProcessfile tbp = (TwfBaseProcessfile) it.next();
				// 同时删除和该流程类型相关的流程文件等
				delProcessFile(String.valueOf(tbp.getPfId()));
			}
			getServiceDAO().deleteObject(tpt);
		}
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getAllFormsList()
	 */
	public List getAllFormsList(String formId) throws WorkflowException {
		// Delegates to the form interface with the given form id.
		return formInterface.getAllFormsList(formId);
	}

	/**
	 * 取得待设置子流程的流程列表
	 * 
	 * @return 待设置子流程的流程列表，每条信息为一个数组，
	 */
	public List getToSetSubProcess() throws WorkflowException {
		// Rows are file id, name, type id and type name for files that have a type, are deployed
		// ("1") and are not deleted ("0").
		StringBuffer hql = new StringBuffer(
				"select t.pfId,t.pfName,t.twfInfoProcessType.ptId")
				.append(",t.twfInfoProcessType.ptName from TwfBaseProcessfile t")
				.append(
						" where t.twfInfoProcessType is not null and t.pfIsDeploy=? and t.pfIsDelete=?")
				.append("order by t.pfId desc");
		List subProcesses = getServiceDAO().find(hql.toString(), "1", "0");
		return subProcesses;
	}

	/**
	 * 删除流程定义文件 级联删除流程实例，流程定义
	 * @param ids
	 *            流程ID，多个ID逗号隔开
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void delProcessFile(String ids) throws WorkflowException {
		// One context serves all ids and is closed at the end. Rows are removed outright; the
		// pfIsDelete flag the list queries filter on is not used.
		String[] pids = ids.split(",");
		JbpmContext jbpmContext = getJbpmContext();
		try {
			for (int i = 0; i < pids.length; i++) {
				TwfBaseProcessfile tbp = getServiceDAO().
					findUnique("from TwfBaseProcessfile t where t.pfId = ?", new Long(pids[i]));

				// For each version row its jBPM instances are removed through
				// loopDeleteProcessInstance with this context, then the jBPM definition, then the
				// row; the file goes last, after all its versions.
				Set children = tbp.getTwfBaseWorkflows();
				for (Iterator it = children.iterator(); it.hasNext();) { 
					// 取得流程定义对象集合
					TwfBaseWorkflow tbw = (TwfBaseWorkflow) it.next();
					//级联删除流程实例
					List list = jbpmContext.getGraphSession().findProcessInstances(tbw.getWfPdid()); 
					if(list.size() != 0){
						for(int k = 0; k < list.size(); k++){                
							processInstanceService.loopDeleteProcessInstance(jbpmContext,String.valueOf(((ProcessInstance)list.get(k)).getId())); 
						}
					}
					// 删除JBPM流程定义
					jbpmContext.getGraphSession().deleteProcessDefinition(tbw.getWfPdid().longValue());

					getServiceDAO().deleteObject(tbw); // 删除表中的记录
				}
				getServiceDAO().deleteObject(tbp); // 删除表中的记录
			}
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 取得表单的数据库表信息
	 * 
	 * @param formId
	 *            表单ID
	 * @return 表单ID对应的数据库表数组，数组第0个为主表信息，其后的为子表信息，每个表信息数组中包含数据库表名、
	 *         默认表头含义、默认表头值
	 * @throws WorkflowException
	 */
	public List getFormDomains(String formId) throws WorkflowException {
		return formInterface.getAllDomainList(formId);
	}

	/**
	 * 检查流程类型是否可以删除
	 * 
	 * @param ids
	 *            流程类型ID，多个流程类型逗号隔开
	 * @return
	 * @throws WorkflowException
	 */
	public String checkProcessTypeCanDel(String ids) throws WorkflowException {
		// Returns the text "false" as soon as one type has ptType "1", otherwise "true".
		String[] typeIds = ids.split(",");
		for (int i = 0; i < typeIds.length; i++) {
			TwfInfoProcessType tpt = getServiceDAO()
					.findUnique(
							"from TwfInfoProcessType t where t.ptId = ?",
							new Long(typeIds[i]));
			if ("1".equals(tpt.getPtType())) {
				return "false";
			}
		}
		return "true";
	}
	/**
	 * Description:获取所有流程类型列表
	 * @return ProcessTypeList
	 */
	public List<Object[]> getAllProcessTypeList() throws WorkflowException{
		// Rows are id, name and ptType, newest first.
		return getServiceDAO().find("select t.ptId, t.ptName, t.ptType from TwfInfoProcessType t" +
				" order by t.ptId desc");
	}
	

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getFormRelativeProcess(java.lang.String)
	 */
	@Transactional(readOnly = true)
	public List<Object[]> getFormRelativeProcess(String formid)
			throws WorkflowException {

		// 获取当前人员的岗位信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo(); // 获取当前办理人信息
		// Start permission differs from the view checks: a null pfProStartor admits everyone, and
		// post, user and department patterns are matched against the starter list.
		List<String[]> postorgs = getUupInterface().getPostOrgList(userInfo.getUserId());
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userInfo.getUserId());
		//查询组装-------------------------------start------------
		StringBuffer hql = new StringBuffer("select tbw.wfName, max(tbw.wfPdid) from TwfBaseWorkflow tbw where ");
		hql.append("tbw.twfBaseProcessfile.pfIsDelete='0' and tbw.twfBaseProcessfile.pfIsDeploy='1'")
		.append(" and tbw.twfBaseProcessfile.pfMainformId =?")
		.append(" and (tbw.twfBaseProcessfile.pfProStartor is null ");
		//岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like '%p").append(args[1]).append("$").append(args[0]).append(",%'"); // 权限判断1.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
			}
		}
		//组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like '%u").append(userInfo.getUserId()).append("$").append(userOrgId).append(",%'")
						.append(" or tbw.twfBaseProcessfile.pfProStartor like '%o").append(userOrgId).append(",%'"); // 权限判断2.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。

			}
		}
		// Grouping by name with max(wfPdid) yields one row per process: versions with ids 40 and
		// 57 give [name, 57].
		hql.append(") group by tbw.wfName order by tbw.wfName desc");
		//查询组装-------------------------------end------------
		return getServiceDAO().find(hql.toString(), new Long(formid));
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getRelativeFormByProcessType(java.lang.String)
	 */
	@Transactional(readOnly = true)
	public List<Object[]> getRelativeFormByProcessType(String processTypeId)
			throws WorkflowException {
		//获取当前人员的岗位信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo(); // 获取当前办理人信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userInfo.getUserId());
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userInfo.getUserId());
		
		// Returns the distinct main form ids of deployed files of this type that the user may
		// start.
		StringBuffer hql = new StringBuffer("select tbp.pfMainformId from TwfBaseProcessfile tbp where ");
		hql.append("tbp.pfIsDelete='0' and tbp.pfIsDeploy='1'")
		.append(" and tbp.twfInfoProcessType.ptId =?")
		.append(" and (tbp.pfProStartor is null ");
		//岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or tbp.pfProStartor like '%p").append(args[1]).append("$").append(args[0]).append(",%'"); // 权限判断1.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
			}
		}
		//组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or tbp.pfProStartor like '%u").append(userInfo.getUserId()).append("$").append(userOrgId).append(",%'")
				.append(" or tbp.pfProStartor like '%o").append(userOrgId).append(",%'"); // 权限判断2.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。

			}
		}
		hql.append(") group by tbp.pfMainformId order by tbp.pfMainformId desc");
		return getServiceDAO().find(hql.toString(), new Long(processTypeId));
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getProcessOwnedByProcessType(java.lang.String)
	 */
	public List<Object[]> getProcessOwnedByProcessType(String processTypeId)
			throws WorkflowException {
		// 获取当前人员的岗位信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo(); // 获取当前办理人信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userInfo.getUserId());
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userInfo.getUserId());

		// Same start permission as getFormRelativeProcess, filtered by type instead of form, again
		// one row per name with the largest definition id.
		StringBuffer hql = new StringBuffer("select tbw.wfName, max(tbw.wfPdid) from TwfBaseWorkflow tbw where ");
		hql.append("tbw.twfBaseProcessfile.pfIsDelete='0' and tbw.twfBaseProcessfile.pfIsDeploy='1'")
		.append(" and tbw.twfInfoProcessType.ptId =?")
		.append(" and (tbw.twfBaseProcessfile.pfProStartor is null ");
		//岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like '%p").append(args[1]).append("$").append(args[0]).append(",%'"); // 权限判断1.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
			}
		}
		//组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like '%u").append(userInfo.getUserId()).append("$").append(userOrgId).append(",%'")
				.append(" or tbw.twfBaseProcessfile.pfProStartor like '%o").append(userOrgId).append(",%'"); // 权限判断2.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。

			}
		}
		hql.append(") group by tbw.wfName order by tbw.wfName desc");
		
		return getServiceDAO().find(hql.toString(), new Long(processTypeId));
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#
	 * getNodesettingByNodeId(java.lang.String)
	 */
	public TwfBaseNodesetting getNodesettingByNodeId(String nodeId) throws WorkflowException{
		StringBuffer hql = new StringBuffer("")
		.append(" from TwfBaseNodesetting t")
		.append(" where t.nsNodeId = ?");
		// nsNodeId is the jBPM node id written at deployment, so a jBPM node id finds its setting.
		return getServiceDAO().findUnique(hql.toString(), Long.valueOf(nodeId));
	}
	

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getProcessfileByPfId(java.lang.String)
	 */
	public TwfBaseProcessfile getProcessfileByPfId(String pfId)	throws WorkflowException{
		return getServiceDAO().findUnique(
				"from TwfBaseProcessfile t where t.pfId = ?", Long.valueOf(pfId));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#
	 * getProcessTypeByTypeId(java.lang.String)
	 */
	public TwfInfoProcessType getProcessTypeByTypeId(String typeId) throws WorkflowException {
		return getServiceDAO().findUnique(
				"from TwfInfoProcessType t where t.ptId = ?", Long.valueOf(typeId));
	}

	/**
	 * 根据流程类型名称检测流程类型是否存在
	 * @param typeName 流程类型名称
	 * @return true -- 不存在 false -- 存在
	 * @throws WorkflowException
	 */
	public boolean checkProcessTypeByTypeName(String typeName) throws WorkflowException{
		// Note the sense: true means no type has this exact, case-sensitive name. All types are
		// loaded and compared in memory.
		boolean flag = true;
		List<TwfInfoProcessType> list = getServiceDAO().find("from TwfInfoProcessType t ");//调用整个流程类型列表
		for(Iterator<TwfInfoProcessType> it = list.iterator(); it.hasNext();){//循环列表与输入的流程类型名称进行判断
			TwfInfoProcessType model = new TwfInfoProcessType();
			model = it.next();
			if(typeName.equals(model.getPtName())){//当流程类型名称已经存在之后
				flag = false;
				break;
			}
		}
		return flag;
	}
	/**
	 * 保存流程类型
	 * @param processType 流程类型
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void saveProcessType(TwfInfoProcessType processType)
			throws WorkflowException {

			// 在流程类型表中插入数据
			getServiceDAO().save(processType);

	}

	/**
	 * 分页显示 流程代理人列表
	 * @param page
	 * @return page
	 */
	public Page getDelegationList(Page page)
			throws WorkflowException {
		// 获取当前办理人信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo();
		//拼写hql
		StringBuffer hql = new StringBuffer("from ToaInfoDelegation t where t.deUserId =? ")
			.append(" order by t.deId desc");
		// Only delegations whose deUserId is the current user, newest first.
		return getServiceDAO().find(page, hql.toString(), userInfo.getUserId());
	}
	

	/**
	 * 分页显示 流程代理人列表
	 * @param page
	 * @param deUserId 代理人ID
	 * @param deleUserName 被代理人
	 * @param startDate1 开始代理开始时间之间
	 * @param startDate2 开始代理结束时间之间
	 * @param endDate1 代理结束开始时间之间
	 * @param endDate2 代理结束结束时间之间
	 * @param isStart 是否已生效
	 * @param isOutTime 是否已失效
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Page getDelegationList(Page page, String deUserId, 
			String deleUserName, Date startDate1, Date startDate2, Date endDate1, 
			Date endDate2, String isStart, String isOutTime)
			throws WorkflowException {
		// 参数数组
		List argumentsList = new ArrayList(0);
		// 拼写hql
		StringBuffer hql = new StringBuffer(
				"from ToaInfoDelegation t where 1=1");
		// 根据代理人userId查询
		if (deUserId != null && !"".equals(deUserId)) {
			// deUserId is optional here; without it delegations of all users are listed.
			hql.append(" and t.deUserId = ?");
			argumentsList.add(deUserId);
		}
		// 根据被代理人名称进行查询
		if (deleUserName != null && !"".equals(deleUserName)) {
			deleUserName = new StringBuilder("%").append(deleUserName).append(
					"%").toString();
			hql.append(" and t.dhDeleRealname like ?");
			argumentsList.add(deleUserName);
		}
		// 开始代理开始时间之间进行查询
		if (startDate1 != null) {
			// Four inclusive date bounds, two on the start and two on the end of the delegation,
			// each optional.
			hql.append(" and t.deStartDate >= ?");
			argumentsList.add(startDate1);
		}
		// 开始代理结束时间之间进行查询
		if (startDate2 != null) {
			hql.append(" and t.deStartDate <= ?");
			argumentsList.add(startDate2);
		}
		// 退出代理开始时间之间进行查询
		if (endDate1 != null) {
			hql.append(" and t.deEndDate >= ?");
			argumentsList.add(endDate1);
		}
		// 退出代理结束时间之间进行查询
		if (endDate2 != null) {
			hql.append(" and t.deEndDate <= ?");
			argumentsList.add(endDate2);
		}
		// 根据是否已生效进行查询
		if ("0".equals(isStart) || "1".equals(isStart)) {
			// isStart and isOutTime filter only when "0" or "1".
			hql.append(" and t.deIsStart = ?");
			argumentsList.add(isStart);
		}
		// 根据是否已失效进行查询
		if ("0".equals(isOutTime) || "1".equals(isOutTime)) {
			hql.append(" and t.deIsOuttime = ?");
			argumentsList.add(isOutTime);
		}
		hql.append(" order by t.deId desc");
		// 转化成数组，最后的查询条件
		Object[] values = argumentsList.toArray(); 
		return getServiceDAO()
				.find(page, hql.toString(), values);
	}
	
	/**
	 * Description:获取选择代理流程
	 * @return List
	 * @throws WorkflowException
	 */
	public List getSelectProcessList()throws WorkflowException{
		// 获取当前办理人信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo();
		// Offers deployed, typed, undeleted processes not yet in one of the current user's
		// unexpired delegations; the exclusion compares ddProName against pfName, so it works by
		// process name.
		StringBuffer hql = new StringBuffer("select t.pfId, t.pfName, t.twfInfoProcessType.ptId, t.twfInfoProcessType.ptName ");
		hql.append(" from TwfBaseProcessfile t where t.twfInfoProcessType is not null ")
		.append(" and t.pfIsDeploy = '1' and t.pfIsDelete = '0' ")
		.append(" and t.pfName not in ( select t2.ddProName from ToaInfoDeledetail t2 where ")
		.append(" t2.toaInfoDelegation.deUserId = ?")
		.append(" and t2.toaInfoDelegation.deIsOuttime = '0') order by t.twfInfoProcessType.ptId desc, t.pfId desc");
		List<Object[]> list = getServiceDAO().find(hql.toString(), userInfo.getUserId());
		return list;
	}
	/**
	 * Description:可代理流程查重
	 * @param process 流程名称
	 * @return String
	 * @throws WorkflowException
	 */
	public String checkDelegation(String process, String deleId)
			throws WorkflowException {
		// Returns deDeleId of the first unexpired delegation of user deleId that lists this
		// process name, or null when there is none.
		String result = null;
		StringBuffer hql = new StringBuffer("select t.toaInfoDelegation.deDeleId ");
		hql.append(" from ToaInfoDeledetail t where t.ddProName = ? ")
		.append(" and t.toaInfoDelegation.deIsOuttime = '0' ")
		.append(" and t.toaInfoDelegation.deUserId = ? ");
		List<Object> list = getServiceDAO().find(hql.toString(), process, deleId);
		if(list.size() > 0){
			result = list.get(0).toString();
		}
		return result;
	}
	/**
	 * Description:添加代理信息
	 * @param toaInfoDelegation 流程代理人信息
	 * @param dhDeleProcess 流程代理人信息明细
	 * @throws WorkflowException 
	 */
	@Transactional(readOnly = false)
	public void addDelegationDetail(ToaInfoDelegation toaInfoDelegation,
			String[] dhDeleProcess) throws WorkflowException {
		// The delegation is saved first so each detail can reference it. Each entry is "id,name":
		// "15,Leave" gives ddProId 15 and ddProName "Leave", the name getSelectProcessList and
		// checkDelegation compare.
		getServiceDAO().save(toaInfoDelegation);
		for(int i = 0; i < dhDeleProcess.length; i++){
			ToaInfoDeledetail detail = new ToaInfoDeledetail();
			detail.setDdProId(Long.valueOf(dhDeleProcess[i].split(",")[0]));
			detail.setDdProName(dhDeleProcess[i].split(",")[1]);
			detail.setToaInfoDelegation(toaInfoDelegation);
			getServiceDAO().save(detail);
		}
		
	}
	/**
	 * 取消代理
	 * @param deleId 代理人ID
	 * @throws WorkflowException 
	 */
	@Transactional(readOnly = false)
	public void cancelDelegation(String deleId) throws WorkflowException {
		String[] ids = deleId.split(",");
		for(int i = 0; i < ids.length; i++){
			ToaInfoDelegation delegation = getServiceDAO()
				.findUnique("from ToaInfoDelegation t where t.deId = ?", Long.valueOf(ids[i]));
			// Tasks are withdrawn only for delegations that started and have not expired; each
			// flag is passed as "1" when set, otherwise as "nodoing" or "noend".
			if("1".equals(delegation.getDeIsStart()) && !"1".equals(delegation.getDeIsOuttime())){ // 已生效且未失效
				taskService.cancelAssignTasks(String.valueOf(delegation.getDeUserId()), 
						"1".equals(delegation.getDeIsDoingRece())?"1":"nodoing", 
								"1".equals(delegation.getDeIsEndRece())?"1":"noend",
								String.valueOf(delegation.getDeId())); // 撤销转发的待办和待阅任务
			}
			// Every listed delegation is marked expired, including ones that never started.
			delegation.setDeIsOuttime("1");  // 设置为代理人已失效
			getServiceDAO().save(delegation);
		}
	}
	
	/**
	 * Description:根据deId获取代理信息
	 * @param deleId 代理人ID
	 * @return ToaInfoDelegation 
	 */
	public ToaInfoDelegation getDelegationInfoById(String deleId) throws WorkflowException{
		return getServiceDAO().findUnique(
				"from ToaInfoDelegation t where t.deId = ?", Long.valueOf(deleId));
	}

	/**
	 * 根据任务实例ID取得节点ID
	 */
	public String getNodeIdByTaskInstanceId(String taskInstanceId)
			throws WorkflowException {
		// A null or empty id, or an unknown task, gives null; otherwise the id of the task's jBPM
		// node, the form getNodesettingByNodeId accepts.
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.valueOf(taskInstanceId));
			if(taskInstance == null){
				return null;
			}
			return String.valueOf(taskInstance.getTask().getTaskNode().getId());
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 取得节点中的业务环节信息
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Object[] getBusiFlagByNodeId(String nodeId) throws WorkflowException {
		if(nodeId == null || "".equals(nodeId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// The result is [node name, value of the plugins_businessFlag plugin], or null when
			// the node has no setting.
			TwfBaseNodesetting nodeSetting = getNodesettingByNodeId(nodeId);
			if(nodeSetting == null){
				return null;
			}
			//0--名称 1业务环节
			return new Object[]{nodeSetting.getNsNodeName(), nodeSetting.getPlugin("plugins_businessFlag")};
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 取得任务节点中的业务环节信息
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Object[] getBusiFlagByTaskId(String taskInstanceId)
			throws WorkflowException {
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// Joins the task instance to the setting of its node; each row is [task name,
			// setting].
			StringBuffer hql = new StringBuffer("select taskInstance.task.name, node")
				.append(" from org.jbpm.taskmgmt.exe.TaskInstance taskInstance,")
				.append(" TwfBaseNodesetting node ")
				.append(" where taskInstance.id = ? ")
				.append(" and taskInstance.task.taskNode.id = node.nsNodeId");
			List<Object[]> list = getServiceDAO().find(hql.toString(), Long.valueOf(taskInstanceId));
			Object[] returnObj = null;
			if(list != null && !list.isEmpty()){
				Object[] obj = list.get(0);
				//0--任务名称 1节点ID 2节点名称 3业务环节
				returnObj = new Object[obj.length +2];
				TwfBaseNodesetting nodeSettring = (TwfBaseNodesetting)obj[obj.length - 1];
				System.arraycopy(obj, 0, returnObj, 0, obj.length - 1);
				returnObj[obj.length - 1] = nodeSettring.getNsNodeId();
				returnObj[obj.length] = nodeSettring.getNsNodeName();
				returnObj[obj.length + 1] = nodeSettring.getPlugin("plugins_businessFlag");
			}
			return returnObj;
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 根据流程实例ID和当前任务节点,取得当前任务节点的对应的表单ID和业务ID
	 */
	@SuppressWarnings("unchecked")
	public Object[] getFormIdAndBusiIdByPiIdAndNodeId(String processInstanceId,
			String nodeId) throws WorkflowException {
		// The context is opened before the argument checks and closed in finally on every return.
		JbpmContext jbpmContext = getJbpmContext();
		try{
			String formId = null;
			String businessId = null;
			String mainBusinessId = null;
			if (processInstanceId == null || "".equals(processInstanceId)
					|| nodeId == null || "".equals(nodeId)) {
				return null;
			}
			//获取流程实例
			ProcessInstance pi = jbpmContext.getProcessInstance(Long.valueOf(processInstanceId));
			if(pi == null){
				return null;
			}
			//取得节点配置信息
			TwfBaseNodesetting setting = getNodesettingByNodeId(nodeId);
			if(setting == null){
				return null;
			}
			//判断是否子流程
			if ("1".equals(pi.getContextInstance().getVariableLocally(
					"com.alsabex.isSubProcess", pi.getRootToken()))) {
				// Inside a subprocess (root-token variable com.alsabex.isSubProcess is "1"), a
				// node using the main form takes its id from com.alsabex.mainFormID. Everywhere
				// else the setting's nsNodeFormId is used.
				if ("1".equals(setting.getNsIsMainform())) { //使用主表单时取流程变量中的主表单ID
					formId = String.valueOf(pi.getContextInstance().getVariableLocally(
							"com.alsabex.mainFormID", pi.getRootToken()));
				} else { //使用节点表单
					formId = String.valueOf(setting.getNsNodeFormId());
				}
			} else {
				formId = String.valueOf(setting.getNsNodeFormId());
			}
			// String.valueOf of a null id yields "null", turned back into null here so the method
			// returns null.
			if("null".equals(formId)){
				formId = null;
			}
			//对于分表单而言，取不同的业务ID
			if (formId != null && !"".equals(formId)) {
				//如果有分表单.根据流程实例ID和分表单ID查询业务记录，获取业务ID
				String hql = "select t.wrBusinessId from TwfInfoProbusrelation t where " +
						"t.twfInfoBuspdi.aiPiId=? and t.wrFormId=? order by t.wrId asc";
				// Several relation rows may match; the one with the lowest wrId gives the business
				// id.
				List bis = getServiceDAO().find(hql.toString(), Long.valueOf(pi.getId()), Long.valueOf(formId));
				if (bis.size() > 0) {
					//业务记录可能多条，取第一条
					businessId = String.valueOf(bis.get(0));
				}
				//根据流程实例ID和主表单ID查询业务记录，获取业务ID
				hql = "select t.wrBusinessId from TwfInfoProbusrelation t where " +
						"t.twfInfoBuspdi.aiPiId=? and t.wrFormId=t.twfInfoBuspdi.biMainform order by t.wrId asc";
				// The main business id comes from the relation whose form equals the record's main
				// form biMainform. The result is [formId, businessId, mainBusinessId], the last
				// two null when no row matched.
				bis = getServiceDAO().find(hql.toString(), Long.valueOf(pi.getId()));
				if (bis.size() > 0) {
					//业务记录可能多条，取第一条
					mainBusinessId = String.valueOf(bis.get(0));
				}
			}
			if(formId == null){
				return null;
			}
			return new Object[]{formId, businessId, mainBusinessId};
		}finally{
			jbpmContext.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getProcessfileById(java.lang.String)
	 */
	public TwfBaseProcessfile getProcessfileById(String processDefinitionId) throws WorkflowException {
		// Maps a jBPM definition id to its version row and returns that row's design file, or
		// null.
		if(processDefinitionId == null || "".equals(processDefinitionId)){
			return null;
		}
		//通过流程定义ID查询对应的流程图ID
		String hql = "select t.twfBaseProcessfile from TwfBaseWorkflow t where t.wfPdid = ?";
		List processFileList = getServiceDAO().find(hql, Long.valueOf(processDefinitionId));
		if(processFileList != null && !processFileList.isEmpty()){
			return (TwfBaseProcessfile)processFileList.get(0);
		}
		return null;
	}
	

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getNodeInfosByProcessName(java.lang.String)
	 */
	public List<TwfBaseNodesetting> getNodeInfosByProcessName(String processName) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try{
			if(processName == null || "".equals(processName)){
				return new ArrayList<TwfBaseNodesetting>(0);
			}
			// The latest definition with this name is used; settings are ordered by the text of
			// preNode, so "" sorts before "A" and "A" before "A,B".
			ProcessDefinition processDefinition = jbpmContext.getGraphSession().
				findLatestProcessDefinition(processName);
			if(processDefinition != null){
				String hql = "from TwfBaseNodesetting t where t.nsProcessdefinitionId = ? " +
						"order by t.preNode asc";
				List<TwfBaseNodesetting> nodeInfoLst = getServiceDAO().find(hql, Long.valueOf(processDefinition.getId()));
				return nodeInfoLst;
			}
			return new ArrayList<TwfBaseNodesetting>(0);
		}finally{
			jbpmContext.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getTransitionPlugins(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List<TwfBaseTransitionPlugin> getTransitionPlugins(
			String processDefinitionId, String transitionName,
			String fromNodeName, String toNodeName)
			throws WorkflowException {
		List<TwfBaseTransitionPlugin> tempLst = null;
		// Any missing argument returns null rather than an empty list. The keys are those
		// constructTp writes: definition id, line caption, and from and to captions.
		if(processDefinitionId != null && !"".equals(processDefinitionId) &&
				transitionName != null && !"".equals(transitionName) &&
				fromNodeName != null && !"".equals(fromNodeName) &&
				toNodeName != null && !"".equals(toNodeName)){
			String hql = "from TwfBaseTransitionPlugin t where t.pdId=? and t.tsName=? and t.fnName=? and t.tnName=? order by t.tspId";
			tempLst = getServiceDAO().find(hql, Long.valueOf(processDefinitionId), transitionName, fromNodeName, toNodeName);
		}
		return tempLst;
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getTransitionPlugin(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public TwfBaseTransitionPlugin getTransitionPlugin(String processDefinitionId,
			String transitionName, String fromNodeName, String toNodeName, String pluginName)
			throws WorkflowException {
		TwfBaseTransitionPlugin plugin = null;
		// Same keys plus the plugin name; the first match is returned, null when there is none or
		// an argument is missing.
		if(processDefinitionId != null && !"".equals(processDefinitionId) &&
				transitionName != null && !"".equals(transitionName) &&
				fromNodeName != null && !"".equals(fromNodeName) &&
				toNodeName != null && !"".equals(toNodeName) &&
				pluginName != null && !"".equals(pluginName)){
			String hql = "from TwfBaseTransitionPlugin t where t.pdId=? and t.tsName=?" +
					" and t.fnName=? and t.tnName=? and t.tspPluginame=?";
			List<TwfBaseTransitionPlugin> tempLst = getServiceDAO().find(hql, 
					Long.valueOf(processDefinitionId), transitionName, 
					fromNodeName, toNodeName, pluginName);
			if(tempLst != null && !tempLst.isEmpty()){
				plugin = tempLst.get(0);
			}
		}
		return plugin;
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getTransitionPluginsByTsId(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List<TwfBaseTransitionPlugin> getTransitionPluginsByTsId(
			String transitionId) throws WorkflowException {
		List<TwfBaseTransitionPlugin> tempLst = null;
		//先从Transition表中通过ID获取转移的信息
		if(transitionId != null && !"".equals(transitionId)){
			// The jBPM transition supplies the definition id and the transition, source and target
			// names that constructTp stored as plugin keys; an unknown id returns null.
			String hql = "from org.jbpm.graph.def.Transition t where t.id = ?";
			List<Transition> tsLst = getServiceDAO().find(hql, Long.valueOf(transitionId));
			if(tsLst != null && !tsLst.isEmpty()){
				Transition transition = tsLst.get(0);
				hql = "from TwfBaseTransitionPlugin t where t.pdId=? and t.tsName=? " +
					"and t.fnName=? and t.tnName=? order by t.tspId";
				tempLst = getServiceDAO().find(hql, 
					Long.valueOf(transition.getProcessDefinition().getId()), 
					transition.getName(), transition.getFrom().getName(), transition.getTo().getName());
			}
		}
		return tempLst;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getTransitionPluginByTsId(java.lang.String, java.lang.String)
	 */
	public TwfBaseTransitionPlugin getTransitionPluginByTsId(
			String transitionId, String pluginName) throws WorkflowException {
		TwfBaseTransitionPlugin plugin = null;
		if(transitionId != null && !"".equals(transitionId) && pluginName != null &&
				!"".equals(pluginName)){
			// Same bridge from a jBPM transition id to plugin keys, narrowed to one plugin name.
			String hql = "from org.jbpm.graph.def.Transition t where t.id = ?";
			List<Transition> tsLst = getServiceDAO().find(hql, Long.valueOf(transitionId));
			if(tsLst != null && !tsLst.isEmpty()){
				Transition transition = tsLst.get(0);
				hql = "from TwfBaseTransitionPlugin t where t.pdId=? and t.tsName=? " +
					"and t.fnName=? and t.tnName=? and t.tspPluginame=?";
				List<TwfBaseTransitionPlugin> tempLst = getServiceDAO().find(hql, 
					Long.valueOf(transition.getProcessDefinition().getId()), 
					transition.getName(), transition.getFrom().getName(), 
					transition.getTo().getName(), pluginName);
				if(tempLst != null && !tempLst.isEmpty()){
					plugin = tempLst.get(0);
				}
			}
		}
		return plugin;
	}
	
	/**多表管理根据流程定义/实例的ID取得对象-----------------------start-------------------------*/
	@SuppressWarnings("unchecked")
	public List<TwfBaseWorkflow> getMonitorProcessDefinitionForList(
			String userId, Map<String, Object> extParamMap, List<String> hazySearchLst)
			throws WorkflowException {
		// Named-parameter form of getMonitorProcessDefinitionList for a given user; an empty
		// userId returns an empty list without querying.
		if(userId == null || "".equals(userId)){
			return new ArrayList<TwfBaseWorkflow>(0);
		}
		// 取得当前办理人的岗位和组织信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userId);
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userId);
		// 拼成HQL语句，取出符合所有权限的流程
		Map<String, Object> paramMap = new HashMap<String, Object>(0);
		StringBuffer hql = new StringBuffer("select tbw")
				.append(" from TwfBaseWorkflow tbw where ")
				.append(" tbw.twfBaseProcessfile.pfIsDelete='0' ")
				.append(" and (tbw.twfBaseProcessfile.pfCreatorid = :pfCreatorid");
		paramMap.put("pfCreatorid", userId);
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				// Each post gets its own parameter name by index, e.g. :pfProOwnerPost0 bound to
				// "%p12$3,%".
				hql
						.append(" or tbw.twfBaseProcessfile.pfProOwner like :pfProOwnerPost").append(i); // 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
				paramMap.put("pfProOwnerPost" + i, "%p" + args[1] + "$" + args[0] + ",%");
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql
						.append(" or tbw.twfBaseProcessfile.pfProOwner like :pfProOwnerUser").append(i);
				paramMap.put("pfProOwnerUser" + i, "%u" + userId + "$" + userOrgId + ",%");
				hql.append(" or tbw.twfBaseProcessfile.pfProOwner like :pfProOwnerOrg").append(i);
				paramMap.put("pfProOwnerOrg" + i, "%o" + userOrgId + ",%");
				// 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
									// 权限判断4.选择组织为“用户的部门”的组织类型。
			}
		}
		hql.append(")");

		// Each extra key adds " and key = :key", " and key in (:key)" for a Collection value, or "
		// and key like :key" when listed in hazySearchLst; like values are bound as given, so the
		// caller supplies any %.
		if (extParamMap != null && !extParamMap.isEmpty()) {
			Set<String> keySet = extParamMap.keySet(); 
			boolean hazySearch = hazySearchLst != null && !hazySearchLst.isEmpty();
			String equal = " = ";
			String left = "";
			String right = "";
			for (String key : keySet) {
				Object paramsValue = extParamMap.get(key);
				// Operator and brackets are reset for every key, so one key's choice does not
				// carry over to the next.
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if(hazySearch && hazySearchLst.contains(key)){
					equal = " like ";
				}
				// checkPropertyKey throws WorkflowException for a key that is not a dotted
				// identifier path. A key equal to a built-in parameter name such as pfCreatorid
				// replaces that binding in paramMap.
				hql.append(" and ").append(checkPropertyKey(key)).append(equal).append(left).append(":")
					.append(key).append(right);
				paramMap.put(key, extParamMap.get(key));
			}
		}
		hql.append(" order by tbw.twfInfoProcessType.ptId desc, tbw.wfId desc");
		
		List<TwfBaseWorkflow> workflowLst = getServiceDAO().findNamed(hql.toString(), paramMap);
		return workflowLst;
	}
	
	/**
	 * Description:分页查询流程设计列表
	 */
	@SuppressWarnings("unchecked")
	public Page<TwfBaseProcessfile> getToDesignProcessFileForPage(Page page, String fileName, 
			Date createDate1, Date createDate2, String creatorName, String processTypeName, 
			String isDeploy, String userId, Map<String, Object> extParamMap, List<String> hazySearchLst) 
			throws WorkflowException {
		// An empty userId returns the page unchanged; otherwise this is the named-parameter
		// version of the filtered getToDesignProcessFilePage, plus extra key filters.
		if(userId == null || "".equals(userId)){
			return page;
		}
		// 取得当前办理人的岗位和组织信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userId);
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userId);
		// 拼成HQL语句，取出符合所有权限的流程
		Map<String, Object> paramMap = new HashMap<String, Object>(0);
		StringBuffer hql = new StringBuffer(" from TwfBaseProcessfile t where ")
				.append(" t.pfIsDelete='0' ")
				.append(" and (t.pfCreatorid = :pfCreatorid"); // 权限判断1.自己创建的流程定义，有查看权限。
		paramMap.put("pfCreatorid", userId);
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or t.pfProDesigner like :pfProDesignerPost")
						.append(i); // 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
				paramMap.put("pfProDesignerPost" + i, "%p" + args[1] + "$" + args[0] + ",%");
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or t.pfProDesigner like :pfProDesignerUser").append(
						i);
				paramMap.put("pfProDesignerUser" + i, "%u" + userId + "$" + userOrgId + ",%");
				hql.append(" or t.pfProDesigner like :pfProDesignerOrg").append(
						i);
				paramMap.put("pfProDesignerOrg" + i, "%o" + userOrgId + ",%");
				// 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
									// 权限判断4.选择组织为“用户的部门”的组织类型。
			}
		}
		hql.append(")");
		// 根据流程文件名称进行查询
		if (fileName != null && !"".equals(fileName)) {
			fileName = new StringBuilder("%").append(fileName).append("%")
					.toString();
			hql.append(" and t.pfName like :fileName");
			paramMap.put("fileName", fileName);
		}
		// 根据创建的开始时间进行查询
		if (createDate1 != null) {
			hql.append(" and t.pfCreatedate >= :createDate1");
			paramMap.put("createDate1", createDate1);
		}
		// 根据创建的结束时间进行查询
		if (createDate2 != null) {
			hql.append(" and t.pfCreatedate <= :createDate2");
			paramMap.put("createDate2", createDate2);
		}
		// 根据创建者进行查询
		if (creatorName != null && !"".equals(creatorName)) {
			creatorName = new StringBuilder("%").append(creatorName).append("%")
					.toString();
			hql.append(" and t.pfCreator like :creatorName");
			paramMap.put("creatorName", creatorName);
		}
		// 根据流程类型进行查询
		if (processTypeName != null && !"".equals(processTypeName)) {
			// The type name is not wrapped in %, as in the positional version.
			processTypeName = new StringBuilder().append(processTypeName)
					.toString();
			hql.append(" and t.twfInfoProcessType.ptName like :processTypeName");
			paramMap.put("processTypeName", processTypeName);
		}
		// 根据是否部署进行查询
		if ("0".equals(isDeploy) || "1".equals(isDeploy)) {
			hql.append(" and t.pfIsDeploy = :isDeploy");
			paramMap.put("isDeploy", isDeploy);
		}
		// Extra filters follow the same rules as in getMonitorProcessDefinitionForList and are
		// ANDed after the permission group.
		if (extParamMap != null && !extParamMap.isEmpty()) {
			Set<String> keySet = extParamMap.keySet(); 
			boolean hazySearch = hazySearchLst != null && !hazySearchLst.isEmpty();
			String equal = " = ";
			String left = "";
			String right = "";
			for (String key : keySet) {
				Object paramsValue = extParamMap.get(key);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if(hazySearch && hazySearchLst.contains(key)) {
					equal = " like ";
				}
				hql.append(" and ").append(checkPropertyKey(key)).append(equal).append(left).append(":").append(key).append(right);
				paramMap.put(key, extParamMap.get(key));
			}
		}
		hql.append(" order by t.pfId desc");
		
		page = getServiceDAO().findNamed(page, hql.toString(), paramMap);
		return page;
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getRelativeFormByProcessTypeForList(java.lang.String, java.lang.String, java.util.Map, java.util.List) 
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getRelativeFormByProcessTypeForList(String processTypeId, String userId, 
			Map<String, Object> extParamMap, List<String> hazySearchLst) throws WorkflowException {
		// Both ids must be non-empty, else an empty list; the query returns distinct main form ids
		// of deployed files of the type that the user may start.
		if(processTypeId == null || "".equals(processTypeId) || userId == null || 
				"".equals(userId)){
			return new ArrayList<Object[]>(0);
		}
		// 获取当前人员的岗位信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userId);
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userId);
		// 查询组装-------------------------------start------------
		Map<String, Object> paramMap = new HashMap<String, Object>(0);
		StringBuffer hql = new StringBuffer("select tbp.pfMainformId ")
				.append(" from TwfBaseProcessfile tbp where ")
				.append(" tbp.pfIsDelete='0' and tbp.pfIsDeploy='1' ");
		if (processTypeId != null && !"".equals(processTypeId)) {
			hql.append(" and tbp.twfInfoProcessType.ptId = :ptId ");
			paramMap.put("ptId", new Long(processTypeId));
		}
		hql.append(" and (tbp.pfProStartor is null ");
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or tbp.pfProStartor like :pfProStartorPost").append(i); // 权限判断1.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
				paramMap.put("pfProStartorPost" + i, "%p" + args[1] + "$" + args[0] + ",%");
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or tbp.pfProStartor like :pfProStartorUser").append(i);
				paramMap.put("pfProStartorUser" + i, "%u" + userId + "$" + userOrgId + ",%");
				hql.append(" or tbp.pfProStartor like :pfProStartorOrg").append(i);
				paramMap.put("pfProStartorOrg" + i, "%o" + userOrgId + ",%");
				// 权限判断2.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。

			}
		}
		hql.append(")");
		// 查询组装-------------------------------end------------
		
		if (extParamMap != null && !extParamMap.isEmpty()) {
			// Extra filters follow the same rules as in getMonitorProcessDefinitionForList.
			Set<String> keySet = extParamMap.keySet(); 
			boolean hazySearch = hazySearchLst != null && !hazySearchLst.isEmpty();
			String equal = " = ";
			String left = "";
			String right = "";
			for (String key : keySet) {
				Object paramsValue = extParamMap.get(key);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if(hazySearch && hazySearchLst.contains(key)){
					equal = " like ";
				}
				hql.append(" and ").append(checkPropertyKey(key)).append(equal).append(left).append(":")
					.append(key).append(right);
				paramMap.put(key, extParamMap.get(key));
			}
		}
		hql.append(" group by tbp.pfMainformId order by tbp.pfMainformId desc");
		return getServiceDAO().findNamed(hql.toString(), paramMap);
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getProcessOwnedByProcessTypeForList(java.lang.String, java.util.Map, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getProcessOwnedByProcessTypeForList(String formId, String processTypeId, String userId, 
			Map<String, Object> extParamMap, List<String> hazySearchLst) throws WorkflowException {
		// Form and type filters are each optional; rows are one [name, largest definition id] per
		// process name the user may start.
		if(userId == null || "".equals(userId)){
			return new ArrayList<Object[]>(0);
		}
		// 获取当前人员的岗位信息
		List<String[]> postorgs = getUupInterface().getPostOrgList(userId);
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userId);

		Map<String, Object> paramMap = new HashMap<String, Object>(0);
		StringBuffer hql = new StringBuffer("select tbw.wfName, max(tbw.wfPdid) ")
				.append(" from TwfBaseWorkflow tbw where ")
				.append(" tbw.twfBaseProcessfile.pfIsDelete='0' and tbw.twfBaseProcessfile.pfIsDeploy='1' ");
		if (formId != null && !"".equals(formId)) {
			hql.append(" and tbw.twfBaseProcessfile.pfMainformId = :pfMainformId ");
			paramMap.put("pfMainformId",new Long(formId));
		}
		if (processTypeId != null && !"".equals(processTypeId)) {
			hql.append(" and tbw.twfInfoProcessType.ptId = :ptId ");
			paramMap.put("ptId", new Long(processTypeId));
		}
		hql.append(" and (tbw.twfBaseProcessfile.pfProStartor is null ");
		// 岗位类型权限
		if (!postorgs.isEmpty()) {
			for (int i = 0; i < postorgs.size(); i++) {
				String[] args = postorgs.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like :pfProStartorPost").append(i); // 权限判断1.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
				paramMap.put("pfProStartorPost" + i, "%p" + args[1] + "$" + args[0] + ",%");
			}
		}
		// 组织类型权限
		if (!userOrgIdList.isEmpty()) {
			for (int i = 0; i < userOrgIdList.size(); i++) {
				String userOrgId = userOrgIdList.get(i);
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like :pfProStartorUser").append(i);
				paramMap.put("pfProStartorUser" + i, "%u" + userId + "$" + userOrgId + ",%");
				hql.append(" or tbw.twfBaseProcessfile.pfProStartor like :pfProStartorOrg").append(i);
				paramMap.put("pfProStartorOrg" + i, "%o" + userOrgId + ",%");
				// 权限判断2.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
			}
		}
		hql.append(")");
		
		if (extParamMap != null && !extParamMap.isEmpty()) {
			Set<String> keySet = extParamMap.keySet(); 
			boolean hazySearch = hazySearchLst != null && !hazySearchLst.isEmpty();
			String equal = " = ";
			String left = "";
			String right = "";
			for (String key : keySet) {
				Object paramsValue = extParamMap.get(key);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if(hazySearch && hazySearchLst.contains(key)){
					equal = " like ";
				}
				hql.append(" and ").append(checkPropertyKey(key)).append(equal).append(left).append(":")
					.append(key).append(right);
				paramMap.put(key, extParamMap.get(key));
			}
		}
		hql.append(" group by tbw.wfName order by tbw.wfName desc");
		return getServiceDAO().findNamed(hql.toString(), paramMap);		
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#addOrUpdateProcessFile(com.alsabex.workflow.bo.TwfBaseProcessfile)
	 */
	@Transactional(readOnly = false)
	public void addOrUpdateProcessFile(TwfBaseProcessfile processFile) throws WorkflowException {
		TwfBaseProcessfile tbp;
		// A new file is the passed object itself, given the initial flags and the current user as
		// creator; an existing one is reloaded and updated field by field as in
		// addOrUpdateProcess.
		if(processFile.getPfId() == null){
			tbp = processFile;
			tbp.setPfIsEdit("0");  // 新建流程定义文件
			tbp.setPfIsDeploy("0");//没有部署
			tbp.setPfIsDelete("0");
			tbp.setPfCreatedate(new Date());
			// 取得创建该流程文件的用户
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();
			tbp.setPfCreator(userInfo.getUserName());
			tbp.setPfCreatorid(userInfo.getUserId());
		}else{
			//需要查询出数据库中的原对象
			FlushMode flushMode = getServiceDAO().getSession().getFlushMode();
			getServiceDAO().getSession().setFlushMode(FlushMode.COMMIT);
			tbp = getServiceDAO()
				.findUnique("from TwfBaseProcessfile t where t.pfId = ?", processFile.getPfId());
			//从会话中移除后重新读取
			getServiceDAO().evict(tbp);
			tbp = getServiceDAO()
				.findUnique("from TwfBaseProcessfile t where t.pfId = ?", processFile.getPfId());
			getServiceDAO().getSession().setFlushMode(flushMode);
			//同时在流程图不为空时更新name编号
			if(!processFile.getPfName().equals(tbp.getPfName()) && tbp.getPfContent() != null && 
					!"".equals(tbp.getPfContent())){
				
				// A rename reaches the jBPM name attribute for the same reason as in
				// addOrUpdateProcess.
				try {
					String processStr = tbp.getPfContent().split("<workflow>")[1];
					String graphStr = processStr.split("</workflow>")[1];
					processStr = processStr.split("</workflow>")[0];
	
					SAXReader reader = createSafeReader();
					StringReader in = new StringReader(processStr);
					Document xmldoc = reader.read(in);
					xmldoc.getRootElement().attribute("name").setValue(processFile.getPfName());
					StringBuffer processContent = new StringBuffer("<docroot><workflow>").append(xmldoc.asXML())
					.append("</workflow>").append(graphStr);
					tbp.setPfContent(processContent.toString().replaceFirst("<\\?(.)+\\?>\\n", ""));
				} catch (DocumentException ex) {
					throw new WorkflowException(ex.getMessage());
				} 
				 
			}
		}
		//更新基本信息
		tbp.setPfName(processFile.getPfName());
		if(processFile.getPfProOwner() == null){
			tbp.setPfProOwner("");
		}else{
			tbp.setPfProOwner(processFile.getPfProOwner());
		}
		if(processFile.getPfProDesigner() == null){
			tbp.setPfProDesigner("");
		}else{
			tbp.setPfProDesigner(processFile.getPfProDesigner());
		}
		// Same starter rule: an empty list means open to all.
		if(processFile.getPfProStartor() != null && !"".equals(processFile.getPfProStartor())){
			tbp.setPfProStartor(processFile.getPfProStartor());
			tbp.setPfIsOpentoall("0");
		}else{
			tbp.setPfProStartor("");
			tbp.setPfIsOpentoall("1"); // 流程定义对所有人开放
		}
		//保存流程基本信息
		getServiceDAO().save(tbp);
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getProcessNodesByNodeName(java.lang.String, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public List<Node> getProcessNodesByNodeName(String processDefinitionId, List<String> nodeNames) throws WorkflowException {
		// Returns null when the id or the name list is missing.
		List<Node> nodeLst = null;
		if(processDefinitionId != null && !"".equals(processDefinitionId) && 
				nodeNames != null && !nodeNames.isEmpty()){
			List values = new ArrayList(0);
			StringBuffer hql = new StringBuffer("from org.jbpm.graph.def.Node node where node.processDefinition.id=?");
			values.add(Long.valueOf(processDefinitionId));
			// 节点名称之间为或的关系
			String separator = " and (";
			// Names are ORed inside one bracket after the definition test: two names give "...
			// id=? and (node.name = ? or node.name = ?)".
			for (String nodeName : nodeNames) {
				hql.append(separator).append("node.name = ?");
				values.add(nodeName);
				separator = " or ";
			}
			hql.append(")");
			hql.append(" order by node.id");
			nodeLst = (List<Node>)getDataByHql(hql.toString(), values.toArray());
		}
		return nodeLst;
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#checkNodeTypeByNodeId(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public String checkNodeTypeByNodeId(String nodeId)
			throws WorkflowException {
		// Returns null for an empty id, an unknown node, or a node with no setting row, before any
		// type test.
		if(nodeId == null || "".equals(nodeId)){
			return null;
		}
		String hql = "from org.jbpm.graph.def.Node node where node.id=?";
		List<Node> lst = (List<Node>)getDataByHql(hql, new Object[]{Long.valueOf(nodeId)});
		if(lst == null || lst.isEmpty()){
			return null;
		}
		Node node = lst.get(0);
		//判断是否子流程和超节点
		hql = "from TwfBaseNodesetting node where node.nsNodeId=?";
		List<TwfBaseNodesetting> tmpLst = (List<TwfBaseNodesetting>)getDataByHql(hql, new Object[]{Long.valueOf(nodeId)});
		if(tmpLst == null || tmpLst.isEmpty()){
			return null;
		}
		TwfBaseNodesetting nodeSet = tmpLst.get(0);
		// Classes are tested one after another with Node last as the catch-all; a TaskNode whose
		// setting has nsIsSubprocess "1" or "2" is reported as a subprocess node.
		if(StartState.class.isInstance(node)){
			return "startNode";
		} else if(EndState.class.isInstance(node)){
			return "endNode";
		} else if(Decision.class.isInstance(node)){
			return "decideNode";
		} else if(State.class.isInstance(node)){
			return "statNode";
		} else if(Fork.class.isInstance(node)){
			return "forkNode";
		} else if(Join.class.isInstance(node)){
			return "joinNode";
		} else if(TaskNode.class.isInstance(node)){
			if("1".equals(nodeSet.getNsIsSubprocess()) || "2".equals(nodeSet.getNsIsSubprocess())){
				return "subProcessNode";
			}
			return "taskNode";
		} else if(Node.class.isInstance(node)){
			return "node";
		}
		return null;
	}
	

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#checkNodeTypeByNode(org.jbpm.graph.def.Node)
	 */
	@SuppressWarnings("unchecked")
	public String checkNodeTypeByNode(Node node)
			throws WorkflowException {
		if(node == null){
			return null;
		}
		if(node instanceof HibernateProxy){ // 延迟加载的节点（如流向的目标节点）取出实际节点才能判断类型
			node = (Node)((HibernateProxy)node).getHibernateLazyInitializer().getImplementation();
		}
		//判断是否子流程和超节点
		String hql = "from TwfBaseNodesetting node where node.nsNodeId=?";
		// The setting is looked up by the unwrapped node's id; without a setting no type is
		// reported.
		List<TwfBaseNodesetting> tmpLst = (List<TwfBaseNodesetting>)getDataByHql(hql, new Object[]{node.getId()});
		if(tmpLst == null || tmpLst.isEmpty()){
			return null;
		}
		TwfBaseNodesetting nodeSet = tmpLst.get(0);
		if(StartState.class.isInstance(node)){
			return "startNode";
		} else if(EndState.class.isInstance(node)){
			return "endNode";
		} else if(Decision.class.isInstance(node)){
			return "decideNode";
		} else if(State.class.isInstance(node)){
			return "statNode";
		} else if(Fork.class.isInstance(node)){
			return "forkNode";
		} else if(Join.class.isInstance(node)){
			return "joinNode";
		} else if(TaskNode.class.isInstance(node)){
			if("1".equals(nodeSet.getNsIsSubprocess()) || "2".equals(nodeSet.getNsIsSubprocess())){
				return "subProcessNode";
			}
			return "taskNode";
		} else if(Node.class.isInstance(node)){
			return "node";
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getNextNodesByNodeId(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getNextNodesByNodeId(String nodeId)
			throws WorkflowException {
		List<Object[]> lst = new ArrayList<Object[]>(0);
		if(nodeId == null || "".equals(nodeId)){
			return lst;
		}
		String hql = "from org.jbpm.graph.def.Node node where node.id=?";
		List<Node> tmpLst = (List<Node>)getServiceDAO().find(hql, Long.valueOf(nodeId));
		if(tmpLst == null || tmpLst.isEmpty()){
			return lst;
		}
		Node node = tmpLst.get(0);
		// One [target id, target name, target type] entry per leaving transition, in the node's
		// transition order; targets may be lazy proxies, which checkNodeTypeByNode unwraps.
		List<Transition> tansitionLst = node.getLeavingTransitionsList();
		if(tansitionLst == null || tansitionLst.isEmpty()){
			return lst;
		}
		for (Transition transition : tansitionLst) {
			Node to = transition.getTo();
			Object[] obj = new Object[]{to.getId(), to.getName(), checkNodeTypeByNode(to)};
			lst.add(obj);
		}
		return lst;
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IProcessDefinitionService#getNextNodesByTaskInstanceId(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getNextNodesByTaskInstanceId(String taskInstanceId)
			throws WorkflowException {
		List<Object[]> lst = new ArrayList<Object[]>(0);
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return lst;
		}
		String hql = "from org.jbpm.taskmgmt.exe.TaskInstance ti where ti.id=?";
		List<TaskInstance> tmpLst = (List<TaskInstance>)getServiceDAO().find(hql, Long.valueOf(taskInstanceId));
		if(tmpLst == null || tmpLst.isEmpty()){
			return lst;
		}
		TaskInstance ti = tmpLst.get(0);
		// Same as getNextNodesByNodeId, starting from the task's node.
		List<Transition> tansitionLst = ti.getTask().getTaskNode().getLeavingTransitionsList();
		if(tansitionLst == null || tansitionLst.isEmpty()){
			return lst;
		}
		for (Transition transition : tansitionLst) {
			Node to = transition.getTo();
			Object[] obj = new Object[]{to.getId(), to.getName(), checkNodeTypeByNode(to)};
			lst.add(obj);
		}
		return lst;
	}
	/**多表管理根据流程定义/实例的ID取得对象-----------------------end-------------------------*/

	/***
	 * 设置job执行器的睡眠时间
	 * @param idleInterval 空闲时间
	 * @throws WorkflowException
	 * 
	 */
	public void setJobExecutorTime(long idleInterval) throws WorkflowException{
		// The interval is set through a static method, so it applies to the executor thread class
		// as a whole rather than to one instance.
		MyJobExecutorThread.setActiveIdleInterval(idleInterval);
	}
	
	
	/**
	 * 查看某个流程的历史版本（只能查看自己权限范围内的历史版本）
	 * @param pfId 流程文件ID
	 * @param page 分页对象
	 * @return Page<TwfBaseWorkflow> 分页列表
	 * @throws WorkflowException
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long pfId, Page<TwfBaseWorkflow> page) throws WorkflowException{
		// A null version lists every older version.
		return getProcessDefinitionHistoryVersion(pfId, null, page);
	}
	
	/**
	 * 查看某个流程某个版本的信息
	 * @param pfId 流程文件ID
	 * @param version 流程版本
	 * @param page 分页对象
	 * @return Page<TwfBaseWorkflow> 分页列表
	 * @throws WorkflowException
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long pfId, 
			String version, Page<TwfBaseWorkflow> page) throws WorkflowException{
		
		// 取得当前办理人的岗位和组织信息
		UserInfo userInfo = getUupInterface().getCurrentUserInfo(); // 获取当前办理人信息
		String userId = userInfo.getUserId();
		List<UupPost> posts = getUupInterface().getPostByUser(userId);
		List<String> userOrgIdList = getUupInterface().getDepartmentByUser(userInfo.getUserId());
		
		List<Criterion> criteria = new ArrayList<Criterion>();
		// The latest version by deploy date is excluded so only history remains: with versions 1,
		// 2 and 3 deployed in that order, 1 and 2 are listed. With no versions ver is "".
		String ver = lastProcessDefinitionVersion(pfId);
		criteria.add(Restrictions.not(Restrictions.eq("wfVesion", ver)));
		criteria.add(Restrictions.eq("twfBaseProcessfile.pfId", pfId));
		if(StringUtils.isNotEmpty(version)) criteria.add(Restrictions.eq("wfVesion", version));
		
		// Permission is tested on the version row's own creator and designer copies;
		// MatchMode.ANYWHERE wraps each pattern in %, so "p12$3," is matched as "%p12$3,%". Posts
		// come from getPostByUser here, as UupPost objects.
		Junction or = Restrictions.disjunction();
		or.add(Restrictions.eq("wfCreatorId", userId)); // 权限判断1.自己创建的流程定义，有查看权限。
		
		for(UupPost post : posts){
			String val = new StringBuilder("p").append(post.getPostId()).append("$").append(post.getOrgId()).append(",").toString();
			or.add(Restrictions.like("wfProcessDesigner", val , MatchMode.ANYWHERE)); // 权限判断2.选择岗位为“该用户有岗位信息的某个岗位”的岗位类型。
		}
		
		for(String orgId : userOrgIdList){
			String valO = new StringBuilder("o").append(orgId).append(",").toString();
			String valU = new StringBuilder("u").append(userId).append("$").append(orgId).append(",").toString(); 
			
			or.add(Restrictions.like("wfProcessDesigner", valO , MatchMode.ANYWHERE)); // 权限判断4.选择组织为“用户的部门”的组织类型。
			or.add(Restrictions.like("wfProcessDesigner", valU , MatchMode.ANYWHERE)); // 权限判断3.选择用户为“用户身份是该用户所属某组织下的某个用户”的用户类型。
		}
		criteria.add(or);
		
		// Newest deployments first.
		page.setOrder("desc");
		page.setOrderBy("wfDeployDate");
		page = wfDao.findByCriteria(page, criteria.toArray(new Criterion[criteria.size()]));
		
		return page;
	}
	
	/**
	 * 根据主键查看某个流程版本
	 * @param wfId 流程编号
	 * @return TwfBaseWorkflow 流程定义
	 * @throws WorkflowException
	 */
	public TwfBaseWorkflow getProcessDefinitionHistoryVersion(Long wfId) throws WorkflowException{
		// Looks up one version row by its primary key.
		return wfDao.findUniqueByProperty("wfId", wfId);
	}
	
	/**
	 * 保存流程文件
	 * 
	 * @param processFile
	 *            流程文件内容
	 * @param wfId
	 *            流程编号
	 */
	@Transactional(readOnly = false)
	public String editProcessDefinitionHistoryVersion(String processFile, Long wfId) throws WorkflowException{
		// Rewrites the stored texts and the node and line settings of one chosen version row,
		// without the pfIsEdit check of editProcessFile and without touching the design file; an
		// unknown wfId changes nothing but still returns "".
		String processStr = processFile.split("<workflow>")[1];
		String graphStr = processStr.split("</workflow>")[1];
		processStr = processStr.split("</workflow>")[0];
		graphStr = graphStr.split("</docroot>")[0];
		processStr = processStr.replaceAll("atnode=\\\"w[0-9]+\\\"", "");
		processStr = processStr.replaceAll("xmlflag=\\\"[0-9]+\\\"", "");
		processStr = processStr.replaceAll("xmlns=\\\"\\\"", "");
		
		JbpmContext jbpmContext = getJbpmContext();
		
		try{
			SAXReader reader = createSafeReader();
			StringReader in = new StringReader(graphStr);
			Document xmldoc = reader.read(in);
			//保存主表单ID
			String formid = xmldoc.getRootElement().attributeValue("processForm").split(",")[1];
			String hql = "from TwfBaseWorkflow tbw where tbw.wfId = ?";
			List list = getServiceDAO().find(hql, wfId);
			if(!list.isEmpty()){
				TwfBaseWorkflow tbw = (TwfBaseWorkflow)list.get(0); // 取得流程定义文件对象
				
				tbw.setWfContent(processFile); // 设置流程稿
				tbw.setWfGraphdefinition(graphStr);
				tbw.setWfProcessdefinition(processStr);
				getServiceDAO().save(tbw);
				getServiceDAO().flush();
				List nodeList = xmldoc.selectNodes("program/nodes/nodeelement"); // 取得其中的节点
				hql = "from TwfBaseNodesetting tbn where tbn.nsProcessdefinitionId = ?";
				List nodeSetList = getServiceDAO().find(hql, tbw.getWfPdid());
				for(int j = 0; j < nodeList.size(); j++){
					Element node = (Element)nodeList.get(j);
					for(int k = 0; k < nodeSetList.size(); k++){
						TwfBaseNodesetting tbn = (TwfBaseNodesetting)nodeSetList.get(k);
						if(node.attributeValue("thisCaption").equals(tbn.getNsNodeName())){ //找到对应的节点进行更新
							tbn = constructTbn(tbn, node, formid, "edit");
							nodeSetList.remove(tbn); //从中除去对应节点，该list中剩下的是新建流程定义文件时删除的节点
							break;
						}
					}
				}
				
				List lineList = xmldoc.selectNodes("program/lines/lineelement");  // 取得其中的流向线条
				for(int j = 0; j < lineList.size(); j++){
					Element line = (Element)lineList.get(j);
					constructTp(line, tbw.getWfPdid());
				}
			}
			
		}catch(DocumentException ex){
			WorkflowException e = new WorkflowException(ex.getMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
		finally{
			jbpmContext.close();
		}
		
		return "";
	}
	
	
	/**
	 * 某个流程的最新版本
	 * @param pfId 流程文件ID
	 * @return String 版本具体号
	 * @throws WorkflowException
	 */
	public String lastProcessDefinitionVersion(Long pfId) throws WorkflowException{
		String ret = "";
		// Newest row of the file by deploy date; its version text is returned, or "" when the file
		// has no version row.
		TwfBaseWorkflow wf = (TwfBaseWorkflow)wfDao.getSession()
			.createCriteria(TwfBaseWorkflow.class)
			.add(Restrictions.eq("twfBaseProcessfile.pfId", pfId))
			.addOrder(Order.desc("wfDeployDate"))
			.setMaxResults(1)
			.uniqueResult();
		
		if(wf != null){
			ret = wf.getWfVesion();
		}
		
		return ret;
	}

}
