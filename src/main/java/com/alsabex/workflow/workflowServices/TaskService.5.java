package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.bo.TwfInfoDataBackup;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.util.SplitPageHelper;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods run in read-only transactions unless they declare readOnly = false.
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	private IProcessDefinitionService processDefinitionService;

	/**
	 * description:取回任务实例
	 * 
	 * @param taskInstanceId
	 *            任务实例Id
	 * @return：String
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public String fetchTask(String taskInstanceId) throws WorkflowException {

		//获取JBPM上下文
		JbpmContext jbpmContext = getJbpmContext();
		// Returns "0" if the process has ended, "1" if the task was already fetched, "2" once
		// backup data is restored, and null when no backup row exists. In the null case the
		// subprocess and child-token cleanup below has still been done.
		try {
			//获取当前用户信息
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();
			//取回理由
			String cancelTaskReason = userInfo.getUserName()
                    + "对流程进行了取回操作，该任务已经被取消。";

			//获取要取回的任务实例
			TaskInstance currentTaskInstance = jbpmContext
					.getTaskInstance(new Long(taskInstanceId));
			//如果流程结束，返回0
			if(currentTaskInstance.getProcessInstance().hasEnded()){
				return "0";
			}
			//如果取回的任务已经被取回，返回1
			if("0".equals(currentTaskInstance.getIsSetActors())){
				return "1";
			}
			
			// The task id is wrapped in commas on both sides, so a fetchTasks value of ",12,45,"
			// matches task 12 but ",123," does not. Only tasks that have not ended are picked up.
			StringBuffer fetchTaskHql = new StringBuffer(
					"from org.jbpm.taskmgmt.exe.TaskInstance ti where").append(
					" ti.fetchTasks like '%,").append(
					currentTaskInstance.getId()).append(",%' and ti.end is null");
			List fetchTaskList = jbpmContext.getSession().createQuery(
					fetchTaskHql.toString()).list();
			if (!fetchTaskList.isEmpty()) {
				// Both queries start with a clause that matches nothing, so each subprocess id can
				// be added with " or"; if no id is added, they match no rows.
				StringBuffer sb = new StringBuffer("from TwfBaseSubprocess t where 1!=1");
				StringBuffer sb1 = new StringBuffer("from TwfInfoBuspdi t where 1!=1");
				ProcessInstance pi = null;
				//将子流程任务置为取消
				for (int k = 0; k < fetchTaskList.size(); k++) {
					TaskInstance task = (TaskInstance) fetchTaskList.get(k);
					if (task != null) {
						//同一流程实例中的任务直接取消，否则结束其所在的子流程
						if(task.getProcessInstance().getId()==currentTaskInstance.getProcessInstance().getId()){
							task.setIsSetActors("0");
							task.setSignalling(false);
	                        //取消子流程任务
							task.cancel();
		                    //记录任务处理信息
					        addCanceledTaskInfo(jbpmContext, task,
		    	                    cancelTaskReason);
						}else{
							pi =task.getProcessInstance();
							if(!pi.hasEnded()){
								sb.append(" or t.subProcessId = "+pi.getId());
								sb1.append(" or t.aiPiId = "+pi.getId());
								//结束 子流程
								Collection tasks = task.getProcessInstance().getTaskMgmtInstance().getTaskInstances();
								if(!tasks.isEmpty()){
									Iterator j = tasks.iterator();
									while(j.hasNext()){
										//去掉任务的责任人，使该任务显示为已取回
										TaskInstance ti = (TaskInstance)j.next();
										ti.setIsSetActors("0");
										ti.setSignalling(false);
										ti.cancel();
										addCanceledTaskInfo(jbpmContext, ti,
								    	                    cancelTaskReason);
									}
								}
								//取消标记
								pi.getContextInstance().setVariable("com.alsabex.subIsCancel", "1");
								pi.end();
								//删除子流程业务数据
								Long supProcessId = pi.getId();
								deleteBusinessData(supProcessId.toString(),null,null);
								//记录日志
								String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
								String parentPiId = String.valueOf(currentTaskInstance.getProcessInstance().getId());
								addProcessLog(new Long(0), new Long(pi.getId()),
										businessName, "", userInfo.getUserId(),
										userInfo.getUserName(), "","流程["+businessName+"]由["+userInfo.getUserName()+"]结束",
										"null".equals(parentPiId) ? 
												new Long(pi.getId()) : new Long(
												parentPiId), "1");
							}
						}
					}
				}
				// Link rows are deleted only when at least one subprocess was ended above.
				// TwfInfoBuspdi rows are removed before TwfBaseSubprocess rows.
				if(!sb.toString().endsWith("1!=1")){
					List delList = getServiceDAO().find(sb1.toString(),new Object[]{});
					for(int k=0;k<delList.size();k++){
						getServiceDAO().deleteObject(delList.get(k));
					}
					delList = getServiceDAO().find(sb.toString(),new Object[]{});
					for(int k=0;k<delList.size();k++){
						getServiceDAO().deleteObject(delList.get(k));
					}
				}
			}

			// Child tokens of the task's token are ended depth-first and detached from parent,
			// process instance and node. This leaves the token itself to be restored from the
			// backup below.
			Token token = currentTaskInstance.getToken();
			if(token.getChildren()!=null){
				Map map = token.getChildren();
				Iterator it = map.keySet().iterator();
				while(it.hasNext()){
					Object o = it.next();
					Token t = (Token)map.get(o);
					loopDelToken(t,jbpmContext);
					t.setParent(null);
					t.setProcessInstance(null);
					t.setNode(null);
				}
			}
			
			//根据任务实例取回前执行的备份信息
			StringBuffer backupInfoHql = new StringBuffer(
			"");
			// Newest backup row first.
			backupInfoHql.append("from TwfInfoDataBackup t where t.dbTaskinstance = ? order by t.dbId desc");
			List backupList = getServiceDAO().find(backupInfoHql.toString(),
					new Object[] { new Long(taskInstanceId) });
			if (!backupList.isEmpty()) {
				for (int j = 0; j < backupList.size(); j++) {
					TwfInfoDataBackup backup = (TwfInfoDataBackup) backupList
							.get(j);
					//判断数据的类型，是Token还是TaskInstance
					//If Token then 还原Token相关信息
					if ("1".equals(backup.getDbClass())) {
						// Class "1" rows restore a token and class "0" rows restore the current
						// task instance; other values are skipped.
						Token tokenh = jbpmContext.getToken(backup.getDbTkId());
						tokenh.setAbleToReactivateParent(backup
								.getDbTkIsableparent().equals(new Long(1)));
						//设置token存活状态
						if (backup.getDbTkEnd() == null) {
							// A token is restarted only when its backup had no end date.
							tokenh.reStartToken();
						}
						//判断token是否挂起
						if (backup.getDbTkIssuspended().equals(new Long(1))) {
							tokenh.suspend();
						} else {
							tokenh.resume();
						}
						
						tokenh.setNode((org.jbpm.graph.def.Node)jbpmContext.getSession().get(
								org.jbpm.graph.def.Node.class,backup.getDbTkNode()));
						tokenh.setNodeEnter(backup.getDbTkNodeenter());
					}
					//还原TaskInstance时，复原其管理权限和所有者
					else if ("0".equals(backup.getDbClass())) {

						//还原任务办理人
         				currentTaskInstance.setActorId(backup.getDbTiActorid());
						//还原任务实例创建,到期,结束时间及阻塞标记
						currentTaskInstance.setCreate(backup.getDbTiCreate());
						currentTaskInstance.setDueDate(backup.getDbTiDuedate());
						currentTaskInstance.setEnd(backup.getDbTiEnd());
						currentTaskInstance.setBlocking(backup
								.getDbTiIsblocking().equals(new Long(1)));
						// The form id comes from the node setting: "0" uses the node's own form,
						// "1" uses the process main form, and any other value keeps the current
						// form id.
						TwfBaseNodesetting nodeSetting = processDefinitionService.getNodesettingByNodeId(String.valueOf(currentTaskInstance.getTask().getTaskNode().getId()));
						//根据节点设置还原表单Id
						if("0".equals(nodeSetting.getNsIsMainform())){
							currentTaskInstance.setFormId(String.valueOf(nodeSetting.getNsNodeFormId()));								
						}else if("1".equals(nodeSetting.getNsIsMainform())){
							currentTaskInstance.setFormId(currentTaskInstance.getProcessInstance().getMainFormId());
						}
						
						//取消标记
						if (backup.getDbTiIscancelled().equals(new Long(1))) {
							currentTaskInstance.setCancelled(true);
						} else {
							currentTaskInstance.setCancelled(false);
						}
						
						//打开状态
						if (backup.getDbTiIsopen().equals(new Long(1))) {
							currentTaskInstance.setOpen(true);
						} else {
							currentTaskInstance.setOpen(false);
						}
						//发信息标记
						currentTaskInstance.setSignalling(backup
								.getDbTiIssignalling().equals(new Long(1)));

						//挂起标记
						if (backup.getDbTiIssuspended().equals(new Long(1))) {
							currentTaskInstance.suspend();
						} else {
							currentTaskInstance.resume();
						}
					}
					getServiceDAO().delete(backupList);
				}
				//减少会签任务记录
				if("2".equals(currentTaskInstance.getIsCountSign())){
					// The variable holds a comma list of countersign entries, and the last one is
					// dropped: "11,12,13" becomes "11,12", and a single "11" becomes empty. A
					// missing variable reads as "null", has no comma, and is also set to empty.
					String conTask = String.valueOf(currentTaskInstance.getContextInstance().getVariable("com.alsabex.conSignTasks_"+currentTaskInstance.getTask().getTaskNode().getId()));
					if(conTask.lastIndexOf(",")!=-1){
						conTask = conTask.substring(0,conTask.lastIndexOf(","));
					}else {
						conTask = "";
					}
					currentTaskInstance.getContextInstance().setVariable(
							"com.alsabex.conSignTasks_"+currentTaskInstance.getTask().getTaskNode().getId(), conTask);	
				}
				//向日志中添加相关信息
				String businessName =String.valueOf(currentTaskInstance.getProcessInstance().getContextInstance().getVariable("businessName"));
				// A missing parent id reads as the text "null", and the log then uses this process
				// instance's own id as the parent.
				String parentPiId =String.valueOf(currentTaskInstance.getProcessInstance().getContextInstance().getVariableLocally("com.alsabex.parentProcessID",currentTaskInstance.getProcessInstance().getRootToken()));
				addProcessLog(new Long(0), new Long(currentTaskInstance
						.getProcessInstance().getId()), businessName,
						currentTaskInstance.getName(), userInfo.getUserId(),
						userInfo.getUserName(), "", "任务[" + currentTaskInstance.getName()
								+ "]由[" + userInfo.getUserName() + "]" + "取回","null".equals(parentPiId) ? new Long(currentTaskInstance.getProcessInstance().getId()) : 
											new Long(parentPiId),"1");
				return "2";
			}
			return null;
		} finally {
			// Closed on every return path, including the early "0" and "1" results.
			jbpmContext.close();
		}
	}
	/**
	 * 功能:递归删除Token标记
	 * @param t
	 * @param jbpmContext
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	private void loopDelToken(Token t,JbpmContext jbpmContext)throws WorkflowException{
		//判断该Token对象是否含有子Token，若有递归删除子Token
		if(t.getChildren()!=null){
			// Children are ended and detached before their parent ends. A token with no children
			// map returns without being ended, so leaf tokens are only detached by the caller.
			// end(false) skips checking whether the parent can now terminate.
			Map map = t.getChildren();
			Iterator it = map.keySet().iterator();
			while(it.hasNext()){
				Object obj = it.next();
				Token tk = (Token)map.get(obj);
				loopDelToken(tk,jbpmContext);
				tk.setParent(null);
				tk.setProcessInstance(null);
				tk.setNode(null);
			}
			t.end(false);
		}else{
			return;
		}
	}
	/**
	 * 功能：删除任务的委托记录，并返回任务应归属的用户
	 */
	@Transactional(readOnly = false)
	private String deleteTaskAssignRecord(String id,String taskId,String actorId,String type)throws WorkflowException{
		// Records are chosen by type. "assigned" takes ids above id and "assign" takes ids from id
		// upward, both limited to records whose original person is actorId or whose assign type is
		// '1'. "receive" takes records whose original person is not actorId, and "reassign" takes
		// ids from id upward. All come newest first.
		JbpmContext jbpmContext = getJbpmContext();
		String returnUser = null;
		try{
			//数据还原或取回
			TaskInstance ti = jbpmContext.getTaskInstance(
					Long.parseLong(taskId));
			TwfInfoAssignTask t = null;
			StringBuffer buffer = 
				new StringBuffer("from TwfInfoAssignTask t where t.atTaskId=? and ");
			List<Object> params = new ArrayList<Object>();
			params.add(new Long(taskId));
			if("assigned".equals(type)){
				buffer.append("t.atId>?").append(" and (t.atOpersonId=?").append(" or t.atAssignType = '1')")
					.append(" order by t.atId desc");
				params.add(id == null ? null : Long.valueOf(id));
				params.add(String.valueOf(actorId));
			}else if("assign".equals(type)){
				buffer.append("t.atId>=?").append(" and (t.atOpersonId=?")
					.append(" or t.atAssignType = '1') order by t.atId desc");
				params.add(id == null ? null : Long.valueOf(id));
				params.add(String.valueOf(actorId));
			}else if("receive".equals(type)){
				buffer.append("t.atOpersonId!=?")
				.append(" order by t.atId desc");
				params.add(String.valueOf(actorId));
			}else if("reassign".equals(type)){
				buffer.append("t.atId>=?").append(" order by t.atId desc");
				params.add(id == null ? null : Long.valueOf(id));
			}
			List objList = getServiceDAO().find(buffer.toString(),params.toArray());
			if(objList!=null&&!objList.isEmpty()){
				String businessName = String.valueOf(ti.getProcessInstance().getContextInstance().getVariable("businessName"));
				String parentPiId = String.valueOf(ti.getProcessInstance().getContextInstance().getVariableLocally("com.alsabex.parentProcessID",ti.getProcessInstance().getRootToken()));
				//获得委托信息，确保任务有合法的归属人，添加任务取回日志记录
				for(int i=0;i<objList.size();i++){
					t = (TwfInfoAssignTask)objList.get(0);
					//记录任务处理信息
					addCanceledTaskInfo(jbpmContext, ti, "该任务已被"+t.getAtFpersonName()+"收回。");
					addProcessLog(
							Long.valueOf(taskId), new Long(ti
									.getProcessInstance().getId()), businessName,
							ti.getName(), t.getAtTpersonId(), t.getAtTpersonName(),
							"", "系统根据委托规则，" + "将任务收回至["
									+ t.getAtFpersonName() +"]处", "null".equals(parentPiId) ? 
											new Long(ti.getProcessInstance().getId()) : new Long(parentPiId),
											ti.hasEnded()?"1":"0");
				}
				//处理任务实例的actorId，不论取回类型为Fetch还是ReAssign，都要去掉其actorId
				ti.setActorId(null);
				// The returned owner comes from the first, newest record. With no records, actorId
				// is returned unchanged.
				returnUser = t.getAtTpersonId().toString();
				t = null;
			}else{
				//某种原因无可取回记录，表明该任务可由当前用户进行操作
				returnUser = actorId;
			}
			// Every matched record is deleted, whichever owner was returned.
			for(int k=0;k<objList.size();k++){
				getServiceDAO().deleteObject(objList.get(k));
			}
			//还原任务实例原有标记,收回委托,移交但未处理的不能收回,其转审还原
			if(!objList.isEmpty()&&"1".equals(ti.getIsReassign())){
				// Applies only when records were removed from a task marked reassigned. The
				// remaining type '1' records keep the reassign mark, and needReturn is set to "1"
				// if any of them has atAssignNeedReturn "1". With none left, both marks are
				// cleared.
				buffer = new StringBuffer("select t.atAssignNeedReturn from TwfInfoAssignTask t where t.atAssignType = '1' and t.atTaskId = ").append(taskId);
				List assignList = getServiceDAO().find(buffer.toString(), new Object[]{});
				if(!assignList.isEmpty()){
					ti.setIsReassign("1");
					for(int k=0;k<assignList.size();k++){
						if("1".equals(assignList.get(k))){
							ti.setNeedReturn("1");
							break;
						}
					}
				}else{
					ti.setIsReassign(null);
					ti.setNeedReturn(null);
				}
				assignList = null;
			}
			objList = null;
		}finally{
			jbpmContext.close();
		}
		return returnUser;
	}
	/**
	 * 功能：获取被取回的任务
	 * 
	 * @param page
	 *            分页参数
	 * @param userId
	 *            该用户取回的流程
	 * @return 被取回的流程信息
	 * @throws WorkflowException
	 */
	public Page getCancelTasks(Page page, String userId)
			throws WorkflowException {

		// Single quotes in userId are doubled so it stays one SQL string literal; a null userId
		// becomes the text "null". Each row carries the businessName variable of the task's
		// process instance.
		Connection co = getCurrentConnection();
		StringBuffer sql = new StringBuffer(
				"select ti.ID_,ti.NAME_,vi.STRINGVALUE_,ct.T_CT_DES")
				.append(" from jbpm_variableinstance vi,jbpm_taskinstance ti,t_wf_info_canceltask ct where")
				.append(" ct.T_CT_TASKACTORID ='").append(String.valueOf(userId).replace("'", "''")).append(
						"' and ti.ID_= ct.T_CT_TASKID").append(
						" and ti.PROCINST_= vi.PROCESSINSTANCE_ ").append(
						" and vi.NAME_ = '").append("businessName").append(
						"'");
		sql.append(" order by ti.ID_ desc");

		page = SplitPageHelper.returnObjectPage(co, page, sql.toString());

		return page;
	}
	
	/**
	 * 功能：根据任务实例，提示任务的办理人进行办理
	 * @param taskInstanceId
	 * @param noticeTitle
	 * @param noticeMethod
	 * @param handlerMes
	 */
	@Transactional(readOnly = false)
	public void urgencyTaskInstanceByPerson(String taskInstanceId, String noticeTitle, List<String> noticeMethod, String handlerMes)throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// Only the task's handlers are notified, with no timer data. A null or empty title
			// becomes "<businessName>:催办提示".
			TaskInstance ti = jbpmContext.getTaskInstance(Long.valueOf(taskInstanceId));
			String  businessName = String.valueOf(ti.getProcessInstance().getContextInstance().getVariable("businessName"));
			//标题不存在，默认使用流程实例的名称:催办提示
			if(noticeTitle == null || "".equals(noticeTitle))
				noticeTitle = businessName+":"+"催办提示";

			//催办通知对象中加入办理人
			List<String> noticeGroup = new ArrayList<String>(0);
			noticeGroup.add("handler");

			//创建流程实例Bean
			ProcessInstanceBean processInstanceBean = new ProcessInstanceBean();

			processInstanceBean.setProcessInstanceId(ti.getProcessInstance().getId());
			processInstanceBean.setProcessName(ti.getProcessInstance().getProcessDefinition().getName());
			processInstanceBean.setBusinessName(businessName);
			//执行催办
			urgencyTaskInstanceByTimer("person",processInstanceBean,ti,noticeGroup,noticeMethod,null);
		} finally {
			jbpmContext.close();
		}
	}
	/**
	 * 功能：根据通知群组收集相关人员并发送催办消息
	 * @param sendFlag            发送标记
	 * @param processInstanceBean 流程实例信息
	 * @param ti                  任务实例
	 * @param noticeGroup         接收消息人员群组
	 * @param noticeMethod        消息发送方式
	 * @param dueTimerBean        定时信息
	 */
	@Transactional(readOnly = false)
	public void urgencyTaskInstanceByTimer(String sendFlag,ProcessInstanceBean processInstanceBean, TaskInstance ti, List<String> noticeGroup, List<String> noticeMethod,DueTimerBean dueTimerBean)throws WorkflowException  {
		// Each group is filled only when named in noticeGroup: "owner" by process definition name,
		// "startor" from the processStarter variable, and "handler" from the task's handlers as a
		// single task entry.
		List<String> processOwner = null;
		List<String> processStartor = null;
		List<String> processHandler = null;

		//获取相关人员信息
		if(noticeGroup.contains("owner")){
			processOwner = getProcessOwners(ti.getProcessInstance().getProcessDefinition().getName());
			processInstanceBean.setProcessOwnerIdLst(processOwner);
		}

		if(noticeGroup.contains("startor")){
			//处理开始人人员
			processStartor = new ArrayList<String>();
			processStartor.add(String.valueOf(ti.getProcessInstance().getContextInstance().getVariable("processStarter")));
			processInstanceBean.setProcessStartorIdLst(processStartor);
		}

		//处理任务办理人
		if(noticeGroup.contains("handler")){

			//获取处理人信息
			processHandler = getTaskHandlers(ti);

			//任务实例Bean
			TaskInstanceBean taskInstanceBean = new TaskInstanceBean();
			taskInstanceBean.setTaskId(ti.getId());
			taskInstanceBean.setTaskName(ti.getName());
			taskInstanceBean.setActorIdLst(processHandler);

			List<TaskInstanceBean> taskInstanceLst = new ArrayList<TaskInstanceBean>(0);
			taskInstanceLst.add(taskInstanceBean);

			processInstanceBean.setTaskLst(taskInstanceLst);
		}

		urgencyUsers(sendFlag,processInstanceBean, noticeGroup, noticeMethod, "1",dueTimerBean);
	}
	@Transactional(readOnly = false)
	public void setActiveTaskTimerSet(String taskContent,
			String timerContent, String processInstanceId, String activityId)
			throws WorkflowException {
		JbpmContext jc = getJbpmContext();
		try{
			ProcessInstance pi = jc.getProcessInstance(Long.parseLong(processInstanceId));
			setActiveTaskTimerSet(taskContent, timerContent, pi, activityId);
		}finally{
			jc.close();
		}
	}
	@Transactional(readOnly = false)
	public void setActiveTaskTimerSet(String taskContent,
			String timerContent, ProcessInstance pi, String activityId)
			throws WorkflowException {
		
		// Overwrites any earlier setting. The values are joined with one comma, so "a" and "b" are
		// stored as "a,b", and a null part becomes "null".
		pi.getContextInstance().setVariable("com.alsabex.taskTimerSet", taskContent+","+timerContent);
		
	}
	
	/**
	 * @param taskId
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public String getWordPrivilByTaskId(String taskId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			TaskInstance taskInstance = jbpmContext.getTaskInstance(Long
					.parseLong(taskId));
			if (taskInstance == null) {
				throw new WorkflowException("改任务实例不存在!");
			}
			String hql = "select t.nsTaskWordPrivil from TwfBaseNodesetting t where t.nsNodeId = ?";
			// The Object cast selects String.valueOf(Object), so a missing setting yields the text
			// "null" instead of going to the char[] overload.
			return String.valueOf((Object)getServiceDAO().findUnique(hql, new Object[]{Long.valueOf(taskInstance
					.getTask().getTaskNode().getId())}));
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 功能：根据任务实例ID，获得对应的表单ID和业务ID
	 * @param taskInstanceId
	 * @return List<Object[]> 每个元素为{表单ID, 业务ID}
	 */
	public List<Object[]> getFormIdAndBusinessIdByTaskInstanceId(String taskInstanceId)throws WorkflowException{
		JbpmContext jc = getJbpmContext();
		if(taskInstanceId==null || "".equals(taskInstanceId)){
			return null;
		}
		try{
			//节点配置内容信息
			String processNodeInfo = getProcessNodeSettingInfo(taskInstanceId);
			if(processNodeInfo==null||"".equals(processNodeInfo)){
				return null;
			}
			//拆分成数组
			String[] nodeInfos = processNodeInfo.split(",");
			//返回列表
			List<Object[]> returnLst = new ArrayList<Object[]>(0);
			// Node info is comma separated: field 3 is the form id and field 2 the business id,
			// with "0" meaning none. For "x,y,0,5" the result is {"5", null}. Fewer than four
			// fields throws ArrayIndexOutOfBoundsException.
			returnLst.add(new Object[]{nodeInfos[3],nodeInfos[2].equals("0")?null:nodeInfos[2]});
			return returnLst;
		}finally{
			jc.close();
		}
	}
	/**
	 * 功能：查询该流程的第二个任务节点
	 * @param workflowName
	 * @return 文单权限
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public String getSecondNodeWordPrivilByWorkflowName(String workflowName) throws WorkflowException {
		// Uses the latest version of the named definition and only the first transition leaving
		// the start state; other transitions are ignored.
		JbpmContext jbpmContext = getJbpmContext();
		try {
			ProcessDefinition processDefinition = jbpmContext.getGraphSession()
					.findLatestProcessDefinition(workflowName);
			if (processDefinition == null) {
				throw new WorkflowException("该名称的流程定义不存在!");
			}
			//获得开始节点第一条转移指向的节点
			List<Transition> transList = processDefinition
					.getStartState().getLeavingTransitions();
			if (transList == null || transList.size() == 0) {
				throw new WorkflowException("该流程开始节点没有任何转移存在!");
			}
			Transition transition = (Transition) transList.get(0);
			Node secondNode = transition.getTo();

			String hql = "select t.nsTaskWordPrivil from TwfBaseNodesetting t where t.nsNodeId = ?";
			return String.valueOf((Object)getServiceDAO().findUnique(hql,new Object[]{Long.valueOf(secondNode.getId())}));
		} finally {
			jbpmContext.close();
		}
	}
}
