/*
 * Base service class for the jBPM workflow services. It holds an injected jBPM configuration, a
 * WorkflowDao built from the Hibernate SessionFactory, a user-directory utility and an application
 * utility. Its helpers write process-log, cancel, approval and backup rows through that one DAO.
 * They also store per-node actor variables on process instances, resolve process owners and
 * current task handlers, and walk subprocess trees to collect open tasks. The DAO exists only
 * after setSessionFactory has run, and getJbpmContext needs setJbpmConfiguration, so the
 * persistence and context helpers depend on injection having happened first.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.adapter.IApprovalAdapter;
import com.alsabex.workflow.applicationInterface.ApplicationUtil;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.bo.TwfInfoCancelTask;
import com.alsabex.workflow.bo.TwfInfoDataBackup;
import com.alsabex.workflow.bo.TwfInfoProcessLog;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.BusinessForm;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.workflowDao.WorkflowDao;
import com.strongmvc.service.ServiceLocator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.jbpm.JbpmConfiguration;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 加入了一些基础方法的基类
 */
public class BaseService {
	
	Logger logger = Logger.getLogger(BaseService.class);
	
	private JbpmConfiguration jbpmConfiguration;//JBPM配置信息

	/**
	 * Null until setSessionFactory runs; every query and save in this class goes through this
	 * single instance.
	 */
	private WorkflowDao serviceDAO;//泛型dao
	
	private UupUtil uupInterface;
	
	private ApplicationUtil applicationInterface;
	
	/**
	 * 设置jbpm配置文件
	 * @param jbpmConfiguration
	 */
	@Autowired
	public void setJbpmConfiguration(JbpmConfiguration jbpmConfiguration) {
		this.jbpmConfiguration = jbpmConfiguration;
	}
	
