package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.strongmvc.orm.hibernate.Page;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jbpm.JbpmContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程任务相关服务
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	// 流程实例service
	private IProcessInstanceService processInstanceService;
	
	// 流程定义service
	private IProcessDefinitionService processDefinitionService;

	// 流程配置Service
	private IWorkflowConfigService workflowConfigService;

	@Autowired
	public void setProcessInstanceService(
			IProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}

	@Autowired
	public void setProcessDefinitionService(
			IProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	@Autowired
	public void setWorkflowConfigService(
			IWorkflowConfigService workflowConfigService) {
		this.workflowConfigService = workflowConfigService;
	}

	/**
	 * 根据任务获得授权的用户
	 * 
	 * @param taskInstanceId
	 * @param userId
	 * @param processName
	 * @param jbpmContext
	 * @return String
	 * @throws WorkflowException
	 */
	public String getTaskDelegationUser(Long taskInstanceId, String userId,
			String sourceUserId, String processName, JbpmContext jbpmContext)
			throws WorkflowException {
		// Returns the user at the end of the delegation chain that starts at userId, or userId
		// itself when no active delegation matches this process name.
		TaskInstance ti = jbpmContext.getTaskInstance(taskInstanceId);
		String businessName = String.valueOf(ti.getProcessInstance()
				.getContextInstance().getVariable("businessName"));
		// String.valueOf turns an unset variable into the text "null", and
		// loopGetTaskDelegationUser checks for exactly that text. businessName likewise reads
		// "null" when the variable is unset.
		String parentPiId = String.valueOf(ti.getProcessInstance()
				.getContextInstance().getVariableLocally(
						"com.alsabex.parentProcessID",
						ti.getProcessInstance().getRootToken()));
		String delegator = loopGetTaskDelegationUser(taskInstanceId, userId,
				sourceUserId, processName, ti.getName(), businessName, new Long(
						ti.getProcessInstance().getId()), parentPiId);
		if (delegator == null) {
			return userId;
		} else {
			return delegator;
		}
	}

	/**
	 * 循环查找是否存在委托
	 * 
	 * @param taskInstanceId
	 * @param userId
	 * @param processName
	 * @param taskName
	 * @param businessName
	 * @param processInstanceId
	 * @param parentprocessInstanceId
	 * @return String
	 * @throws WorkflowException
	 */
	private String loopGetTaskDelegationUser(Long taskInstanceId,
			String userId, String sourceUserId, String processName,
			String taskName, String businessName, Long processInstanceId,
			String parentprocessInstanceId) throws WorkflowException {
		// One hop of the delegation chain. It looks for a delegation by userId for this process
		// name that is started and not expired.
		String thisusername = null;
		String nextusername = null;
		StringBuffer sql = new StringBuffer(
				"select t.toaInfoDelegation.deDeleId ")
				.append("from ToaInfoDeledetail t where")
				.append(" t.toaInfoDelegation.deIsOuttime = '0'")
				.append(" and t.toaInfoDelegation.deIsStart = '1'")
				.append(" and t.toaInfoDelegation.deUserId = ? ")
				.append(" and t.ddProName = ?");
		List list = getServiceDAO().find(
				sql.toString(),
				new Object[] { userId,
						processName });
		// Only the first row is used. The query sets no order, so when several delegations match,
		// the row that comes back first wins.
		if (!list.isEmpty()) {
			thisusername = String.valueOf(list.get(0));
		}

		if (thisusername != null) {
			// Operson stays the original handler along the whole chain, while Fperson and Tperson
			// are this hop's from and to users. Type "0" is what this automatic path writes.
			TwfInfoAssignTask tat = new TwfInfoAssignTask();
			tat.setAtTaskId(taskInstanceId);
			tat.setAtOpersonId(sourceUserId);
			tat.setAtOpersonName(getUupInterface().getUsernameById(sourceUserId));
			tat.setAtFpersonId(userId);
			tat.setAtFpersonName(getUupInterface().getUsernameById(userId));
			tat.setAtTpersonId(thisusername);
			tat.setAtTpersonName(getUupInterface()
					.getUsernameById(thisusername));
			tat.setAtAssignType("0");
			// The log entry goes to the parent process when there is one. When the parent variable
			// was unset it arrives as "null", and the current process id is used instead.
			getServiceDAO().save(tat);

			// 自动添加流程日志
			addProcessLog(taskInstanceId, processInstanceId,
					businessName, taskName, tat.getAtFpersonId(), tat
							.getAtFpersonName(),
					"",
					new StringBuilder("系统根据委托规则，自动将任务委托至[").append(
							tat.getAtTpersonName()).append("]处理").toString(), ("null")
							.equals(parentprocessInstanceId) ? processInstanceId
							: new Long(parentprocessInstanceId), "0");

			// The delegate may have delegated in turn, so each call follows one hop and saves its
			// own assignment record and log entry. At the end of the chain the call returns its
			// own userId, so thisusername comes back.
			nextusername = loopGetTaskDelegationUser(taskInstanceId,
					thisusername, sourceUserId, processName, taskName,
					businessName, processInstanceId, parentprocessInstanceId);

			if (nextusername != null) {
				return nextusername;
			}
			return thisusername;
		} else {
			return userId;
		}
	}

	/**
	 * 根据任务实例id得到授权ID和原授权人【从授权表里查找授权人和原授权人】
	 * 
	 * @param taskInstanceId
	 * @param userId
	 * @return String[{授权ID,原授权人}]
	 * @throws WorkflowException
	 */
	public String[] getDelegationIdAndOriUser(Long taskInstanceId,
			String userId, String type) throws WorkflowException {
		// These are the defaults when no record matches: id "0" and the given user as the original
		// user.
		String[] result = { "0", userId };
		StringBuffer sql = new StringBuffer(
				"select t.atId,t.atOpersonId from TwfInfoAssignTask t ");
		if ("assigned".equals(type)) {
			// With descending id, the most recent assignment for this user and task is the one
			// returned.
			sql.append("where t.atTpersonId=? and t.atTaskId=? order by t.atId desc");
		} else if ("assign".equals(type)) {
			sql.append("where t.atFpersonId=? and t.atTaskId=? order by t.atId desc");
		}
		List list = this.getServiceDAO().find(sql.toString(),
				new Object[] { userId, taskInstanceId });
		if (!list.isEmpty()) {
			Object[] temp = (Object[]) list.get(0);
			result[0] = String.valueOf(temp[0]);
			result[1] = String.valueOf(temp[1]);
		}

		return result;
	}

	/**
	 * 获取用户已启动流程的记录
	 * 
	 * @param userId
	 * @return Page
	 * @throws WorkflowException
	 */
	public Page getStartProcessInfoByUserId(Page page, String userId,
			String processType, String businessName, Date startDate,
			Date endDate) throws WorkflowException {
		List<Object> argsList = new ArrayList<Object>();
		// 组装SQL语句
		StringBuffer sql = new StringBuffer(
				"select b.biId,b.aiPiId,b.biCreatedate,b.biState,b.aiBiName,")
				.append("b.biStartUser,b.biStartUserName,t.twfInfoProcessType.ptId,")
				.append("p.end from TwfInfoBuspdi b");
		sql
				.append(", org.jbpm.graph.exe.ProcessInstance p, TwfBaseWorkflow t ");
		// 非子流程
		sql.append(" where b.biIsSub='0' and b.biStartUser=? ");
		// This selects only top-level processes started by this user. The jBPM instance is joined
		// to read its end date.
		argsList.add(userId);
		sql
				.append(" and b.aiPiId = p.id and p.processDefinition.id = t.wfPdid");
		// 流程类型
		if (!"0".equals(processType) && !"-1".equals(processType)) {
			// processType "0" applies no type filter, and "-1" selects types with no ptType. Any
			// other value must parse as a Long, or Long.valueOf throws.
			sql.append(" and t.twfInfoProcessType.ptId = ? ");
			argsList.add(Long.valueOf(processType));
		} else if ("-1".equals(processType)) {
			sql.append(" and t.twfInfoProcessType.ptType is null ");
		}
		// 业务名称
		if (null != businessName && !"".equals(businessName)) {
			sql.append(" and b.aiBiName like ? ");
			// This is a substring match: "abc" becomes "%abc%".
			argsList.add("%" + businessName + "%");
		}
		// 流程开始时间
		if (null != startDate) {
			// Both date bounds are inclusive.
			sql.append(" and b.biCreatedate >= ? ");
			argsList.add(startDate);
		}
		// 流程开始时间(截止)
		if (null != endDate) {
			sql.append(" and b.biCreatedate <= ? ");
			argsList.add(endDate);
		}
		sql.append(" order by b.biId desc");
		return getServiceDAO().find(page, sql.toString(),
				argsList.toArray(new Object[argsList.size()]));
	}

	/**
	 * 获取用户已办任务列表
	 * 
	 * @param userId
	 * @return Page<TaskInfo>
	 * @throws WorkflowException
	 */
	public Page getDoneTaskInfoByUserId(Page page, String userId,
			String processType, String businessName, String userName,
			Date startDate, Date endDate) throws WorkflowException {
		// 要查询的字段列表
		List<String> toSelectItems = new ArrayList<String>();
		toSelectItems.add("taskId");// 任务号
		toSelectItems.add("taskStartDate");// 任务开始时间
		toSelectItems.add("taskName");// 任务名称
		toSelectItems.add("processInstanceId");// 流程号
		toSelectItems.add("processStartDate");// 流程开始时间
		toSelectItems.add("taskSuspend");// 任务状态
		toSelectItems.add("businessName");// 业务名称
		toSelectItems.add("startUserName");// 拟稿人
		toSelectItems.add("processTypeId");// 流程类别ID
		toSelectItems.add("assignHandlerName");// 待办人名称
		toSelectItems.add("assignType");// 当前任务处理方式
		// 查询参数，条件字段和值的Map
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// 查询条件
		// 待办人ID
		if (null != userId && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);
			paramsMap.put("toAssignHandlerId", userId);
		}
		// 流程类别
		if (null != processType && !"".equals(processType)
				&& !"0".equals(processType)) {
			// An empty processType or "0" applies no type filter.
			paramsMap.put("processTypeId", processType);
		}
		// 业务名称
		if (null != businessName && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);
		}
		// 拟稿人名称
		if (null != userName && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);
		}
		// 任务开始时间
		if (null != startDate) {
			paramsMap.put("taskStartDateStart",
					startDate);
		}
		if (null != endDate) {
			paramsMap
					.put("taskStartDateEnd", endDate);
		}
		// 查询类型:已办工作
		paramsMap.put("taskType",
				"3");
		// 排序参数
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("taskStartDate",
				"1");
		// 查询获得结果
		page = getTaskInfosByConditionForPage(page, toSelectItems, paramsMap,
				orderMap, null, null, null, null);
		return page;
	}

	/**
	 * 获取用户待办任务列表
	 * 
	 * 并且增加是否回退标志。
	 * 
	 * @param userId
	 * @return Page<TaskInfo>
	 * @throws WorkflowException
	 */
	public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId,
			String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate, String isBackspace)
			throws WorkflowException {
		// 要查询的字段列表
		List<String> toSelectItems = new ArrayList<String>();
		toSelectItems.add("taskId");// 任务号
		toSelectItems.add("taskStartDate");// 任务开始时间
		toSelectItems.add("taskName");// 任务名称
		toSelectItems.add("processInstanceId");// 流程号
		toSelectItems.add("processStartDate");// 流程开始时间
		toSelectItems.add("taskSuspend");// 任务状态
		toSelectItems.add("businessName");// 业务名称
		toSelectItems.add("startUserName");// 拟稿人
		toSelectItems.add("processTypeId");// 流程类别ID
		toSelectItems.add("isBackspace"); // 是否被回退
		toSelectItems.add("assignHandlerName");// 待办人名称
		toSelectItems.add("assignType");// 当前任务处理方式
		// Unlike getTodoTaskInfoByUserId, this list also selects the process name and the process
		// type name.
		toSelectItems.add("processName");// 流程名称
		toSelectItems.add("processTypeName");// 流程类别名称
		// 查询参数，条件字段和值的Map
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// 查询条件
		// 待办人ID
		if (null != userId && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);
			paramsMap.put("toAssignHandlerId", userId);
		}
		// 流程类别
		if (null != processType && !"".equals(processType)
				&& !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);
		}
		// 业务名称
		if (null != businessName && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);
		}
		// 拟稿人名称
		if (null != userName && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);
		}
		// 任务开始时间
		if (null != startDate) {
			paramsMap.put("taskStartDateStart",
					startDate);
		}
		if (null != endDate) {
			paramsMap
					.put("taskStartDateEnd", endDate);
		}
		// 查询类型:待办工作
		if (null != searchType && !"".equals(searchType)) {
			// Any unrecognised non-empty searchType falls back to "2", the same as "all". A null
			// or empty searchType leaves taskType out of the map entirely.
			String taskType = "2";
			if ("doing".equalsIgnoreCase(searchType)) {
				taskType = "1";
			} else if ("todo".equalsIgnoreCase(searchType)) {
				taskType = "0";
			} else if ("all".equalsIgnoreCase(searchType)) {
				taskType = "2";
			}
			paramsMap.put("taskType", taskType);
		}

		// 是否被回退
		if (null != isBackspace && !"".equals(isBackspace)
				&& !"2".equals(isBackspace)) {
			// An empty isBackspace or "2" applies no filter on the back flag.
			paramsMap.put("isBackspace", isBackspace);
		}
		// 排序参数
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("taskStartDate",
				"1");
		// 查询获得结果
		page = getTaskInfosByConditionForPage(page, toSelectItems, paramsMap,
				orderMap, null, null, null, null);
		return page;
	}

	/**
	 * 获取用户待办任务列表
	 * 
	 * @param userId
	 * @return Page<TaskInfo>
	 * @throws WorkflowException
	 */
	public Page getTodoTaskInfoByUserId(Page page, String userId,
			String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate, String isBackspace)
			throws WorkflowException {
		// 要查询的字段列表
		List<String> toSelectItems = new ArrayList<String>();
		toSelectItems.add("taskId");// 任务号
		toSelectItems.add("taskStartDate");// 任务开始时间
		toSelectItems.add("taskName");// 任务名称
		toSelectItems.add("processInstanceId");// 流程号
		toSelectItems.add("processStartDate");// 流程开始时间
		toSelectItems.add("taskSuspend");// 任务状态
		toSelectItems.add("businessName");// 业务名称
		toSelectItems.add("startUserName");// 拟稿人
		toSelectItems.add("processTypeId");// 流程类别ID
		toSelectItems.add("isBackspace"); // 是否被回退
		toSelectItems.add("assignHandlerName");// 待办人名称
		toSelectItems.add("assignType");// 当前任务处理方式
		// 查询参数，条件字段和值的Map
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// 查询条件
		// 待办人ID
		if (null != userId && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);
			paramsMap.put("toAssignHandlerId", userId);
		}
		// 流程类别
		if (null != processType && !"".equals(processType)
				&& !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);
		}
		// 业务名称
		if (null != businessName && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);
		}
		// 拟稿人名称
		if (null != userName && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);
		}
		// 任务开始时间
		if (null != startDate) {
			paramsMap.put("taskStartDateStart",
					startDate);
		}
		if (null != endDate) {
			paramsMap
					.put("taskStartDateEnd", endDate);
		}
		// 查询类型:待办工作
		if (null != searchType && !"".equals(searchType)) {
			// This uses the same searchType mapping as getTodoTaskInfoByUserIdForMoreinfo.
			String taskType = "2";
			if ("doing".equalsIgnoreCase(searchType)) {
				taskType = "1";
			} else if ("todo".equalsIgnoreCase(searchType)) {
				taskType = "0";
			} else if ("all".equalsIgnoreCase(searchType)) {
				taskType = "2";
			}
			paramsMap.put("taskType", taskType);
		}

		// 是否被回退
		if (null != isBackspace && !"".equals(isBackspace)
				&& !"2".equals(isBackspace)) {
			paramsMap.put("isBackspace", isBackspace);
		}
		// 排序参数
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("taskStartDate",
				"1");
		// 查询获得结果
		page = getTaskInfosByConditionForPage(page, toSelectItems, paramsMap,
				orderMap, null, null, null, null);
		return page;
	}

	// 流程提交
	@Transactional(readOnly = false)
	public void forwardProcess(String taskId, String transitionNames,
			String returnNode, String[] taskActorSet) throws WorkflowException {
		// The context is closed in the finally block on every path, including when a branch
		// throws.
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// A task that has an approval record gets the chosen transitions written to it. A task
			// without one goes to resumeConSignTask instead.
			TwfInfoApproveinfo tia = (TwfInfoApproveinfo) getServiceDAO()
					.findUnique(
							"from TwfInfoApproveinfo t where t.aiTaskId = ?",
							new Object[] { Long.valueOf(taskId) });
			if (tia != null) {
				// 修改审批意见表中的路径选择信息
				tia.setAiAction(transitionNames);
				getServiceDAO().save(tia);
			} else {
				// 后台提交转续办任务ID
				resumeConSignTask(taskId);
			}

			UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
			TaskInstance ti = jbpmContext
					.getTaskInstance(new Long(taskId));// 任务实例
			ProcessInstance pi = ti.getToken().getProcessInstance();
			// These root-token variables pass through String.valueOf, so an unset one reads as
			// "null". parentPiId is parsed as a Long only when it is used, for example when
			// isSubProcess is "1" in the normal path.
			String isSubProcess = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.isSubProcess",
							pi.getRootToken()));
			String parentProToken = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.parentTokenID",
							pi.getRootToken()));
			String subType = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.subType", pi.getRootToken()));
			String parentPiId = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.parentProcessID",
							pi.getRootToken()));

			// 仅保存
			if (null != transitionNames
					&& "仅保存".equals(transitionNames)) {
				// 不做任何处理
			} else if (null != transitionNames
					&& "驳回".equals(transitionNames)) {
				// 处理日志信息的回滚
				String reason = new StringBuilder(String.valueOf(userInfo
						.getUserName())).append(
						"对流程进行了驳回操作，该任务已被取消。").toString();
				// 执行退回操作(针对子流程)
				overRuleProcess(jbpmContext, ti, pi, userInfo, returnNode,
						reason, parentPiId, subType, parentProToken,
						taskActorSet);
			} else if (null != transitionNames
					&& "回退到上一步".equals(transitionNames)) {
				// 处理日志信息的回滚
				String reason = new StringBuilder(String.valueOf(userInfo
						.getUserName())).append(
						"对流程进行了回退操作，该任务已被取消。").toString();

				// 执行退回操作
				backSpaceLastPreNodeProcess(jbpmContext, ti, pi, userInfo,
						reason, parentPiId, isSubProcess, taskActorSet);
			} else if (null != transitionNames
					&& "回退".equals(transitionNames)) {
				// 处理日志信息的回滚
				String reason = new StringBuilder(String.valueOf(userInfo
						.getUserName())).append(
						"对流程进行了回退操作，该任务已被取消。").toString();

				// 执行退回操作
				backSpaceProcess(jbpmContext, ti, pi, userInfo, returnNode,
						reason, parentPiId, isSubProcess, taskActorSet);
			} else {

				// 向流程变量中添加任务参与者
				addTaskActorsToProcess(jbpmContext, taskActorSet, pi);

				// taskSelectFork receives the full comma-separated transition text, not only the
				// first name.
				if ("1".equals(getNextTranType(ti.getTask()
						.getTaskNode()
						.getId()))) {
					// 初始化默认路径选择信息
					pi.getContextInstance().setVariable(
							"com.alsabex.taskSelectFork",
							transitionNames, ti.getToken());
				}

				// 保存当前路径选择信息
				ti.setVariableLocally("currentTransition", transitionNames);

				// 清除流程变量中的回退标记
				pi.getContextInstance().deleteVariable(
						"com.alsabex.huitui.tag", ti.getToken());

				// 保存当前任务id
				pi.getContextInstance().setVariableLocally(
						"com.alsabex.taskCurrentInfo",
						String.valueOf(ti.getId()), ti.getToken());

				// 非会签任务，保存跟随任务信息，根任务信息
				if (!"1".equals(ti.getIsCountSign())) {
					// 向流程变量中添加当前任务跟随信息
					pi.getContextInstance().setVariableLocally(
							"com.alsabex.taskFetchInfo",
							String.valueOf(new StringBuilder(",").append(ti.getId())
							.append(",")), ti.getToken());

					// 向流程变量中添加当前任务根任务信息
					pi.getContextInstance().setVariableLocally(
							"com.alsabex.truePretask", Long.valueOf(ti.getId()),
							ti.getToken());
				}

				// 备份任务信息，用于取回
				backUpProcessInfoForFetch(ti);

				// 自动添加流程日志
				addProcessLog(new Long(ti.getId()), new Long(pi.getId()),
						String.valueOf(pi.getContextInstance().getVariable(
								"businessName")), ti.getName(), userInfo
								.getUserId(), userInfo.getUserName(), userInfo
								.getIp(),
						new StringBuilder("由[").append(userInfo.getUserName())
						.append("]处理完毕，选择[").append(transitionNames)
						.append("]路径提交").toString(), "1"
						.equals(isSubProcess) ? new Long(parentPiId)
						: new Long(pi.getId()), "1");

				// Several transitions may arrive comma-separated, but only the first drives the
				// token: "a,b" leaves by "a". A null or empty value takes the default transition.
				// Ending comes last, so the variables, backup and log above are all recorded while
				// the task is still current.
				if (transitionNames == null || transitionNames.equals("")) {
					ti.end();
				} else {
					ti.end(transitionNames.split(",")[0]);
				}

			}
		} finally {
			jbpmContext.close();
		}
	}
	
	// 驳回子流程，转到父流程的指定节点
	@Transactional(readOnly = false)
	private void overRuleProcess(JbpmContext jbpmContext, TaskInstance ti,
			ProcessInstance pi, UserInfo userInfo, String returnNode,
			String reason, String parentPiId, String subType, String parentProToken,
			String[] taskActorSet) throws WorkflowException {
		// 父流程号
		String parentPId = String.valueOf(pi.getContextInstance()
				.getVariableLocally("com.alsabex.parentProcessID",
						pi.getRootToken()));
		// 查父流程在该节点已完成的任务，按任务号倒序
		StringBuffer sql = new StringBuffer("");
		// This finds the parent's finished, uncancelled tasks at returnNode, newest id first.
		// returnNode must parse as a Long.
		sql.append("from org.jbpm.taskmgmt.exe.TaskInstance t")
		.append(
				" where t.task.taskNode.id = :returnNode")
				.append(
						" and t.end is not null and t.isCancelled != true"
						+ " and t.processInstance.id = ")
						.append(parentPId).append(" order by t.id desc");
		List doneTask = jbpmContext.getSession().createQuery(sql.toString())
				.setParameter("returnNode", Long.valueOf(returnNode))
				.list();
		TaskInstance preTaskInstance = null;
		// Only the newest of those tasks is used as the return target. Signalling is turned off
		// before the task ends, so ending it does not move the child token on; the child process
		// is then ended as a whole by loopEndProcess.
		if (!doneTask.isEmpty()) {
			// 取退回任务节点
			preTaskInstance = (TaskInstance) doneTask.get(0);

			// 保存当前路径选择信息
			ti.setVariableLocally("currentTransition", "驳回");

			// 结束任务时不触发流转
			ti.setSignalling(false);
			ti.setIsSetActors("0");

			// 添加当前流程的处理日志信息
			addProcessLog(new Long(ti.getId()), new Long(pi.getId()),
					String.valueOf(pi.getContextInstance().getVariable(
					"businessName")), ti.getName(), userInfo
					.getUserId(), userInfo.getUserName(), userInfo.getIp(),
					new StringBuilder("[").append(userInfo.getUserName())
					.append("]对子流程进行驳回操作，转到父流程[").append(preTaskInstance.getName())
					.append("]节点").toString(), new Long(parentPiId), "1");

			// 结束该任务
			ti.end();

			// 设置标识，以便在接下来执行的代码中用到
			pi.getContextInstance().setVariableLocally(
					"com.alsabex.subProcessTo",
					"驳回", pi.getRootToken());

			// 停止当前流程实例
			processInstanceService.loopEndProcess(jbpmContext, String
					.valueOf(pi.getId()), reason);

			// Only subType "1" continues in the parent from the found task, using the parent token
			// id saved in the child's variables. parentProToken must parse as a Long.
			if ("1".equals(subType)) {
				// 退回任务结束处理
				Token sourceToken = jbpmContext
						.getToken(new Long(parentProToken));
				ProcessInstance parentProcess = preTaskInstance
						.getProcessInstance();
				afterReturnTaskEndAction(jbpmContext, preTaskInstance,
						sourceToken, parentProcess, reason, taskActorSet);
			}
		} else {
			// With no finished task at that node in the parent there is nothing to return to. The
			// exception propagates out of forwardProcess, whose finally block still closes the
			// context.
			throw new WorkflowException("驳回节点错误：不存在该节点的处理记录!");
		}
	}

}
