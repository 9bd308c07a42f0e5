package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoBuspdi;
import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.BusinessForm;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.util.SplitPageHelper;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务服务类 
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {
	private IProcessInstanceService processInstanceService;
	private IProcessDefinitionService processDefinitionService;
	
	/**
	 * 将某个流程实例退回到上一步
	 * @param jbpmContext
	 * @param ti
	 * @param pi
	 * @param userInfo
	 * @param reason
	 * @throws WorkflowException 
	 */
	@Transactional(readOnly = false)
	private void backSpaceLastPreNodeProcess(JbpmContext jbpmContext, TaskInstance ti, ProcessInstance pi, UserInfo userInfo, 
			String reason, String parentPiId,String isSubProcess, String[] taskActorSet) throws WorkflowException {
		//获得当前结束任务的上一个abstracttaskinstance
		long preTaskInsId = ti.getPreTaskInstance();

		//退回到上一个abstracttaskinstance
		TaskInstance preTaskInstance = (TaskInstance) jbpmContext.getTaskInstance(preTaskInsId);
		
		// The local variable marks this instance as stepped back. It is set before end() so the
		// value is already stored when the instance closes.
		ti.setVariableLocally("currentTransition", "回退到上一步");
		
		// With signalling off, end() below does not move the token along a transition. The jump
		// back is done by hand in afterReturnTaskEndAction.
		ti.setSignalling(false);//不驱动流程往下走
		ti.setIsSetActors("0");
		addProcessLog(new Long(ti.getId()), new Long(pi.getId()), String.valueOf(pi
				.getContextInstance().getVariable("businessName")), ti.getName(),
				userInfo.getUserId(), userInfo.getUserName(), userInfo.getIp(),
				new StringBuilder("[").append(userInfo.getUserName())
					.append("]对流程进行回退操作，回退到[").append(preTaskInstance.getName())
					.append("]节点").toString(),
					"1".equals(isSubProcess)?new Long(parentPiId):new Long(pi.getId()),
					"1");
		// The instance is ended only after the log entry, which still reads its name and id.
		ti.end();

		Token sourceToken = ti.getToken();
		afterReturnTaskEndAction(jbpmContext, preTaskInstance, sourceToken, pi, reason, taskActorSet);
	}

	/**
	 * 驳回流程
	 * @param jbpmContext
	 * @param ti
	 * @param pi
	 * @param userInfo
	 * @param returnNode
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	private void backSpaceProcess(JbpmContext jbpmContext, TaskInstance ti, ProcessInstance pi,
			UserInfo userInfo, String returnNode, String reason,String parentPiId,String isSubProcess, 
			String[] taskActorSet) throws WorkflowException {
		// 节点id只接受数字，其余按不存在的节点处理
		String nodeId = returnNode != null && returnNode.matches("-?\\d+") ? returnNode : "null";
		StringBuffer sql = new StringBuffer("");
		sql.append("from org.jbpm.taskmgmt.exe.TaskInstance t where t.task.taskNode.id = ")
			.append(nodeId+" and t.end is not null and t.isCancelled != true and t.processInstance.id = ")
			.append(pi.getId()).append(" order by t.id desc");
		// Only finished, non-cancelled instances of that node in this process are returned, newest
		// id first, so get(0) is the most recent one.
		List doneTask = jbpmContext.getSession().createQuery(sql.toString()).list();

		TaskInstance preTaskInstance = null;//被驳回任务实例
		
		if (!doneTask.isEmpty()) {// 取最近一个已做过的节点
			preTaskInstance = (TaskInstance) doneTask.get(0);

			ti.setVariableLocally("currentTransition", "回退");
			ti.setSignalling(false);//不驱动流程往下走
			ti.setIsSetActors("0");			
			addProcessLog(new Long(ti.getId()), new Long(pi.getId()), String.valueOf(pi.getContextInstance().getVariable("businessName")),
					ti.getName(),userInfo.getUserId(),userInfo.getUserName(), userInfo.getIp(),
					new StringBuilder("[").append(userInfo.getUserName()).append("]对流程进行回退操作，回退")
							.append("到[").append(preTaskInstance.getName()).append("]节点").toString(),
					"1".equals(isSubProcess)?new Long(parentPiId):new Long(pi.getId()),
					"1");
			ti.end();
		} else {
			throw new WorkflowException("驳回节点错误：不存在该节点的处理记录!");
		}

		Token sourceToken = ti.getToken();
		afterReturnTaskEndAction(jbpmContext, preTaskInstance, sourceToken, pi, reason, taskActorSet);
	}

	
	/**
	 * 回退或驳回流程后的跳转处理操作
	 * @param jbpmContext
	 * @param preTaskInstance
	 * @param sourceToken
	 * @param pi
	 * @param reason
	 * @param taskActorSet
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	private void afterReturnTaskEndAction(JbpmContext jbpmContext, TaskInstance preTaskInstance, Token sourceToken,
			ProcessInstance pi, String reason, String[] taskActorSet) throws WorkflowException{
		// The target token is the one the earlier task ran on. It can differ from sourceToken when
		// the return crosses a fork branch.
		Token destToken = preTaskInstance.getToken();
		//退回到上一个abstracttaskinstance所在的流程实例，并生成新的任务实例
		returnProcessHandle(jbpmContext, sourceToken, destToken , reason);
		Node preNode = preTaskInstance.getTask().getTaskNode(); //原任务节点
		// The token must sit on the old task node before enter() below, which creates the new task
		// instances there.
		destToken.setNode(preNode);
		
		//在Process实例的ContextInstance中设置新生成任务实例言的办理人
		if(taskActorSet!=null&&taskActorSet.length!=0){
			addTaskActorsToProcess(jbpmContext, taskActorSet, pi);
		} else {
			// With no actors given, the node gets the fallback value "p0" under a key suffixed
			// with the node id.
			pi.getContextInstance().setVariable("com.alsabex.taskActiveactor_" + preNode.getId(), "p0");
		}
		//设定回退标记
		pi.getContextInstance().deleteVariable("com.alsabex.huitui.tag", sourceToken);
		// The return tag is removed from the source branch and set locally on the target token, so
		// only the returning branch carries it.
		pi.getContextInstance().setVariableLocally("com.alsabex.huitui.tag", "huitui", destToken);
		// A node setting must exist for this node id; a null result fails on the next line.
		TwfBaseNodesetting ns = processDefinitionService.getNodesettingByNodeId(String.valueOf(preNode.getId()));
		String preTranType = ns.getPreTranType();
        if("1".equals(preTranType)){
        	destToken.getProcessInstance().getContextInstance().setVariable(
            		"com.alsabex.task.preTranType_" + preNode.getId(),preTranType);
        }
		//更新该上一个任务节点状态
        ExecutionContext newctx = new ExecutionContext(destToken);
        preNode.enter(newctx);
        
        //新生成的任务实例的前一个任务设为当前跳转的preTaskInstance的前一个
        List newtiList = jbpmContext.getTaskMgmtSession()
    		.findTaskInstancesByToken(destToken.getId());
        // Each instance found on destToken takes the earlier task's predecessor links. A further
        // step back then goes past the returned node, not to the cancelled task.
        for (int i = 0; i < newtiList.size(); i++)
        {
        	TaskInstance newti = (TaskInstance)newtiList.get(i);
            newti.setPreTaskInstance(preTaskInstance.getPreTaskInstance());
            //记录真实的上一任务
            newti.setTruePreTaskinstance(preTaskInstance.getTruePreTaskinstance());
            newti.setPreTaskToken(preTaskInstance.getPreTaskToken());
            //记录是回退任务实例
            newti.setIsBackspace("1");
        }
	}

	/*
	 * 在回退或驳回流程中取消源token下的任务实例；源token与目标token不同时，
	 * 结束源token及分支合并前token下的活动子token，并重启目标token。
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = false)
	private void returnProcessHandle(JbpmContext jbpmContext, Token sourceToken, Token destToken, String reason) throws WorkflowException {
		Token finalToken = null;
		List taskList = jbpmContext.getTaskMgmtSession().findTaskInstancesByToken(sourceToken.getId());
		for (int i = 0; i < taskList.size(); i++) {
			TaskInstance ti = (TaskInstance) taskList.get(i);			
			
			ti.setVariableLocally("currentTransition", "回退");	
			ti.setSignalling(false);//不驱动流程往下走
			ti.setIsSetActors("0");	
            ti.cancel();
            this.addCanceledTaskInfo(jbpmContext, ti, reason);
		}

		// When both tokens are the same, only the task instances are cancelled and the token keeps
		// running.
		if(sourceToken.getId() != destToken.getId()){
			sourceToken.end(false);
			//获得两个分支合并前的token
			Token t1 = destToken;
			Token t2 = null;
			// This finds the nearest common ancestor. t1 climbs from destToken itself, and for
			// each t1 the source chain is climbed. The check after the inner loop also covers the
			// source chain's root. If destToken is the root, the loop never runs and line 212
			// picks the root.
			loop1 : while(t1.hasParent()){
				t2 = sourceToken;
				while(t2.hasParent()){
					if(t1.getId() == t2.getId()){
						finalToken = t2;
						break loop1;
					}
					t2 = t2.getParent();
				}
				if(t1.getId() == t2.getId()){
					finalToken = t2;
					break loop1;
				}
				t1 = t1.getParent();
			}
			if(finalToken == null) finalToken = t1;
			//结束分支合并前的token下的节点
			Map children = finalToken.getActiveChildren();
			if (!children.isEmpty())
				for (Iterator iter = children.keySet().iterator(); iter.hasNext();) {
					loopEndToken(jbpmContext, (Token) children.get(iter.next()), reason);
				}
			destToken.reStartToken();
			
		}
	}
	
	/*
	 * 递归取消token及其活动子token下所创建的任务实例，并结束这些token。
	 */
	@Transactional(readOnly = false)
	private void loopEndToken(JbpmContext jbpmContext, Token token, String reason) throws WorkflowException{
		List taskList = jbpmContext.getTaskMgmtSession().findTaskInstancesByToken(token.getId());
		for (int i = 0; i < taskList.size(); i++) {
			TaskInstance ti = (TaskInstance) taskList.get(i);		            
			ti.setVariableLocally("currentTransition", "回退");	
			ti.setSignalling(false);//不驱动流程往下走
			ti.setIsSetActors("0");
            ti.cancel();		
            this.addCanceledTaskInfo(jbpmContext, ti, reason);
		}
		
		Map children = token.getActiveChildren();
		if (!children.isEmpty())
			for (Iterator iter = children.keySet().iterator(); iter.hasNext();) {
				loopEndToken(jbpmContext, (Token) children.get(iter.next()), reason);
			}
		// A suspended token is taken as waiting on subprocesses. Their ids are stored
		// comma-separated. A missing variable prints as "null" and is skipped, empty entries are
		// skipped, and a non-numeric entry throws.
		if(!token.hasEnded()&& token.isSuspended()){
			//当该token所在节点启动了子流程时，结束其下尚未结束的子流程实例。
			String nodeSub = String.valueOf(token.getProcessInstance().getContextInstance().getVariable(
					"com.alsabex.node.subprocess_"+token.getNode().getId()));
			if(!"null".equals(nodeSub)){
				String[] nodeSubs = nodeSub.split(",");
				for(int k=0; k<nodeSubs.length; k++){
					if(nodeSubs[k] == null || "".equals(nodeSubs[k])) continue;
					ProcessInstance pi = jbpmContext.getProcessInstance(Long.valueOf(nodeSubs[k]).longValue());
					if(!pi.hasEnded()){
						pi.getContextInstance().setVariableLocally("com.alsabex.subProcessTo", "驳回", pi.getRootToken());
						processInstanceService.loopEndProcess(jbpmContext, String.valueOf(pi.getId()), reason);    					
					}
				}
			}    				    									
														
			// end(false) ends the token without checking whether its parent should end too.
			token.end(false);
		} else if(!token.hasEnded()){
			token.end(false);
		}
	}

	/**
	 * 保存当前处理流程信息
	 * @throws WorkflowException 
	 */
	@Transactional(readOnly = false)
	private void saveProcessHandleInfo(BusinessForm form, String userId) throws WorkflowException {	
		JbpmContext jbpmContext = getJbpmContext();
		try {
			TaskInstance ti = (TaskInstance) jbpmContext.getTaskInstance(Long
					.valueOf(form.getTaskId()));
			ProcessInstance pi = ti.getToken().getProcessInstance();
			
			//如果没有记录过启动人，以后就设定为第一次启动的人
			Object processStartor = pi.getContextInstance().getVariable("processStarter");
			// The starter is recorded once, and only if the user lookup returns at least one row.
			// Column 1 of the first row is taken as the name.
			if(processStartor == null){
				List<String[]> user = getUupInterface().getUserInfoById(userId);	
				if(user != null && user.size() > 0){
					pi.getContextInstance().setVariable("processStarter", userId);
					//将启动人信息保存到TWfInfoBuspdi中
			    	StringBuffer hql = new StringBuffer("from TwfInfoBuspdi tb where tb.aiPiId = ?");
			    	// findUnique expects exactly one row per process instance; a null result fails
			    	// on the next line.
			    	TwfInfoBuspdi tb = (TwfInfoBuspdi)getServiceDAO().findUnique(hql.toString(), new Object[]{new Long(pi.getId())});
			    	tb.setBiStartUser(userId);
			    	tb.setBiStartUserName(user.get(0)[1]);
			    	getServiceDAO().save(tb);		
			    	pi.setStartUserId(userId);
			    	pi.setStartUserName(user.get(0)[1]);
			    	getServiceDAO().save(pi);	
				}			
			}
			
			// A missing variable prints as "null", which counts as not a subprocess.
			String isSubProcess = String.valueOf(
							pi.getContextInstance().
							getVariableLocally(
									"com.alsabex.isSubProcess", pi.getRootToken()));
			String subType = String.valueOf(
							pi.getContextInstance().
							getVariableLocally(
									"com.alsabex.subType", pi.getRootToken()));
			form.setTaskName(new String(ti.getName()));
			form.setInstanceId(String.valueOf(new Long(pi.getId())));
			form.setIsreturn(ti.getIsBackspace());
			if("1".equals(isSubProcess)) {
				// The stored parent id must be a numeric string, or Long.valueOf throws.
				Long parentId = Long.valueOf(String.valueOf(pi.getContextInstance().getVariableLocally(
						"com.alsabex.oriSupProcess", pi.getRootToken())));
				saveOrUpdateHandleRecord(form, userId, subType, parentId);
			} else {
				saveOrUpdateHandleRecord(form, userId, "0", new Long(pi.getId()));
			}
			ti.setActorId(userId);

			if("1".equals(form.getNewForm())) { //如果是业务表单
				StringBuffer hql = new StringBuffer("from TwfInfoBuspdi tb where tb.aiPiId = ?");
		    	TwfInfoBuspdi tb = (TwfInfoBuspdi)getServiceDAO().findUnique(hql.toString(), new Object[]{new Long(pi.getId())});
		    	TwfInfoProbusrelation relation = new TwfInfoProbusrelation();
		    	relation.setTwfInfoBuspdi(tb);
		    	relation.setWrBusinessId(form.getBusinessId());
		    	relation.setWrFormId(new Long(form.getFormId()));
		    	relation.setWrPiId(pi.getId());
		    	if(pi.getBusinessId() != null && !"".equals(pi.getBusinessId())) {
		    		pi.setBusinessId(form.getBusinessId());
		    	}
		    	getServiceDAO().save(relation);
			}			
		} finally {
			// The context is closed in finally, so every exit path above releases it.
			jbpmContext.close();
		}
	}
	
	public String getProcessNodeSettingInfo(String taskId) throws WorkflowException{		
		JbpmContext jbpmContext = getJbpmContext();
		try{
			TaskInstance taskinstance = (TaskInstance)jbpmContext.getTaskInstance(new Long(taskId));		
			Long nodeid = new Long(taskinstance.getTask().getTaskNode().getId());
			
			StringBuffer hql = new StringBuffer("from TwfBaseNodesetting t where t.nsNodeId=?");
			List nodeSetting = getServiceDAO().find(hql.toString(), new Object[]{nodeid});
			if(nodeSetting.size()==0)
				throw new WorkflowException("不存在该任务节点!");			
			TwfBaseNodesetting setting = (TwfBaseNodesetting)nodeSetting.get(0);	
			ProcessInstance pi = taskinstance.getProcessInstance();
			Object isSubProcess = pi.getContextInstance().
					getVariableLocally("com.alsabex.isSubProcess", pi.getRootToken());
			Long formid;
			String formpath = "";
			// This compares the raw Object, so it only matches if the flag was stored as the
			// String "1".
			if("1".equals(isSubProcess)){
				String isMainForm = setting.getNsIsMainform();
				if("1".equals(isMainForm)){
					formid = Long.valueOf(String.valueOf(pi.getContextInstance().getVariableLocally(
											"com.alsabex.mainFormID", 
											pi.getRootToken())));
				}else {
					formid = setting.getNsNodeFormId();
				}
			} else {
				formid = setting.getNsNodeFormId();
			}
			// "0" is the business id when no form relation exists yet.
			String bi = "0";
			hql = new StringBuffer("select t.wrBusinessId from TwfInfoProbusrelation t");
			hql.append(" where t.twfInfoBuspdi.aiPiId=? and t.wrFormId=?");
			List bis = getServiceDAO().find(hql.toString(), new Object[]{
					new Long(taskinstance.getProcessInstance().getId()),
					formid
			});
			if(bis.size()!=0){
				bi = String.valueOf(bis.get(0));
			}
			//设置动作优先于表单
			if("2".equals(setting.getNsIsSubprocess())){
				if("1".equals(setting.getNsIsSetaction())){
					return "subaction,"+setting.getNsActionSetting()+","+formpath+","+bi+","+formid;
				}
				return "subprocess,"+formpath+","+bi+","+formid;		
			} else if("1".equals(setting.getNsIsSetaction())){
				return "action,"+setting.getNsActionSetting()+","+formpath+","+bi+","+formid;
			}
			return "form,"+formpath+","+bi+","+formid;
		} finally {
			jbpmContext.close();
		}
	}

	public String judgeTaskCanBeDone(String taskId) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		try {
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();
			TaskInstance ti = (TaskInstance) jbpmContext.getTaskInstance(Long.valueOf(taskId));
			// Checks run in order, and the first hit wins. "f4" alone means the current user may
			// handle the task.
			if(ti.isSuspended()) {
				return "f1|该任务正在被其他人处理或被挂起，请稍后再试或与管理员联系！现在是否要查看该任务信息？";
			}
			if(ti.isCancelled()) {
				return "f2|该任务已被取消，请查阅处理记录或与管理员联系！";
			}
			// A received task blocks everyone except its actor.
			if("1".equals(ti.getIsReceive()) && !userInfo.getUserId().equals(ti.getActorId())){
				return "f3|该任务已被其他人处理，请查阅详细处理记录！";
			}
			return "f4";
		} finally {
			jbpmContext.close();
		}
	}

	public Page<Object[]> getDelegationList(Page page, String userId) throws WorkflowException{
		Connection co = getCurrentConnection();
		// 转义单引号，防止SQL注入
		String safeUserId = userId == null ? null : userId.replace("'", "''");
		StringBuffer sql = new StringBuffer("select distinct ti.ID_,ti.CREATE_,ti.NAME_,ti.PROCINST_,tb.BI_CREATEDATE,at.AT_TPERSON_NAME,")
			.append("tb.AI_BI_NAME,ti.END_,ti.ISSUSPENDED_ from t_wf_info_assign_task at,")
			.append("jbpm_taskinstance ti,t_wf_info_buspdi tb where")
			.append(" at.AT_FPERSON_ID = '").append(safeUserId).append("'")
			.append(" and at.AT_TASK_ID=ti.ID_ ")
			.append(" and ti.PROCINST_=tb.AI_PI_ID");
		// Newest tasks come first.
		sql.append(" order by ti.CREATE_ desc");
		page = SplitPageHelper.returnObjectPage(co, page, sql.toString());
		return page;
	}

	@Transactional(readOnly = false)
	public void assignTasks(String userId, String type, String delegationId) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		try {
			Connection co = getCurrentConnection();
			// 转义单引号并只接受数字形式的委托id，防止SQL注入
			String safeUserId = userId == null ? null : userId.replace("'", "''");
			// A non-numeric delegation id becomes "d.DE_ID = null", which matches no row, so
			// nothing is reassigned.
			String safeDelegationId = delegationId != null && delegationId.matches("-?\\d+") ? delegationId : "null";
			StringBuffer sql = new StringBuffer("select distinct ti.ID_ as ti_id,p.ID_ as p_id, pd.NAME_ ")
							.append("from jbpm_pooledactor p,")
							.append("jbpm_taskactorpool tp,jbpm_taskinstance ti,jbpm_processinstance pi,")
							.append("jbpm_processdefinition pd where ")
							.append(" p.ACTORID_='").append(safeUserId).append("' and p.ID_=tp.POOLEDACTOR_ and tp.TASKINSTANCE_=ti.ID_ ")
							.append(" and ti.ISOPEN_=1 and ti.PROCINST_ = pi.ID_ ")
							.append(" and pi.PROCESSDEFINITION_ = pd.ID_ and pd.NAME_ in (")
							.append(" select dd.DD_PRO_NAME from t_wf_info_deledetail dd, t_wf_info_delegation d where ")
							.append(" dd.DD_DELE_ID = d.DE_ID and d.DE_ID = ").append(safeDelegationId).append(")");
			if("todo".equals(type)){
				sql.append(" and ti.ISRECEIVE_ is null");
			} else if("draft".equals(type)) {
			} else if("all".equals(type)){

			}
			sql.append(" order by ti.ID_ desc");

			List<Object[]> resultSet = SplitPageHelper.returnObjectList(co, sql.toString());
			String toUser = null;
			for (int i = 0; i < resultSet.size(); i++) {
				Object[] result = (Object[]) resultSet.get(i);
				// This cast requires the driver to return the id column as BigDecimal.
				long tid = ((BigDecimal) result[0]).longValue();
				String pdName = (String) result[2];
				String[] assignInfo = getDelegationIdAndOriUser(new Long(tid), userId, "assigned");
				toUser = getTaskDelegationUser(new Long(tid), userId, assignInfo[1], pdName, jbpmContext);
				TaskInstance ti = (TaskInstance) jbpmContext.getTaskInstance(tid);
				// 修改ISRECEIVE为null
				ti.setActorId(null);
				ti.setIsReceive(null);
				Iterator it = ti.getPooledActors().iterator();
				while (it.hasNext()) {
					PooledActor pa = (PooledActor) it.next();
					// Only the first pooled actor equal to userId is switched.
					if (userId.equals(pa.getActorId())) {
						pa.setActorId(toUser);
						break;
					}
				}
				it = null;
				jbpmContext.getSession().save(ti);
			}
		} finally {
			jbpmContext.close();
		}
	}

}
