package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.bo.TwfInfoBuspdi;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.BusinessForm;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.util.SplitPageHelper;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.LockMode;
import org.jbpm.JbpmContext;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 本类完成对任务进行管理的部分常用服务.
 * 
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {
	private IProcessInstanceService processInstanceService;// ProcessInstance服务类
	private IProcessDefinitionService processDefinitionService;

	/**
	 * 取消用户任务
	 * 
	 * @param userId
	 * @param doingtype
	 * @param endtype
	 * @param delegationId
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void cancelAssignTasks(String userId, String doingtype,
			String endtype, String delegationId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// 获取所有委托的任务
			Connection co = getCurrentConnection();
			StringBuffer sql = new StringBuffer(
					"select distinct at.AT_TASK_ID,at.AT_ID,at.AT_OPERSON_ID ")
					.append(
							"from T_WF_INFO_ASSIGN_TASK at,jbpm_taskinstance ti,jbpm_processinstance pi,")
					.append("jbpm_processdefinition pd where").append(
							" at.AT_FPERSON_ID=?")
					.append(
							" and ti.ID_=at.AT_TASK_ID and ti.PROCINST_ = pi.ID_ ")
					.append(
							" and pi.PROCESSDEFINITION_ = pd.ID_ and pd.NAME_ in (")
					.append(
							" select dd.DD_PRO_NAME from t_wf_info_deledetail dd, t_wf_info_delegation d where ")
					.append(" dd.DD_DELE_ID = d.DE_ID and d.DE_ID = ?").append(
							")");

			// The two filters combine: both set keeps only unreceived tasks, "noend" alone keeps
			// only open tasks, "nodoing" alone keeps closed or unreceived tasks, and neither keeps
			// every delegated task.
			if ("noend".equals(endtype) && "nodoing".equals(doingtype)) {
				sql.append(" and ti.ISRECEIVE_ is null");
			} else if ("noend".equals(endtype)) {
				sql.append(" and ti.ISOPEN_=1 ");
			} else if ("nodoing".equals(doingtype)) {
				sql.append(" and (ti.ISOPEN_=0 or ti.ISRECEIVE_ is null)");
			}
			sql.append(" order by at.AT_ID desc");
			// The parameter order must match the placeholders: the delegating user first, then the
			// delegation id. Newest assignment records come first.
			List resultSet = queryObjectList(co, sql.toString(),
					new Object[] { userId, delegationId }); // 执行查询
			String finalUser = null;
			for (int i = 0; i < resultSet.size(); i++) {
				Object[] result = (Object[]) resultSet.get(i);
				// These numeric columns are cast to BigDecimal, so the driver must return that
				// type for them or the cast fails.
				long tid = ((BigDecimal) result[0]).longValue();
				String atId = ((BigDecimal) result[1]).toString();
				String atOpersonId = (String) result[2];
				// 删除该任务的委托记录
				finalUser = deleteTaskAssignRecord(atId, String.valueOf(tid),
						atOpersonId, "assign");
				TaskInstance ti = jbpmContext.getTaskInstance(tid);
				// 如果任务办理人中存在该被委托人，则替换为委托人
				Iterator it = ti.getPooledActors().iterator();
				while (it.hasNext()) {
					PooledActor pa = (PooledActor) it.next();
					// Only the first pooled actor matching the returned user is swapped back to
					// the delegator, because the loop stops there.
					if (finalUser.equals(pa.getActorId())) {
						pa.setActorId(userId);
						break;
					}
				}
				it = null;
				// 已办任务则用委托人信息覆盖审批信息，并且该任务办理人为该委托人
				if (ti.hasEnded()) {
					ti.setActorId(userId);
					String processinstanceId = processInstanceService
							.getProcessInstanceIdByTiId(String.valueOf(tid));// 查询流程实例ID
					String userName = getUupInterface().getUsernameById(userId); // 获取用户名
					StringBuffer sql1 = new StringBuffer("");
					sql1.append("update t_wf_info_approveinfo t").append(
							" set t.AI_ACTOR = ?")
							.append(" ,t.AI_ACTOR_ID = ?")
							.append(" where t.AI_TASK_ID = ?")
							.append(" and t.AI_PI_ID = ?");
					PreparedStatement stat = co.prepareStatement(
							sql1.toString(),
							ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_UPDATABLE);
					stat.setString(1, String.valueOf(userName));
					stat.setString(2, String.valueOf(userId));
					stat.setLong(3, tid);
					stat.setString(4, processinstanceId);

					stat.executeUpdate();
				} else { // 未办任务则清空该任务办理人并且不签收
					ti.setActorId(null);
					ti.setIsReceive(null);
				}
				jbpmContext.getSession().save(ti);
			}
		} catch (SQLException ex) {
			throw new WorkflowException(ex.getMessage());
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 个人签收待办任务 1.获取任务委托记录 2.如果存在多条任务委托记录以最后一次委托为主，如果没有委托记录则代办人不变 3.更新待办任务状态及获取办理人
	 * 
	 * @param userId
	 * @param taskId
	 * @param flag
	 */
	@Transactional(readOnly = false)
	public void receiveTask(String userId, String taskId, String flag)
			throws WorkflowException {

		JbpmContext jbpmContext = getJbpmContext();
		try {
			TaskInstance ti = jbpmContext.getTaskInstance(new Long(taskId));
			// FORCE makes Hibernate raise the version even without changes, so two users receiving
			// the same task at once conflict at commit instead of both succeeding.
			jbpmContext.getSession().lock(ti, LockMode.FORCE);
			// A null or empty flag means the task has not been received. Any other value skips
			// straight to suspending the other countersign tasks.
			if (ti.getIsReceive() == null || "".equals(ti.getIsReceive())) { // 未签收则进行签收
				String[] returnValue = getDelegationIdAndOriUser(new Long(
						taskId), userId, "assigned");
				deleteTaskAssignRecord("", taskId, returnValue[1], "receive");
				ti.setIsReceive("1");
				// The pool is cut to the receiver alone, so other candidates no longer hold the
				// task.
				ti.setPooledActors(new String[] { userId });
				ti.setActorId(userId);
				UserInfo userInfo = getUupInterface().getCurrentUserInfo();// 当前登录用户信息
				String businessName = String.valueOf(ti
						.getProcessInstance().getContextInstance()
						.getVariable("businessName"));
				// 父流程实例ID
				String parentPiId = String.valueOf(ti.getProcessInstance()
						.getContextInstance().getVariableLocally(
								"com.alsabex.parentProcessID",
								ti.getProcessInstance().getRootToken()));
				// 流程日志
				addProcessLog(
						new Long(taskId),
						new Long(ti.getProcessInstance().getId()),
						businessName,
						ti.getName(),
						userInfo.getUserId(),
						userInfo.getUserName(),
						"",
						"任务由[" + userInfo.getUserName() + "]签收处理",
						"null".equals(parentPiId) ? new Long(ti
								.getProcessInstance().getId()) : new Long(
								parentPiId), "0");
				// 会签且文档编辑状态时挂起其他会签任务
				if ("1".equals(ti.getIsCountSign())
						&& "1".equals(ti.getIsDocEdit()) && "0".equals(flag)) {
					// The variable holds comma-separated task ids keyed by task node id. For
					// example, "101,102," splits into 101 and 102, and the current task itself is
					// skipped.
					String conTasks = String.valueOf(ti
							.getContextInstance().getVariable(
									"com.alsabex.conSignTasks_"
											+ ti.getTask().getTaskNode()
													.getId()));
					String tasks[] = conTasks.split(",");
					for (int i = 0; i < tasks.length; i++) {
						if (!"".equals(tasks[i])) {
							if (!String.valueOf(ti.getId()).equals(tasks[i])) {
								TaskInstance elseTi = jbpmContext
										.getTaskInstance(Long
												.parseLong(tasks[i]));
								if (!elseTi.hasEnded()) {
									elseTi.suspend();
								}
							}
						}
					}
				}
				// 将关联任务的isSetActors置为0
				String fetchTask = ti.getFetchTasks();
				if (fetchTask != null && !"".equals(fetchTask)) {
					StringTokenizer st = new StringTokenizer(fetchTask, ",");
					while (st.hasMoreTokens()) {
						String fetchTasks = st.nextToken();
						// Empty tokens and the literal text "null" are skipped so that only real
						// task ids are parsed.
						if (!"".equals(fetchTasks)
								&& !"null".equals(fetchTasks)) {
							TaskInstance fetchTi = jbpmContext
									.getTaskInstance(new Long(fetchTasks));
							if (!"0".equals(fetchTi.getIsSetActors())) {
								fetchTi.setIsSetActors("0");
							}
						}
					}
				}
				// 设置流程实例业务数据中当前环节信息
				TwfInfoBuspdi tb = (TwfInfoBuspdi) getServiceDAO().find(
						new StringBuffer("from TwfInfoBuspdi tb where tb.aiPiId = ?")
								.toString(),
						new Object[] { new Long(ti.getProcessInstance().getId()) })
						.get(0);
				tb.setBiState(ti.getTask().getTaskNode().getName());
				getServiceDAO().save(tb);
			} else { // 已签收的会签任务挂起其他会签任务
				if ("1".equals(ti.getIsCountSign())
						&& "1".equals(ti.getIsDocEdit())) {
					String conTasks = String.valueOf(ti
							.getContextInstance().getVariable(
									"com.alsabex.conSignTasks_"
											+ ti.getTask().getTaskNode()
													.getId()));
					String tasks[] = conTasks.split(",");
					if (tasks.length > 1) {
						for (int i = 0; i < tasks.length; i++) {
							if (!"".equals(tasks[i])) {
								if (!String.valueOf(ti.getId()).equals(tasks[i])) {
									TaskInstance elseTi = jbpmContext
											.getTaskInstance(Long
													.parseLong(tasks[i]));
									if (!elseTi.hasEnded()) {
										elseTi.suspend();
									}
								}
							}
						}
					}
				}
			}
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 表单处理
	 * 
	 * @param taskId
	 * @param transitionNames
	 * @param newForm
	 * @param formId
	 * @param businessId
	 * @param handleIssue
	 * @param userId
	 */
	@Transactional(readOnly = false)
	public void handleProcess(String taskId, String transitionNames,
			String newForm, long formId, String businessId, String handleIssue,
			String userId) throws WorkflowException {
		BusinessForm form = new BusinessForm();
		form.setTaskId(taskId); // 工作流任务ID
		form.setTransitionto(transitionNames); // 移转线名称
		form.setNewForm(newForm);
		form.setFormId(formId); // 表单ID
		form.setBusinessId(businessId); // 业务实例ID
		form.setHandleassue(handleIssue); // 处理意见
		// The form is saved before the suspended countersign tasks are resumed.
		saveProcessHandleInfo(form, userId);
		// 恢复悬挂的会签任务
		resumeConSignTask(form.getTaskId());
	}

	/**
	 * 恢复悬挂的任务
	 * 
	 * @param taskId
	 */
	@Transactional(readOnly = false)
	public void resumeConSignTask(String taskId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			TaskInstance ti = jbpmContext.getTaskInstance(Long
					.valueOf(taskId));
			if ("1".equals(ti.getIsCountSign())
					&& "1".equals(ti.getIsDocEdit())) {
				// This reads the same per-node variable that receiveTask uses to suspend. Here
				// every other unended task in it is resumed.
				String conTasks = String.valueOf(ti.getProcessInstance()
						.getContextInstance().getVariable(
								"com.alsabex.conSignTasks_"
										+ ti.getTask().getTaskNode()
												.getId()));
				String tasks[] = conTasks.split(",");
				if (tasks.length > 1) {
					for (int i = 0; i < tasks.length; i++) {
						if (!"".equals(tasks[i])) {
							if (!String.valueOf(ti.getId()).equals(tasks[i])) {
								TaskInstance elseTi = jbpmContext
										.getTaskInstance(Long
												.parseLong(tasks[i]));
								if (!elseTi.hasEnded()) {
									elseTi.resume();
								}
							}
						}
					}
				}
			}
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 重新指派处理
	 * 
	 * @param taskId
	 * @param reAssignActor
	 * @param needreturn
	 * @param userId
	 */
	@Transactional(readOnly = false)
	public void handleReAssignTask(String taskId, String reAssignActor,
			String needreturn, String userId) throws WorkflowException {
		// Reassignment runs before the resume, so the countersign tasks wake up only after the new
		// actor is set.
		reAssignTask(taskId, reAssignActor, userId, needreturn);
		// 恢复悬挂的任务
		resumeConSignTask(taskId);
	}

	/**
	 * 保存表单并返回指派任务
	 * 
	 * @param taskId
	 * @param newForm
	 * @param formId
	 * @param businessId
	 * @param userId
	 */
	@Transactional(readOnly = false)
	public void returnReAssignTask(String taskId, String newForm, long formId,
			String businessId, String userId) throws WorkflowException {
		BusinessForm form = new BusinessForm();
		form.setTaskId(taskId); // 工作流任务ID
		form.setNewForm(newForm);
		form.setFormId(formId); // 表单ID
		form.setBusinessId(businessId); // 业务实例ID
		// The transition name is this fixed value, so the form is saved through the same path as a
		// normal handling.
		form.setTransitionto("仅保存");
		saveProcessHandleInfo(form, userId);

		returnAssignTask(taskId);

		// 恢复悬挂的任务
		resumeConSignTask(taskId);
	}

	/**
	 * 重新指派流程 1.保存指派任务记录 2.更新流程实例的办理人
	 * 
	 * @param taskId
	 * @param reAssignActorId
	 * @param userId
	 * @param needReturn
	 */
	@Transactional(readOnly = false)
	private void reAssignTask(String taskId, String reAssignActorId,
			String userId, String needReturn) {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			TaskInstance ti = jbpmContext.getTaskInstance(Long
					.parseLong(taskId));
			// Clearing the actor and receive flag means the new assignee must receive the task
			// before handling it.
			ti.setIsReassign("1");
			ti.setActorId(null);
			ti.setIsReceive(null);
			TwfInfoAssignTask tat = new TwfInfoAssignTask();
			// The return requirement is recorded both on the task and on the assignment record.
			// returnAssignTask later selects only records carrying it.
			if ("1".equals(needReturn)) {
				ti.setNeedReturn("1");
				tat.setAtAssignNeedReturn("1");
			}
			tat.setAtAssignType("1"); // 重新指派任务
			tat.setAtTaskId(Long.valueOf(taskId)); // 保存任务ID
			tat.setAtFpersonId(userId); // 指派人ID
			tat.setAtFpersonName(getUupInterface().getUsernameById(userId)); // 指派人姓名
			tat.setAtTpersonId(reAssignActorId);
			tat
					.setAtTpersonName(getUupInterface().getUsernameById(
							reAssignActorId));
			getServiceDAO().save(tat);
			UserInfo userInfo = getUupInterface().getCurrentUserInfo();// 当前登录用户信息
			String businessName = String.valueOf(ti
					.getProcessInstance().getContextInstance()
					.getVariable("businessName"));
			// 父流程实例ID
			String parentPiId = String.valueOf(ti.getProcessInstance()
					.getContextInstance().getVariableLocally(
							"com.alsabex.parentProcessID",
							ti.getProcessInstance().getRootToken()));
			addProcessLog(Long.valueOf(taskId), new Long(ti.getProcessInstance()
					.getId()), businessName, ti.getName(), tat
					.getAtFpersonId(), tat.getAtFpersonName(), userInfo
					.getIp(),
					"将任务指派给[" + tat.getAtTpersonName() + "]处理", "null"
							.equals(parentPiId) ? new Long(ti
							.getProcessInstance().getId()) : new Long(
							parentPiId), "0");

			String deleagtionName = null;
			String[] returnvalue = getDelegationIdAndOriUser(Long
					.valueOf(taskId), userId, "assigned");
			if ("0".equals(returnvalue[1])) { // 非委托任务
				deleagtionName = getTaskDelegationUser(Long.valueOf(taskId),
						reAssignActorId, userId, ti.getProcessInstance()
								.getProcessDefinition().getName(),
						jbpmContext);
			} else {
				deleagtionName = getTaskDelegationUser(Long.valueOf(taskId),
						reAssignActorId, userId, ti.getProcessInstance()
								.getProcessDefinition().getName(),
						jbpmContext);
			}
			// The pool is replaced by the single user resolved through any delegation of the
			// target actor.
			ti.setPooledActors(new String[] { deleagtionName });
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 返回重新指派任务 1.删除指派任务信息 2.更新流程实例办理人
	 * 
	 * @param taskId
	 */
	@Transactional(readOnly = false)
	private void returnAssignTask(String taskId) throws WorkflowException {
		// Only reassignment records that require a return are considered. The newest one, with the
		// highest id, decides who gets the task back.
		StringBuffer sql = new StringBuffer(
				"select t.atId, t.atFpersonId, t.atFpersonName from TwfInfoAssignTask t where t.atTaskId=? and t.atAssignType = '1'");
		sql.append(" and t.atAssignNeedReturn = '1' order by t.atId desc");
		List list = getServiceDAO().find(sql.toString(),
				new Object[] { Long.valueOf(taskId) });

		// With no such record the task is left unchanged.
		if (!list.isEmpty()) {
			Object[] result = (Object[]) list.get(0);
			JbpmContext jbpmContext = getJbpmContext();
			try {
				deleteTaskAssignRecord(String.valueOf(result[0]), taskId, "",
						"reassign");
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.parseLong(taskId));
				UserInfo userInfo = getUupInterface().getCurrentUserInfo();// 当前登录用户信息
				String businessName = String.valueOf(ti
						.getProcessInstance().getContextInstance()
						.getVariable("businessName"));
				// 父流程实例ID
				String parentPiId = String.valueOf(ti.getProcessInstance()
						.getContextInstance().getVariableLocally(
								"com.alsabex.parentProcessID",
								ti.getProcessInstance().getRootToken()));
				addProcessLog(new Long(taskId), new Long(ti.getProcessInstance()
						.getId()), businessName, ti.getName(), userInfo
						.getUserId(), userInfo.getUserName(), "",
						"任务处理完毕并返回给[" + result[2] + "]处理",
						"null".equals(parentPiId) ? new Long(ti
								.getProcessInstance().getId()) : new Long(
								parentPiId), "0");
				// The task goes back to the user who reassigned it, both as sole pooled actor and
				// as actor.
				ti.setPooledActors(new String[] { String.valueOf(result[1]) });
				ti.setActorId(String.valueOf(result[1]));
			} finally {
				jbpmContext.close();
			}
		}

	}

	/**
	 * 获取某节点已经办理状态的办理记录
	 * 
	 * @param processinstanceId
	 * @param nodeId
	 * @return StartTime,EndTime,ApproveInfo.ApproveActor, ApproveInfo.Content,
	 *         ApproveInfo.Date,IS-Timeout,ApproveInfo.Id,ApproveInfo.Digital
	 * @throws WorkflowException
	 */
	public List getHandleRecordByNode(String processinstanceId, String nodeId)
			throws WorkflowException {
		Connection co = getCurrentConnection();
		StringBuffer sql = new StringBuffer("");
		// The parameter order is node id, then process instance id, matching the placeholders.
		// Rows come in approval record order.
		sql
				.append(
						"select ti.START_,ti.END_,t.AI_ACTOR,t.AI_CONTENT,t.AI_DATE, ti.IS_TIMEOUT, t.AI_ID, t.AI_DIGITAL")
				.append(
						" from t_wf_info_approveinfo t,jbpm_taskinstance ti,jbpm_task ta").append(
						" where ti.TASK_=ta.ID_ and ta.TASKNODE_=?").append(
						" and t.AI_TASK_ID=ti.ID_ ").append(
						" and t.AI_PI_ID=?").append(
						" order by t.AI_ID asc");
		try {
			List recordList = queryObjectList(co, sql.toString(),
					new Object[] { nodeId, processinstanceId });
			return recordList;
		} catch (SQLException ex) {
			throw new WorkflowException(ex.getMessage());
		}
	}

	/**
	 * Each row is an Object array with every selected column in query order. Parameters bind from
	 * index 1. An empty result gives an empty list, and both the statement and the result set are
	 * closed on every path.
	 */
	private List queryObjectList(Connection co, String sql, Object[] params)
			throws SQLException {
		PreparedStatement ps = co.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				List list = new ArrayList();
				while (rs.next()) {
					Object[] row = new Object[cols];
					for (int j = 0; j < cols; j++) {
						row[j] = rs.getObject(j + 1);
					}
					list.add(row);
				}
				return list;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * 获取某节点当前办理状态的办理记录
	 * 
	 * @param processinstanceId
	 * @param nodeId
	 * @return StartTime, ActorNames, isReceive, is-Timeout, ActorsId, TaskId
	 * @throws WorkflowException
	 */
	public List getCurrentHandleByNode(String processinstanceId, String nodeId)
			throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// 查询节点上进行中的任务
			StringBuffer sql = new StringBuffer("");
			// Only open tasks of this node and instance are listed, newest first.
			sql.append(" from org.jbpm.taskmgmt.exe.TaskInstance ti").append(
					" where ti.task.taskNode.id=?").append(
					" and ti.isOpen=true ").append(" and ti.processInstance.id=?")
					.append(" order by ti.id desc");
			// Both ids are trimmed before parsing. Non-numeric input throws NumberFormatException.
			List result = jbpmContext.getSession().createQuery(sql.toString())
					.setParameter(0, Long.valueOf(nodeId.trim()))
					.setParameter(1, Long.valueOf(processinstanceId.trim()))
					.list();
			List recordList = new ArrayList();
			if (!result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					TaskInstance ti = (TaskInstance) result.get(i);
					// The slots are start, actor names, receive flag, timeout flag, actor ids and
					// task id, matching the documented return order.
					Object obj[] = new Object[6];
					obj[0] = ti.getStart();
					obj[2] = ti.getIsReceive();
					obj[3] = ti.getIsTimeout();
					obj[5] = ti.getId();
					StringBuffer temp = new StringBuffer("");
					StringBuffer userId = new StringBuffer("");
					Iterator actors = ti.getPooledActors().iterator();
					while (actors.hasNext()) {
						PooledActor pa = (PooledActor) actors.next();
						temp.append(
								getUupInterface().getUsernameById(
										pa.getActorId())).append(" ");
						userId.append(pa.getActorId()).append(",");
					}
					// The trailing comma is removed, so actors a and b give "a,b". Names keep a
					// trailing space.
					if (userId.length() > 0) {
						userId.deleteCharAt(userId.length() - 1);
					}
					obj[1] = temp.toString();
					obj[4] = userId.toString();
					recordList.add(obj);
				}
				return recordList;
			} else {
				return recordList;
			}
		} finally {
			jbpmContext.close();
		}

	}

	/**
	 * 检查该任务是否可以回退
	 * 
	 * @param taskId
	 * @return 0|0|0|0 第一位：是否可回退； 第二位：是否可驳回； 第三位：是否可重新指派 第四位：是否需要返回指派人
	 */
	public String checkTaskCanReturn(String taskId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		String canReturn = "0";
		String canBohui = "0";
		String reassign = "0";
		String needreturn = "0";
		try {
			// An empty id or an unknown task yields all four flags off.
			if (taskId == null || "".equals(taskId)) {
				return "0|0|0|0";
			} else {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.parseLong(taskId));
				if (ti == null) {
					return "0|0|0|0";
				}
				if (ti.getPreTaskInstance() != null) {
					canReturn = "1";
				}

				if ("1".equals(String.valueOf(ti.getProcessInstance()
						.getContextInstance().getVariableLocally(
								"com.alsabex.isSubProcess",
								ti.getProcessInstance().getRootToken())))) {
					canBohui = "1";
				}

				// A task that must be returned to its assigner can be neither sent back nor
				// rejected, whatever was set above.
				if ("1".equals(ti.getNeedReturn())) {
					needreturn = "1";
					canReturn = "0";
					canBohui = "0";
				}

				TwfBaseNodesetting ns = processDefinitionService
						.getNodesettingByNodeId(String.valueOf(ti.getNodeId()));
				// Reassignment must be enabled on the node. If multiple reassignments are allowed
				// (any value but "0"), it is always offered. Otherwise it is offered only if the
				// task was not reassigned before.
				if ("1".equals(ns.getNsReassign())) {
					if (!"0".equals(ns.getNsReassignmore())) {
						reassign = "1";
					} else if (!"1".equals(ti.getIsReassign())) {
						reassign = "1";
					}
				}
			}
		} finally {
			jbpmContext.close();
		}
		// Flags are joined in fixed order. For example, a task with a predecessor on a
		// reassignable node gives "1|0|1|0".
		return new StringBuilder(String.valueOf(canReturn)).append("|").append(
				canBohui).append("|").append(reassign).append("|").append(
				needreturn).toString();
	}

}