	/**
	 * 设置sessionfactory
	 * @param sessionFactory
	 */
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		// The DAO is typed with Object.class, so the same instance serves every entity type the
		// helpers save or query.
		this.serviceDAO = new WorkflowDao(sessionFactory,Object.class);
	}

	public WorkflowDao getServiceDAO() {
		return this.serviceDAO;
	}
	
	/**
	 * 
	 * @param uupInterface
	 */
	@Autowired
	public void setUupInterface(UupUtil uupInterface) {
		this.uupInterface = uupInterface;
	}

	public UupUtil getUupInterface() {
		return uupInterface;
	}

	/**
	 * @param applicationInterface the applicationInterface to set
	 */
	@Autowired
	public void setApplicationInterface(ApplicationUtil applicationInterface) {
		this.applicationInterface = applicationInterface;
	}

	/**
	 * @return the applicationInterface
	 */
	public ApplicationUtil getApplicationInterface() {
		return applicationInterface;
	}

	/**
	 * 获取jbpm上下文
	 * @return
	 */
	@Transactional(readOnly=true)
	public JbpmContext getJbpmContext() {
		// A new context is created on every call and nothing here closes it, so the caller holds
		// it.
		JbpmContext jbpmcontext=jbpmConfiguration.createJbpmContext(); 
		return jbpmcontext;
	}
	
	/**
	 * 记录流程日志
	 * @param taskInstanceId		任务ID
	 * @param piId					流程ID
	 * @param piName				流程名称
	 * @param taskName				环节名称
	 * @param actorId				处理人ID
	 * @param actorName				处理人名称
	 * @param actorIp				处理人IP
	 * @param action				操作
	 * @param suppiId				父流程ID
	 * @param isEnd					最终标志
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void addProcessLog(Long taskInstanceId,Long piId,String piName,String taskName,String actorId,
			String actorName,String actorIp,String action,Long suppiId,String isEnd) throws WorkflowException{
		TwfInfoProcessLog tipl = new TwfInfoProcessLog();
		tipl.setPlTaskid(taskInstanceId);
		tipl.setPlPiid(piId);
		tipl.setPlPiname(piName);
		tipl.setPlTaskname(taskName);
		tipl.setPlActorid(actorId);
		tipl.setPlActorname(actorName);
		tipl.setPlActorip(actorIp);
		tipl.setPlAction(action);
		tipl.setPlSuppiid(suppiId);
		tipl.setPlIsend(isEnd);
		// The timestamp is the server time at the moment the log row is built.
		tipl.setPlDate(new Date());
		serviceDAO.save(tipl);
	}

	/**
	 * 为任务的每个候选参与者记录取消信息
	 * @param jbpmContext jbpm上下文
	 * @param ti
	 * @param cancelReason	撤回原因
	 */
	@Transactional(readOnly=false)
	protected void addCanceledTaskInfo(JbpmContext jbpmContext,TaskInstance ti, String cancelReason) throws WorkflowException {
		// One cancel row is written per pooled actor of the task; a task with an empty pool gets
		// no rows.
		Set set = ti.getPooledActors();
		Iterator it = set.iterator();
		while(it.hasNext()) {
			TwfInfoCancelTask tict = new TwfInfoCancelTask();
			tict.setTctDes(cancelReason);
			tict.setTctTaskid(new Long(ti.getId()));
			tict.setTctTaskActorid(((PooledActor)it.next()).getActorId());
			serviceDAO.save(tict);
		}

	}
	
	/**
	 * 为流程实例设置参与者
	 * @param jbpmcontext		jbpm上下文
	 * @param taskActorSet		环节参与者|环节ID
	 * @param instance			流程实例
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	protected void addTaskActorsToProcess(JbpmContext jbpmcontext,String[] taskActorSet,ProcessInstance instance) throws WorkflowException{
		// A null or empty array returns before any process variable is read or written.
		if(taskActorSet == null || taskActorSet.length <= 0){
			return;
		}
		Map<String,StringBuffer> nodeIdMap = new HashMap<String,StringBuffer>();
		ProcessInstance supProcessInstance  = null;
		Set<String> supNodeIdSet = new HashSet<String>(0);
		// If the instance runs as a subprocess, the parent id variable is set, and every node id
		// of the parent's definition is collected. Entries that name a parent node are then
		// written to the parent instance instead of this one.
		Object supProcessInstanceId = instance.getContextInstance().getVariable("com.alsabex.parentProcessID");
		if(supProcessInstanceId != null){
			supProcessInstance = jbpmcontext.getProcessInstance(Long.valueOf(supProcessInstanceId.toString()));
			List<Node> supNodeList = supProcessInstance.getProcessDefinition().getNodes();
			for(int i=0;i<supNodeList.size();i++){
				supNodeIdSet.add(String.valueOf(supNodeList.get(i).getId()));
			}
		}
		//0环节参与者,1环节ID
		for ( int i=0 ; i<taskActorSet.length ; i++ ) {
			// Each entry must have the form "actors|nodeId"; the pipe is escaped because split
			// takes a regex, and an entry without a pipe fails at taskActors[1].
			String[] taskActors = taskActorSet[i].split("\\|");
			//流程发起人
			if("s0".equals(taskActors[0])){
				// "s0" is replaced by the processStarter variable; String.valueOf turns a missing
				// variable into the text "null".
				taskActors[0] = String.valueOf(instance.getContextInstance().getVariable("processStarter"));
			}
			// Actors for the same node are comma-joined, e.g. entries "u1|n5" and "u2|n5" give
			// "u1,u2" for node n5.
			if(nodeIdMap.containsKey(taskActors[1])){
				nodeIdMap.get(taskActors[1]).append(",");
				nodeIdMap.get(taskActors[1]).append(taskActors[0]);
			}else{
				nodeIdMap.put(taskActors[1],new StringBuffer(taskActors[0]));
			}
			// The whole map is rewritten after each entry, so by the end each node's variable,
			// named prefix plus node id, holds all of its accumulated actors.
			for(String nodeId:nodeIdMap.keySet()){
				String nodeIdMapValue = nodeIdMap.get(nodeId).toString();
				//父流程的环节设置到父流程实例上
				if(supNodeIdSet.contains(nodeId)){
					supProcessInstance.getContextInstance().setVariable("com.alsabex.taskActiveactor_"+nodeId, nodeIdMapValue);
				}else{
					instance.getContextInstance().setVariable("com.alsabex.taskActiveactor_"+nodeId, nodeIdMapValue);
				}
			}
		}
	}
	
	/**
	 * 保存/更新办理记录
	 * @param form			BusinessForm
	 * @param userId		处理人ID
	 * @param isSub			是否是子流程(0不是　1是)
	 * @param parentId		父流程ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	protected void saveOrUpdateHandleRecord(BusinessForm form,String userId,String isSub,Long parentId) throws WorkflowException{
		TwfInfoApproveinfo tb = null;
		String sql = null;
		List lst = null;
		// The newest assignment row for this user and task supplies the from/original person and
		// the assign type copied into the approval record.
		sql = "from TwfInfoAssignTask t where t.atTpersonId=? and t.atTaskId=? order by t.atId desc";
		
		lst = serviceDAO.find(sql.toString(), new Object[]{userId,Long.valueOf(form.getTaskId())});
		
		TwfInfoAssignTask at = null;
		
		if(lst != null && !lst.isEmpty()){
			at = (TwfInfoAssignTask)lst.get(0);
		}
		else if("1".equals(form.getIsreturn())) {
			sql = "select t from TwfInfoApproveinfo t, org.jbpm.taskmgmt.exe.TaskInstance task" +
					" where t.aiActorId = ? and t.aiTaskId = task.id and " +
					"task.task.taskNode.id = (select ti.task.taskNode.id from org.jbpm.taskmgmt.exe.TaskInstance ti where ti.id = ?)" +
					" order by t.aiId desc";
			lst = serviceDAO.find(sql, new Object[]{userId, Long.valueOf(form.getTaskId())});

			if(lst != null && !lst.isEmpty()){
				TwfInfoApproveinfo ai = (TwfInfoApproveinfo)lst.get(0);
				at = new TwfInfoAssignTask();
				at.setAtAssignType(ai.getAiAssigntype());
				at.setAtFpersonId(ai.getAiFpersonid());
				at.setAtFpersonName(ai.getAiFpersonname());
				at.setAtOpersonId(ai.getAiOpersonid());
				at.setAtOpersonName(ai.getAiOpersonname());
			}
		}
		
		// An existing approval row for this task means update (else branch); none means a new row
		// is inserted and chained.
		lst = serviceDAO.find("from TwfInfoApproveinfo ta where ta.aiTaskId = ?", new Object[]{Long.valueOf(form.getTaskId())});
		
		if(lst == null || lst.size() == 0){
			// The instance's current last step (aiLaststep '1') becomes the predecessor; if
			// several match, the first returned is used.
			lst = serviceDAO.find("from TwfInfoApproveinfo ta where ta.aiLaststep = '1' and ta.aiPiId = ?", 
					new Object[]{Long.valueOf(form.getInstanceId())});
			if(lst != null && lst.size() != 0){
				tb = (TwfInfoApproveinfo)lst.get(0);
			}
			
			TwfInfoApproveinfo ta = new TwfInfoApproveinfo();
			ta.setAiActorId(userId);
			ta.setAiActor(uupInterface.getUsernameById(userId));
			
			// The adapter is looked up by name on every call and fills the opinion fields of the
			// record from form.getHandleassue().
			IApprovalAdapter approvalAdapter = (IApprovalAdapter) ServiceLocator.getService("approvalAdapter");
			approvalAdapter.parse(ta, form.getHandleassue());
			
			ta.setAiDate(new Date());
			ta.setAiTaskname(form.getTaskName());
			ta.setAiTaskId(Long.valueOf(form.getTaskId()));
			// Taking the name from the predecessor keeps the business title of the chain as first
			// recorded.
			if(tb != null){
				ta.setAiBiName(tb.getAiBiName());
			}else{
				ta.setAiBiName(form.getBusinessTitle());
			}
			ta.setAiBiId(form.getBusinessId());
			ta.setAiPiId(Long.valueOf(form.getInstanceId()));
			// aiSubpiid holds the parent process id for a subprocess ("1") and the instance's own
			// id otherwise.
			if("1".equals(isSub)){
				//子流程时存父流程id
				ta.setAiSubpiid(parentId);
			}else{
				ta.setAiSubpiid(Long.valueOf(form.getInstanceId()));
			}
			
			ta.setAiAction(form.getTransitionto());
			ta.setAiLaststep("1");
			if(tb != null){
				ta.setAiPrestep(tb.getAiId());
			}else{
				// A prestep of 0 marks the first record of the chain.
				ta.setAiPrestep(new Long(0));
			}
			
			if(at != null) {
				ta.setAiFpersonid(at.getAtFpersonId());
				ta.setAiFpersonname(at.getAtFpersonName());
				ta.setAiOpersonid(at.getAtOpersonId());
				ta.setAiOpersonname(at.getAtOpersonName());
				ta.setAiAssigntype(at.getAtAssignType());
			}
			
			// The new row is saved before the predecessor is updated, because tb's next-step field
			// reads ta's id.
			serviceDAO.save(ta);
			
			if(tb != null){
				// After this, tb points forward to ta, ta points back to tb, and only ta is
				// flagged as last step.
				tb.setAiLaststep("0");
				tb.setAiNextstep(ta.getAiId());
				serviceDAO.save(tb);
			}
		}else{
			// Update path: the first row for the task is overwritten with the new opinion, action,
			// date and actor, while its chain links stay as they were.
			TwfInfoApproveinfo ta = (TwfInfoApproveinfo)lst.get(0);
			
			IApprovalAdapter approvalAdapter = (IApprovalAdapter) ServiceLocator.getService("approvalAdapter");
			approvalAdapter.parse(ta, form.getHandleassue());
			
			ta.setAiDate(new Date());
			ta.setAiAction(form.getTransitionto());
			ta.setAiActorId(userId);
			ta.setAiActor(uupInterface.getUsernameById(userId));
			
			if(at != null) {
				ta.setAiFpersonid(at.getAtFpersonId());
				ta.setAiFpersonname(at.getAtFpersonName());
				ta.setAiOpersonid(at.getAtOpersonId());
				ta.setAiOpersonname(at.getAtOpersonName());
				ta.setAiAssigntype(at.getAtAssignType());
			}

			serviceDAO.save(ta);
		}
	}
	
	/**
	 * 流程撤回/拾回,备份任务实例及其token链的状态信息.
	 * @param taskInstance
	 */
	@Transactional(readOnly=false)
	protected void backUpProcessInfoForFetch(TaskInstance taskInstance) throws WorkflowException{
		// Task id is stored on every row so the backup can be found by task; class "1" rows are
		// tokens, the class "0" row is the task instance.
		List tokenList = new ArrayList();
		Token currentToken = taskInstance.getToken();
		TwfInfoDataBackup tdb = new TwfInfoDataBackup();

		//当前Token部分
		tdb.setDbTaskinstance(new Long(taskInstance.getId()));
		tdb.setDbClass("1");
		tdb.setDbTkId(new Long(currentToken.getId()));
		tdb.setDbTkEnd(currentToken.getEnd());
		// Booleans are stored as Long 1 or 0, here and in the rows below.
		tdb.setDbTkIsableparent(currentToken.isAbleToReactivateParent()?new Long(1):new Long(0));
		tdb.setDbTkIssuspended(currentToken.isSuspended()?new Long(1):new Long(0));
		tdb.setDbTkNode(new Long(currentToken.getNode().getId()));
		tdb.setDbTkNodeenter(currentToken.getNodeEnter());
		tdb.setDbTkStart(currentToken.getStart());

		tokenList.add(tdb);
		//父Token部分
		while(currentToken.hasParent()){
			currentToken = currentToken.getParent();
			tdb = new TwfInfoDataBackup();
			tdb.setDbTaskinstance(new Long(taskInstance.getId()));
			tdb.setDbClass("1");
			tdb.setDbTkId(new Long(currentToken.getId()));
			tdb.setDbTkEnd(currentToken.getEnd());
			tdb.setDbTkIsableparent(currentToken.isAbleToReactivateParent()?new Long(1):new Long(0));
			tdb.setDbTkIssuspended(currentToken.isSuspended()?new Long(1):new Long(0));
			tdb.setDbTkNode(new Long(currentToken.getNode().getId()));
			tdb.setDbTkNodeenter(currentToken.getNodeEnter());
			tdb.setDbTkStart(currentToken.getStart());

			tokenList.add(tdb);
		}
		
		//TASKINSTANCE
		tdb = new TwfInfoDataBackup();
		tdb.setDbClass("0");
		tdb.setDbTaskinstance(new Long(taskInstance.getId()));
		tdb.setDbTiId(new Long(taskInstance.getId()));
		tdb.setDbTiActorid(taskInstance.getActorId());
		tdb.setDbTiCreate(taskInstance.getCreate());
		tdb.setDbTiDuedate(taskInstance.getDueDate());
		tdb.setDbTiEnd(taskInstance.getEnd());
		tdb.setDbTiIsblocking(taskInstance.isBlocking()?new Long(1):new Long(0));
		tdb.setDbTiIscancelled(taskInstance.isCancelled()?new Long(1):new Long(0));
		tdb.setDbTiIsopen(taskInstance.isOpen()?new Long(1):new Long(0));
		tdb.setDbTiIssignalling(taskInstance.isSignalling()?new Long(1):new Long(0));
		tdb.setDbTiStart(taskInstance.getStart());
		tdb.setDbTiIssuspended(taskInstance.isSuspended()?new Long(1):new Long(0));

		tokenList.add(tdb);
		
		// The whole list is handed to the DAO in a single save call.
		serviceDAO.save(tokenList);
		tokenList = null;
		return;
	}
	
	/**
	 * 获取当前数据库连接
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=true)
	protected Connection getCurrentConnection() throws WorkflowException{
		// The connection belongs to the DAO's current Hibernate session.
		return  serviceDAO.getSession().connection();
	}
	
	/**
	 * 获取流程拥有者信息
	 * @param processName	流程名称
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	protected List<String> getProcessOwners(String processName) throws WorkflowException{
		String sql = "select t.pfProOwner from TwfBaseProcessfile t where t.pfName = ?";
		// Only the first row's owner string is used.
		List list = serviceDAO.find(sql,new Object[]{processName});
		if(!list.isEmpty()){
			List<String> ownerList = new ArrayList<String>();
			String pfProOwner = String.valueOf(list.get(0));
			// String.valueOf maps a null column to "null", hence that literal check; an empty
			// owner string gives an empty list.
			if(pfProOwner == null || "".equals(pfProOwner) || "null".equals(pfProOwner)){
				return ownerList;
			}
			// Owners are pipe-separated tokens prefixed o (organisation), p (post$org) or u
			// (user); for o and p only the text before the first comma is read.
			String[] pfProOwners = pfProOwner.split("\\|");
			for(int i=0;i<pfProOwners.length;i++){
				if(pfProOwners[i].startsWith("o")){
					// E.g. "o12,x" gives org "12", and every user of that org is added by the
					// first column of its user rows.
					String orgId = pfProOwners[i].split(",")[0].substring(1);
					List<String[]> userList = uupInterface.getUserInfoByOrgId(orgId);
					for(String[] userInfo:userList){
						// Duplicates are skipped, so the list keeps each user id once in order of
						// first appearance.
						if(!ownerList.contains(userInfo[0])){
							ownerList.add(userInfo[0]);
						}
					}
				}else if(pfProOwners[i].startsWith("p")){
					// E.g. "p7$12,x" gives post "7" and org "12"; a p token without "$" fails at
					// index 1.
					String postId = pfProOwners[i].split(",")[0].split("\\$")[0].substring(1);
					String orgId = pfProOwners[i].split(",")[0].split("\\$")[1];
					List<String[]> userList = uupInterface.getUserByPostAndOrg(postId, orgId);
					for(String[] userInfo:userList){
						if(!ownerList.contains(userInfo[0])){
							ownerList.add(userInfo[0]);
						}
					}
				}else if(pfProOwners[i].startsWith("u")){
					// E.g. "u5$x" gives user "5"; u tokens are cut at "$" only, not at a comma.
					String userId = pfProOwners[i].split("\\$")[0].substring(1);
					if(!ownerList.contains(userId)){
						ownerList.add(userId);
					}
				}
			}
			return ownerList;
		}
		// Reached only when no process file row matches the name.
		throw new WorkflowException("不存在该流程定义!") ;
	}
	
	/**
	 * 迭代获取所有子流程下未完成的环节信息(待办列表)
	 * @param pi 当前流程树根节点
	 * @return 子流程环节信息列表
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	protected List<TaskInstanceBean> loopFindSubProcessTaskHandler(ProcessInstance pi) throws WorkflowException {
		
		List<TaskInstanceBean> processHandler = new ArrayList<TaskInstanceBean>();
		//从父流程向下寻找直接子流程，找到则递归查找，不存在则返回
		StringBuffer sql = new StringBuffer("");
		sql.append("select tbs.subProcessId from TwfBaseSubprocess tbs")
		   .append(" where tbs.twfInfoBuspdi.aiPiId = ?");
		
		// Finds direct subprocesses of this instance and recurses depth-first, so subprocess tasks
		// appear in the result before this instance's own tasks.
		List<Long> subProcessIdList = serviceDAO.find(sql.toString(), new Object[]{pi.getId()});
		for(Long subProcessId : subProcessIdList) {
			// Uses the thread's current jBPM context, so this must run while a context is open on
			// the calling thread.
			processHandler.addAll(loopFindSubProcessTaskHandler(JbpmContext.getCurrentJbpmContext().getProcessInstance(subProcessId)));
		}
		
		//添加当前流程指定任务(未挂起且可发信号)的当前办理人列表
		Collection taskInstanceList = pi.getTaskMgmtInstance().getTaskInstances();
		for (Iterator ti = taskInstanceList.iterator(); ti
				.hasNext();) {
			TaskInstance taskInstance = (TaskInstance) ti.next();
			// Filters only on not suspended and signalling; other task states are not checked
			// here.
			if(!taskInstance.isSuspended()) {
				if(taskInstance.isSignalling())
				{
					TaskInstanceBean taskInstanceBean = new TaskInstanceBean();
					taskInstanceBean.setTaskId(taskInstance.getId());
					taskInstanceBean.setTaskName(taskInstance.getName());
					taskInstanceBean.setActorIdLst(getTaskHandlers(taskInstance));
					processHandler.add(taskInstanceBean);
				}
			}
		}

		return processHandler;
	}
		
	/**
	 * 获取任务的当前办理人
	 * @param ti
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=true)
	protected List<String> getTaskHandlers(TaskInstance ti) throws WorkflowException {
		List<String> processHandler = new ArrayList<String>();
		// An assigned actor wins; otherwise every pooled actor is returned, and the list is empty
		// if there are none.
		if(ti.getActorId() == null) {
			for(Iterator taskActor = ti.getPooledActors().iterator(); taskActor.hasNext(); ) {
				processHandler.add(((PooledActor)taskActor.next()).getActorId());
			}
		}
		else {
			processHandler.add(ti.getActorId());
		}
		
		return processHandler;
	}

	/**
	 * 通过应用接口发送流程消息
	 * @param sendFlag			发送标志
	 * @param processInstanceBean	流程实例信息
	 * @param noticeGroup			需要提醒办理的人员信息
	 * @param noticeMethod			提醒方式
	 * @param isProcessUrgency		是否催办
	 * @param dueTimerBean			催办信息
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void urgencyUsers(String sendFlag,ProcessInstanceBean processInstanceBean,List<String> noticeGroup,
			List<String> noticeMethod,String isProcessUrgency,DueTimerBean dueTimerBean)throws WorkflowException{
		// Passes all arguments unchanged to the application utility.
		applicationInterface.sendProcessMessage(sendFlag, processInstanceBean, noticeGroup, noticeMethod, isProcessUrgency, dueTimerBean);
	}
	
	
	/**	
	 * 生成四位数字
	 * @return
	 */
	protected String getRandomFourLengthStr() {
		// Four independent digits 0 to 9 are concatenated, so leading zeros are kept, e.g. "0427";
		// a new Random is built on every call.
		Random r = new Random();
		String num = String.valueOf(r.nextInt(10));
		num = num + String.valueOf(r.nextInt(10));
		num = num + String.valueOf(r.nextInt(10));
		num = num + String.valueOf(r.nextInt(10));
		return num;
	}
	
	/**
	 * 根据节点Id获取节点选人类型
	 * @param nodeId
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	protected String getNextTranType(Long nodeId)throws WorkflowException
	{
		String sql = new String("select t.nextTranType from TwfBaseNodesetting t where t.nsNodeId=?");
        // Only the first matching setting is used; a null column comes back as the text "null".
        List list = serviceDAO.find(sql,new Object[]{nodeId});
        if(!list.isEmpty()){
        	return String.valueOf(list.get(0));
        }
        throw new WorkflowException("不存在该节点记录！") ;
	}
	
	/**
	 * 根据语句和参数获得数据
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
	public List getDataByHql(String hql,Object[] values)throws WorkflowException
	{
		// Runs any HQL with positional parameters through the shared DAO.
		return this.getServiceDAO().find(hql, values);
	}
	@Transactional(readOnly=false)
	public void saveObject(Object entry) throws WorkflowException
	{
		// Saves any entity through the shared DAO in a writable transaction.
		this.getServiceDAO().save(entry);
	}
}
