package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.actorSettingInterface.AbstractActorSetting;
import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.bo.TwfInfoBusinessdata;
import com.alsabex.workflow.bo.TwfInfoBuspdi;
import com.alsabex.workflow.bo.TwfInfoDataBackup;
import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.BusinessForm;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.util.BeanCopyUtil;
import com.alsabex.workflow.util.SplitPageHelper;
import com.alsabex.workflow.vo.BusinessData;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.strongmvc.orm.hibernate.Page;
import com.strongmvc.service.ServiceLocator;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.jbpm.JbpmContext;
import org.jbpm.db.TaskMgmtSession;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.job.Timer;
import org.jbpm.taskmgmt.exe.PooledActor;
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
		String finalDelegateId = loopGetTaskDelegationUser(taskInstanceId, userId,
				sourceUserId, processName, ti.getName(), businessName, new Long(
						ti.getProcessInstance().getId()), parentPiId, new HashSet<String>());
		if (finalDelegateId == null) {
			return userId;
		} else {
			return finalDelegateId;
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
	 * @param chainUsers 委托链上已经过的用户
	 * @return String
	 * @throws WorkflowException
	 */
	private String loopGetTaskDelegationUser(Long taskInstanceId,
			String userId, String sourceUserId, String processName,
			String taskName, String businessName, Long processInstanceId,
			String parentprocessInstanceId, Set<String> chainUsers) throws WorkflowException {
		// One hop of the delegation chain. It looks for a delegation by userId for this process
		// name that is started and not expired.
		String delegateId = null;
		String nextDelegateId = null;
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
			delegateId = String.valueOf(list.get(0));
		}

		// 委托给链上已经过的用户（委托给自己或互相委托）时，链在此结束
		chainUsers.add(userId);
		if (delegateId != null && !chainUsers.contains(delegateId)) {
			// Operson stays the original handler along the whole chain, while Fperson and Tperson
			// are this hop's from and to users. Type "0" is what this automatic path writes.
			TwfInfoAssignTask tat = new TwfInfoAssignTask();
			tat.setAtTaskId(taskInstanceId);
			tat.setAtOpersonId(sourceUserId);
			tat.setAtOpersonName(getUupInterface().getUsernameById(sourceUserId));
			tat.setAtFpersonId(userId);
			tat.setAtFpersonName(getUupInterface().getUsernameById(userId));
			tat.setAtTpersonId(delegateId);
			tat.setAtTpersonName(getUupInterface()
					.getUsernameById(delegateId));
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
			// own userId, so delegateId comes back.
			nextDelegateId = loopGetTaskDelegationUser(taskInstanceId,
					delegateId, sourceUserId, processName, taskName,
					businessName, processInstanceId, parentprocessInstanceId, chainUsers);

			if (nextDelegateId != null) {
				return nextDelegateId;
			}
			return delegateId;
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
			TwfInfoApproveinfo tia = getServiceDAO()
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
		TaskInstance preTaskInstance = jbpmContext.getTaskInstance(preTaskInsId);
		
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
			// source chain's root. If destToken is the root, the loop never runs and the
			// finalToken == null fallback below picks the root.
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
			TaskInstance ti = jbpmContext.getTaskInstance(Long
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
			    	TwfInfoBuspdi tb = getServiceDAO().findUnique(hql.toString(), new Object[]{new Long(pi.getId())});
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
		    	TwfInfoBuspdi tb = getServiceDAO().findUnique(hql.toString(), new Object[]{new Long(pi.getId())});
		    	TwfInfoProbusrelation relation = new TwfInfoProbusrelation();
		    	relation.setTwfInfoBuspdi(tb);
		    	relation.setWrBusinessId(form.getBusinessId());
		    	relation.setWrFormId(new Long(form.getFormId()));
		    	relation.setWrPiId(pi.getId());
		    	if(pi.getBusinessId() == null || "".equals(pi.getBusinessId())) {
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
			TaskInstance taskinstance = jbpmContext.getTaskInstance(new Long(taskId));		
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
			TaskInstance ti = jbpmContext.getTaskInstance(Long.valueOf(taskId));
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
				Object[] result = resultSet.get(i);
				// This cast requires the driver to return the id column as BigDecimal.
				long tid = ((BigDecimal) result[0]).longValue();
				String pdName = (String) result[2];
				String[] assignInfo = getDelegationIdAndOriUser(new Long(tid), userId, "assigned");
				toUser = getTaskDelegationUser(new Long(tid), userId, assignInfo[1], pdName, jbpmContext);
				TaskInstance ti = jbpmContext.getTaskInstance(tid);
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
					String processInstanceId = processInstanceService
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
					stat.setString(4, processInstanceId);

					try {
						stat.executeUpdate();
					} finally {
						stat.close();
					}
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

			String delegateUserId = null;
			String[] returnvalue = getDelegationIdAndOriUser(Long
					.valueOf(taskId), userId, "assigned");
			if ("0".equals(returnvalue[1])) { // 非委托任务
				delegateUserId = getTaskDelegationUser(Long.valueOf(taskId),
						reAssignActorId, userId, ti.getProcessInstance()
								.getProcessDefinition().getName(),
						jbpmContext);
			} else {
				delegateUserId = getTaskDelegationUser(Long.valueOf(taskId),
						reAssignActorId, userId, ti.getProcessInstance()
								.getProcessDefinition().getName(),
						jbpmContext);
			}
			// The pool is replaced by the single user resolved through any delegation of the
			// target actor.
			ti.setPooledActors(new String[] { delegateUserId });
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
	 * @param processInstanceId
	 * @param nodeId
	 * @return StartTime,EndTime,ApproveInfo.ApproveActor, ApproveInfo.Content,
	 *         ApproveInfo.Date,IS-Timeout,ApproveInfo.Id,ApproveInfo.Digital
	 * @throws WorkflowException
	 */
	public List getHandleRecordByNode(String processInstanceId, String nodeId)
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
					new Object[] { nodeId, processInstanceId });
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
	 * @param processInstanceId
	 * @param nodeId
	 * @return StartTime, ActorNames, isReceive, is-Timeout, ActorsId, TaskId
	 * @throws WorkflowException
	 */
	public List getCurrentHandleByNode(String processInstanceId, String nodeId)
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
					.setParameter(1, Long.valueOf(processInstanceId.trim()))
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
					StringBuffer actorNames = new StringBuffer("");
					StringBuffer actorIds = new StringBuffer("");
					Iterator actors = ti.getPooledActors().iterator();
					while (actors.hasNext()) {
						PooledActor pa = (PooledActor) actors.next();
						actorNames.append(
								getUupInterface().getUsernameById(
										pa.getActorId())).append(" ");
						actorIds.append(pa.getActorId()).append(",");
					}
					// The trailing comma is removed, so actors a and b give "a,b". Names keep a
					// trailing space.
					if (actorIds.length() > 0) {
						actorIds.deleteCharAt(actorIds.length() - 1);
					}
					obj[1] = actorNames.toString();
					obj[4] = actorIds.toString();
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




	/**
	 * 递归取得需要选人的节点,包括分支,子流程节点的情况,采用深度遍历
	 * 
	 * @param jbpmContext
	 * @param transition
	 * @param processId
	 *            流程实例ID，为0时表示尚无流程实例
	 * @return 流程需要选人的一组节点标识（参数竖线连接起来）,如:activeSet|2201|任务节点|0
	 */
	private Set loopGetNeedToSelectActorTaskNode(JbpmContext jbpmContext,
			Transition transition, long processId) throws WorkflowException {
		Set htmlCode = new HashSet(0);
		Node toNode = transition.getTo();
		TwfBaseNodesetting nodeSet = processDefinitionService
				.getNodesettingByNodeId(String.valueOf(toNode.getId()));
		// This is the part of toString before the first "(", compared below with "EndState",
		// "Decision" and "Fork".
		String nodeType = toNode.toString().split("\\(")[0];
		if (nodeSet != null) {
			ProcessInstance processInstance = jbpmContext
					.getProcessInstance(processId);
			if ("EndState".equals(nodeType)) {// 如果是结束节点，判断是否子流程，且回到父流程节点选人
				htmlCode.add("endNode|" + nodeSet.getNsNodeId() + "|"
						+ toNode.getName() + "|0");
				Object isSubprocess = null;
				if (processInstance != null) {
					isSubprocess = processInstance.getContextInstance()
							.getVariable("com.alsabex.isSubProcess");
				}
				// 如果是子流程
				if (isSubprocess != null && "1".equals(isSubprocess.toString())) {
					Object setSupActor = processInstance.getContextInstance()
							.getVariable("com.alsabex.subSetSupActor");
					Object subProcessType = processInstance.getContextInstance()
							.getVariable("com.alsabex.subType");
					// "1".equals(...) matches only when the variable is stored as the String "1".
					// setSupActor is compared via toString instead.
					if (subProcessType != null && "1".equals(subProcessType)) {
						if (setSupActor != null
								&& "1".equals(setSupActor.toString())) {
							Object supProcessId = processInstance
									.getContextInstance().getVariable(
											"com.alsabex.parentProcessID");
							Object supNodeName = processInstance
									.getContextInstance().getVariable(
											"com.alsabex.subSupNode");
							ProcessInstance supProcessInstance = jbpmContext
									.getProcessInstance(Long.valueOf(
											supProcessId.toString()).longValue());
							Node supNode = supProcessInstance
									.getProcessDefinition().getNode(
											supNodeName.toString());
							Transition supTransition = supNode
									.getDefaultLeavingTransition();
							// The walk continues in the parent instance, from the default leaving
							// transition of the node named by subSupNode.
							Set supHtmlCodes = loopGetNeedToSelectActorTaskNode(
									jbpmContext, supTransition,
									supProcessInstance.getId());
							if (!(supHtmlCodes == null || supHtmlCodes
									.isEmpty())) {
								Iterator it = supHtmlCodes.iterator();
								while (it.hasNext()) {
									String supHtmlCode = String.valueOf(it
											.next());
									if (supHtmlCode != null
											&& !"".equals(supHtmlCode)
											&& supHtmlCode
													.startsWith("activeSet")) {
										htmlCode.add("sup" + supHtmlCode);
									}
								}
								// Only when the parent yields entries is the result returned
								// early. It then holds the endNode entry plus the parent's
								// activeSet entries prefixed "sup", as in
								// supactiveSet|2201|name|0.
								return htmlCode;
							}
						}
					}
				}
			} else {
				// A non-null isActiveactor takes precedence over the Decision, subprocess and Fork
				// checks. The walk stops at such a node without following its transitions. Values
				// other than "1" or "0" add nothing.
				if (nodeSet.getIsActiveactor() != null) {
					// A processId of 0 means there is no instance yet, so the last field is always
					// 0. With an instance, the last field is 1 when a finished task with an actor
					// already exists at this node in this instance.
					if (processId != 0) {
						StringBuffer sql = new StringBuffer(
								"select ti.id from org.jbpm.taskmgmt.exe.TaskInstance ti")
								.append(
										" where ti.task.taskNode.id="
												+ nodeSet.getNsNodeId())
								.append(
										" and ti.end is not null and ti.processInstance.id="
												+ processId).append(
										" and ti.actorId is not null ");
						List taskList = jbpmContext.getSession()
								.createQuery(sql.toString()).list();
						if ("1".equals(nodeSet.getIsActiveactor())) {
							htmlCode.add("activeSet|" + nodeSet.getNsNodeId()
									+ "|" + toNode.getName() + "|"
									+ (taskList.isEmpty() ? "0" : "1"));
						} else {
							if ("0".equals(nodeSet.getIsActiveactor())) {
								htmlCode.add("notActiveSet|"
										+ nodeSet.getNsNodeId() + "|"
										+ toNode.getName() + "|"
										+ (taskList.isEmpty() ? "0" : "1"));
							}
						}
					} else {
						// 主动设置经办人
						if ("1".equals(nodeSet.getIsActiveactor())) {
							htmlCode.add("activeSet|" + nodeSet.getNsNodeId()
									+ "|" + toNode.getName() + "|0");
						} else {
							if ("0".equals(nodeSet.getIsActiveactor())) {
								htmlCode.add("notActiveSet|"
										+ nodeSet.getNsNodeId() + "|"
										+ toNode.getName() + "|0");
							}
						}
					}
				} else if ("Decision".equals(nodeType)) {// 如果是判断节点
					htmlCode.add("decideNode|" + nodeSet.getNsNodeId() + "|"
							+ toNode.getName() + "|0");
				} else if ("1".equals(nodeSet.getNsIsSubprocess())
						|| "2".equals(nodeSet.getNsIsSubprocess())) { // 如果是子流程（或者是引用流程节点）
					htmlCode.add("subProcessNode|" + nodeSet.getNsNodeId()
							+ "|" + toNode.getName() + "|0");
					Object setSupActor = null;
					// Without plugins, only the subProcessNode entry is returned, and neither the
					// subprocess nor the following nodes are visited.
					if (nodeSet.getPlugins() != null) {
						// 如果设置了子流程第一个节点经办人
						setSupActor = nodeSet.getPlugin("plugins_setStartor");
						if (setSupActor != null
								&& "1".equals(setSupActor.toString())) {
							String subProcessName = nodeSet
									.getNsSubprocessSetting().split("\\|")[0];
							ProcessDefinition subProcessDefinition = jbpmContext
									.getGraphSession()
									.findLatestProcessDefinition(
											subProcessName);
							Transition subFirstTransition = subProcessDefinition
									.getStartState()
									.getDefaultLeavingTransition();
							Set subHtmlCodes = loopGetNeedToSelectActorTaskNode(
									jbpmContext, subFirstTransition, 0L);
							if (!(subHtmlCodes == null || subHtmlCodes.isEmpty())) {
								Iterator it = subHtmlCodes.iterator();
								while (it.hasNext()) {
									String subHtmlCode = String.valueOf(it
											.next());
									if (subHtmlCode != null
											&& !"".equals(subHtmlCode)
											&& subHtmlCode
													.startsWith("activeSet")) {
										htmlCode.add("sub" + subHtmlCode);
									}
								}
							}
						}
						setSupActor = nodeSet.getPlugin("plugins_setSuperActor");
						// 父流程经办人与子流程设置无关
						if ("0".equals(nodeSet.getNsSubprocessType())
								|| setSupActor == null
								|| "0".equals(setSupActor.toString())) {
							Transition nextTransition = toNode
									.getDefaultLeavingTransition();
							Set subHtmlCodes = loopGetNeedToSelectActorTaskNode(
									jbpmContext, nextTransition, processId);
							if (!(subHtmlCodes == null || subHtmlCodes.isEmpty())) {
								Iterator it = subHtmlCodes.iterator();
								while (it.hasNext()) {
									String subHtmlCode = String.valueOf(it.next());
									if (subHtmlCode != null
											&& !"".equals(subHtmlCode)
											&& subHtmlCode.startsWith("activeSet")) {
										htmlCode.add(subHtmlCode);
									}
								}
								return htmlCode;
							}
						}
					}
				} else if ("Fork".equals(nodeType)) {// 如果是分支节点，遍历所有分支
					List transitionList = toNode.getLeavingTransitions();
					if (!transitionList.isEmpty()) {
						Transition nextTransition = null;
						for (int i = 0; i < transitionList.size(); i++) {
							nextTransition = (Transition) transitionList.get(i);
							// The entries from all branches are merged. Identical strings collapse
							// in the set.
							htmlCode.addAll(loopGetNeedToSelectActorTaskNode(
									jbpmContext, nextTransition, processId));
						}
						return htmlCode;
					}
				} else {
					List tranlist = toNode.getLeavingTransitions();
					if (!tranlist.isEmpty()) {
						// Nodes of other kinds follow only their first leaving transition.
						Transition tran = (Transition) tranlist.get(0);
						htmlCode.addAll(loopGetNeedToSelectActorTaskNode(
								jbpmContext, tran, processId));
					}
				}
			}
		} else {
			// Any node reached, including nodes in a subprocess or parent process, must have a
			// node setting, or the whole lookup fails.
			throw new WorkflowException("该节点设置记录不存在！");
		}
		return htmlCode;
	}

	/**
	 * 获取任务节点的下一步处理人员
	 * 
	 * @param nodeId
	 *            任务节点id，为"0"时根据任务ID取得所在节点
	 * @param taskId
	 *            任务ID
	 * @see com.alsabex.workflow.workflowInterface.ITaskService#getToSelectActorsForTasknode(String, String)
	 * @return 待选处理人员列表，每项为一个人员信息数组
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getToSelectActorsForTasknode(String nodeId,
			String taskId) throws WorkflowException {
		String actors = null;
		StringBuffer sql = new StringBuffer("");
		// With nodeId "0", the node is taken from the task and the reassign actors are read.
		// Otherwise the node's task actors are read.
		if ("0".equals(nodeId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext
						.getTaskInstance(Long.parseLong(taskId));
				nodeId = String.valueOf(ti.getTask().getTaskNode().getId());
			} finally {
				jbpmContext.close();
			}
			sql
					.append("select t.nsReassignactor from TwfBaseNodesetting t where t.nsNodeId=? order by t.isActiveactor desc");
			List list = this.getServiceDAO().find(sql.toString(),
					new Object[] { new Long(nodeId) });
			if (!list.isEmpty()) {
				actors = String.valueOf(list.get(0));
			}
		} else {
			sql
					.append("select t.nsTaskActors from TwfBaseNodesetting t where t.nsNodeId=? order by t.isActiveactor desc");
			List list = this.getServiceDAO().find(sql.toString(),
					new Object[] { new Long(nodeId) });
			if (!list.isEmpty()) {
				actors = String.valueOf(list.get(0));
			}
		}
		String[] actor = null;
		if (actors != null && !"".equals(actors)) {
			// Entries are separated by "|". A null or empty setting yields no candidates.
			actor = actors.split("\\|");
		}
		List<Object[]> actorList = parseToSelectActors(actor, taskId);
		// The re-sorted result is copied into a new ArrayList before being returned.
		actorList = new ArrayList<Object[]>(getApplicationInterface()
				.reSortUser(actorList, nodeId, taskId));
		return actorList;
	}

	/**
	 * 解析处理人员信息，不做排序
	 * 
	 * @param actor
	 *            处理人员设置项
	 * @param taskId
	 *            任务ID
	 * @return 各人员设置处理类解析出的人员信息列表
	 */
	private List<Object[]> parseToSelectActors(String[] actor,
			String taskId) {
		Map<String, Object[]> userMap = new LinkedHashMap<String, Object[]>(0);
		// 解析处理人员信息

		List<TwfBaseActorSetting> lst = workflowConfigService.getActorSettings(
				null, null, null, "1");
		// When the entries are null or empty, or when no actor setting is returned, the result is
		// an empty list.
		if (!(actor == null || actor.length == 0 || lst == null || lst
				.isEmpty())) {
			AbstractActorSetting[] aas = new AbstractActorSetting[lst.size()];
			for (int i = 0; i < lst.size(); i++) {
				TwfBaseActorSetting as = lst.get(i);
				// aas, actorSet and lst share one index, so the handlers keep the order returned
				// by getActorSettings.
				aas[i] = (AbstractActorSetting) ServiceLocator
						.getService(as.getAsHandlerClass());
			}
			Set[] actorSet = new Set[lst.size()];
			for (int i = 0; i < actorSet.length; i++) {
				actorSet[i] = new LinkedHashSet(0);
			}
			for (String actorInfo : actor) {
				for (int i = 0; i < aas.length; i++) {
					// One entry may match several handlers and is then passed to each of them.
					if (aas[i].match(actorInfo)) {
						actorSet[i].add(actorInfo);
					}
				}
			}
			for (int i = 0; i < aas.length; i++) {
				// When a later handler returns a key already present, its value replaces the
				// earlier one. The LinkedHashMap keeps the position where the key was first
				// inserted.
				userMap.putAll(aas[i].parseActors(actorSet[i], taskId));
			}
		}
		List<Object[]> result = new ArrayList<Object[]>(userMap.values());
		return result;
	}

	/**
	 * 根据流程实例的任务ID，获得该流程的发起人，如果传进来的taskID=0，返回当前用户
	 * 
	 * @param taskId
	 *            任务ID（0或真实taskID）
	 * @return 流程发起人
	 */
	public String getProcessStartorByTaskId(String taskId)
			throws WorkflowException {
		if (taskId == null) {
			throw new WorkflowException("参数错误：参数taskId不能为空或\"\"!");
		}
		// A taskId of "0" returns the current user without opening a jBPM context.
		if ("0".equals(taskId)) {
			String starter = getUupInterface().getCurrentUserInfo().getUserId();
			return starter;
		}
		JbpmContext jbpmContext = this.getJbpmContext();
		try {
			TaskInstance ti = jbpmContext.getTaskInstance(Long.valueOf(taskId));
			// An unknown task or a missing processStarter variable both give null.
			if (ti != null) {
				Object startorId = ti.getProcessInstance().getContextInstance()
						.getVariable("processStarter");
				if (startorId != null) {
					return String.valueOf(startorId);
				} else {
					return null;
				}
			}
			return null;
		} finally {
			jbpmContext.close();
		}

	}

	/**
	 * 根据任务ID获得当前任务的经办人ID，如果为无自定义经办人，获得当前系统用户的ID
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 用户ID（actorId）
	 */
	public Set<String> getCurrentHandlersByTaskId(String taskId)
			throws WorkflowException {
		if (taskId == null) {
			throw new WorkflowException("参数错误：参数taskId不能为空或\"\"!");
		}
		Set<String> handlerSet = new HashSet<String>();
		if ("0".equals(taskId)) {
			handlerSet.add(getUupInterface().getCurrentUserInfo().getUserId());
			return handlerSet;
		}
		JbpmContext jbpmContext = this.getJbpmContext();
		try {
			TaskInstance ti = jbpmContext.getTaskInstance(Long.valueOf(taskId));
			// A task without a countersign type falls to the branch below and is handled by the
			// current user.
			if (ti != null && ti.getIsCountSign() != null) {
				String conSignTask = String.valueOf(ti.getProcessInstance()
						.getContextInstance().getVariable(
								"com.alsabex.conSignTasks_"
										+ ti.getTask().getTaskNode().getId()));
				// String.valueOf turns a missing variable into the text "null", so both "null" and
				// "" mean no countersign tasks were recorded. In that case the returned set stays
				// empty.
				if (!"null".equals(conSignTask) && !"".equals(conSignTask)) {
					String[] conSignTasks = conSignTask.split(",");
					// A value of "1" collects the actor, or else the pooled actors, of every
					// listed task. Any other value is treated as competitive handling.
					if ("1".equals(ti.getIsCountSign())) {// 会签办理类型
						for (int i = 0; i < conSignTasks.length; i++) {
							TaskInstance taskInstance = jbpmContext
									.getTaskInstance(Long
											.parseLong(conSignTasks[i]));
							if (taskInstance != null) {
								if (taskInstance.getActorId() != null
										&& !"".equals(taskInstance.getActorId())) {
									handlerSet.add(taskInstance.getActorId());
								} else {
									Set<PooledActor> actorSet = taskInstance
											.getPooledActors();
									if (actorSet != null && !actorSet.isEmpty()) {
										for (PooledActor pooledActor : actorSet) {
											handlerSet.add(pooledActor
													.getActorId());
										}
									}
								}
							}
						}
					} else {// 竞争办理类型
						String oriActor = String.valueOf(ti
								.getProcessInstance()
								.getContextInstance()
								.getVariable(
										"com.alsabex.taskPoint_"
												+ ti.getTask().getTaskNode()
														.getId()));
						if (!"".equals(oriActor) && !"null".equals(oriActor)) {
							String[] oriActors = oriActor.split(",");
							int i;
							for (i = 0; i < conSignTasks.length; i++) {
								TaskInstance taskInstance = jbpmContext
										.getTaskInstance(Long
												.parseLong(conSignTasks[i]));
								if (taskInstance != null) {
									if (taskInstance.getActorId() != null
											&& !"".equals(taskInstance.getActorId())) {
										handlerSet.add(taskInstance.getActorId());
									} else {
										Set<PooledActor> actorSet = taskInstance
												.getPooledActors();
										if (actorSet != null
												&& !actorSet.isEmpty()) {
											for (PooledActor pooledActor : actorSet) {
												handlerSet.add(pooledActor
														.getActorId());
											}
										}
									}
								}
							}
							// The index i carries over from the loop above, so only the original
							// actors whose positions lie beyond the count of countersign tasks are
							// added. With 2 task ids and 3 entries in taskPoint, only the third
							// entry is added here.
							for (; i < oriActors.length; i++) {
								handlerSet.add(oriActors[i]);
							}
						}
					}
				}
			} else if (ti != null) {
				handlerSet.add(getUupInterface().getCurrentUserInfo().getUserId());
			}
			return handlerSet;
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * 获得某个指定的流程开始节点上的转移信息。 返回List，每行四列：转移名称、转移Id、并发标识、需选人的节点标识集合
	 * 
	 * @param workflowname
	 *            流程名称
	 * @return List 流程开始节点上的转移信息
	 */
	public List getStartNodeTransitions(String workflowname)
			throws WorkflowException {
		JbpmContext jbpmcontext = this.getJbpmContext();
		try {
			List transitions = new ArrayList();
			ProcessDefinition processdefinition = null;
			processdefinition = jbpmcontext.getGraphSession()
					.findLatestProcessDefinition(workflowname);
			// 获取开始节点
			Node startNode = processdefinition.getStartState();
			String concurrentFlag = "0";
			// The flag is computed once for the start node and copied into every row.
			if ("1".equals(getNextTranType(Long.valueOf(startNode.getId())))) {
				concurrentFlag = "1";
			}
			// 获取转移列表
			@SuppressWarnings("unchecked")
			List<Transition> transList = startNode.getLeavingTransitions();
			if (!(transList == null || transList.size() == 0)) {
				// 把每个转移的ID和名称装入列表中，返回给调用程序
				Object[] obj = null;
				for (Iterator iter = transList.iterator(); iter.hasNext();) {
					Transition transition = (Transition) iter.next();
					Set needToSetActorTaskNode = loopGetNeedToSelectActorTaskNode(
							jbpmcontext, transition, 0L);
					obj = new Object[] { transition.getName(),
							Long.valueOf(transition.getId()), concurrentFlag,
							needToSetActorTaskNode };
					transitions.add(obj);
				}
			} else {
				throw new WorkflowException("流程开始节点下没有任何转移存在!");
			}

			return transitions;
		} finally {
			jbpmcontext.close();
		}
	}

	/**
	 * 获得某个指定的流程开始节点上的下一个节点的转移信息。 返回List，每行四列：转移名称、转移Id、并发标识、需选人的节点标识集合
	 * 
	 * @param workflowname
	 *            流程名称
	 * @return List 流程开始节点下一个节点上的转移信息
	 */
	public List getFirstTaskNodeTransitions(String workflowname)
			throws WorkflowException {
		JbpmContext jbpmcontext = this.getJbpmContext();
		try {
			List transitions = new ArrayList();
			ProcessDefinition processdefinition = null;
			processdefinition = jbpmcontext.getGraphSession()
					.findLatestProcessDefinition(workflowname);
			// 获取开始节点
			Node startNode = processdefinition.getStartState();

			// 获取转移列表
			@SuppressWarnings("unchecked")
			List<Transition> transList = startNode.getLeavingTransitions();
			if (!(transList == null || transList.size() == 0)) {
				// 把每个转移的ID和名称装入列表中，返回给调用程序
				startNode = transList.get(0).getTo();
				String concurrentFlag = "0";
				if ("1".equals(getNextTranType(Long.valueOf(startNode.getId())))) {
					concurrentFlag = "1";
				}
				Object[] obj = null;
				List nextSteps = startNode.getLeavingTransitions();

				for (Iterator iter = nextSteps.iterator(); iter.hasNext();) {
					Transition transition = (Transition) iter.next();
					Set needToSetActorTaskNode = loopGetNeedToSelectActorTaskNode(
							jbpmcontext, transition, 0L);
					obj = new Object[] { transition.getName(),
							Long.valueOf(transition.getId()), concurrentFlag,
							needToSetActorTaskNode };
					transitions.add(obj);
				}
			} else {
				throw new WorkflowException("流程开始节点下没有任何转移存在!");
			}

			return transitions;
		} finally {
			jbpmcontext.close();
		}
	}

	/**
	 * 获得某个指定的流程开始节点上的下一个节点的转移信息。 返回List，每行两列：转移名称、转移Id
	 * 
	 * @param workflowname
	 *            流程名称
	 * @return List 流程开始节点下一个节点上的转移信息
	 */
	public List getFirstTaskNodeConcurrentTrans(String workflowname)
			throws WorkflowException {
		JbpmContext jbpmcontext = this.getJbpmContext();
		List transitions = new ArrayList();
		try {
			ProcessDefinition processdefinition = null;
			processdefinition = jbpmcontext.getGraphSession()
					.findLatestProcessDefinition(workflowname);
			// 获取开始节点
			Node startNode = processdefinition.getStartState();

			// 获取转移列表
			@SuppressWarnings("unchecked")
			List<Transition> transList = startNode.getLeavingTransitions();
			// 把每个转移的ID和名称装入列表中，返回给调用程序
			startNode = transList.get(0).getTo();
			Object[] obj = null;
			List nextSteps = startNode.getLeavingTransitions();

			for (Iterator iter = nextSteps.iterator(); iter.hasNext();) {
				Transition transition = (Transition) iter.next();
				obj = new Object[] { transition.getName(),
						Long.valueOf(transition.getId()) };
				transitions.add(obj);
			}
		} finally {
			jbpmcontext.close();
		}
		return transitions;
	}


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
								Long subProcessId = pi.getId();
								deleteBusinessData(subProcessId.toString(),null,null);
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
					t = (TwfInfoAssignTask)objList.get(i);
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
				returnUser = ((TwfInfoAssignTask)objList.get(0)).getAtTpersonId().toString();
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
		if(taskInstanceId==null || "".equals(taskInstanceId)){
			return null;
		}
		JbpmContext jc = getJbpmContext();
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
			// Node info is comma separated and ends with the business id and the form id, with
			// business id "0" meaning none ("action" settings add fields in front). For "x,y,0,5"
			// the result is {"5", null}.
			returnLst.add(new Object[]{nodeInfos[nodeInfos.length-1],nodeInfos[nodeInfos.length-2].equals("0")?null:nodeInfos[nodeInfos.length-2]});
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
			Transition transition = transList.get(0);
			Node secondNode = transition.getTo();

			String hql = "select t.nsTaskWordPrivil from TwfBaseNodesetting t where t.nsNodeId = ?";
			return String.valueOf((Object)getServiceDAO().findUnique(hql,new Object[]{Long.valueOf(secondNode.getId())}));
		} finally {
			jbpmContext.close();
		}
	}

    /**
     * 根据任务实例id获取该任务可用的下一步流转信息
     *
     * @param taskId 任务实例id
     * @return List 封装为Object[]的流转集合  {String transitionName, Long id, String concurrentFlag, Set needToSetActorTaskNode}
     * @throws WorkflowException
     */
    public List getNextTransitionsByTaskId(Long taskId) throws WorkflowException {
        JbpmContext jbpmcontext = getJbpmContext();
        List transitions = new ArrayList();
        try {
            TaskInstance taskInstance = jbpmcontext.getTaskInstance(taskId);
            // 当前节点的下一步流转类型为1时 concurrentFlag=1
            String concurrentFlag = "0";
            // The flag depends only on the current task node, so every transition in the result
            // carries the same value.
            if ("1".equals(getNextTranType(new Long(taskInstance.getTask()
                    .getTaskNode().getId())))) {
                concurrentFlag = "1";
            }
            List nextSteps = taskInstance.getAvailableTransitions();
            // Sorting by transition id gives a repeatable order; a list with one or no entries is
            // left as is.
            if (nextSteps.size() > 1) {
                Collections.sort(nextSteps, new Comparator<Transition>() {
                    @Override
                    public int compare(Transition o1, Transition o2) {
                        if (o1.getId() > o2.getId()) {
                            return 1;
                        }
                        return -1;
                    }
                });
            }
            Iterator iter = nextSteps.iterator();
            while (iter.hasNext()) {
                Transition transition = (Transition) iter.next();
                // For each transition, collects the task nodes reached from it that need actors
                // chosen within this process instance.
                Set needToSetActorTaskNode = loopGetNeedToSelectActorTaskNode(
                        jbpmcontext, transition, taskInstance.getProcessInstance()
                        .getId());
                Object[] obj = {transition.getName(),
                        new Long(transition.getId()), concurrentFlag,
                        needToSetActorTaskNode};
                transitions.add(obj);
            }
        } finally {
            jbpmcontext.close();
        }
        return transitions;
    }


    /**
     * 从审批记录表中根据TaskInstance的ID获取流程图中显示的审批记录Handle
     *
     * @param taskInstanceId
     * @return
     * 			List<Object[]> {Long taskInstanceId,String taskInstanceName,
     *          Date start,Date end,String actor,String content,Date handleDate,String
     *          signature}
     * @throws WorkflowException
     */
    @Deprecated
    public List<Object[]> getProcessHandleByTaskInstanceId(String taskInstanceId)
            throws WorkflowException {
        JbpmContext jbpmContext = getJbpmContext();
        try {
            // A non-numeric id throws NumberFormatException; the context is still closed by the
            // finally block.
            TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.parseLong(taskInstanceId));
            StringBuffer hql = new StringBuffer(
                    "select taskInstance.id, taskInstance.name, taskInstance.start,")
                    .append(" taskInstance.end, app.aiActor, app.aiContent, app.aiDate, app.aiDigital ")
                    .append(" from TwfInfoApproveinfo app, org.jbpm.taskmgmt.exe.TaskInstance taskInstance ")
                    .append(" where app.aiPiId = ? and taskInstance.id = app.aiTaskId order by app.aiDate");
            // Approval records are matched by the task's process instance, so records of every
            // task in that process are returned, ordered by approval date.
            return getServiceDAO().find(hql.toString(),
                            new Object[]{Long.valueOf(taskInstance.getProcessInstance().getId())});
        } finally {
            jbpmContext.close();
        }
    }


    /**
     * 读取指定用户(userId)的任务类型数据(对应界面上两个分页显示的数据)
     * @param page 分页对象
     * @param userId 用户ID
     * @param taskType 任务类型 0 待办 1 已办 2 运行 3 办结
     * @param assignType 移交情况 0 本人 1 移交 其他 全部
     * @param initiativeType 移交方向 1 接收 0 转出
     * @param processType 流程类型 ID  0 全部 -1 未分类
     * @param businessName 事项标题
     * @param userName 申请人
     * @param startDate 接收(转出)开始日期
     * @param endDate 接收(转出)结束日期
     * @return
     * @throws WorkflowException
     */
    public Page getAssignTaskInfoByUserId(Page page, String userId,
                                          String taskType, String assignType, String initiativeType,
                                          String processType, String businessName, String userName,
                                          Date startDate, Date endDate) throws WorkflowException {
        // Parameters are added in the same order their "?" placeholders are appended, so
        // conditions must not be reordered without moving their argsList.add calls too.
        List<Object> argsList = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer()
                .append("select ti.id,ti.create,ti.name,ti.processInstance.id,tb.biCreatedate,ti.isSuspended,")
                .append("tb.aiBiName,tb.biStartUserName, workflow.twfInfoProcessType.ptId,");
        // For transfers out ("0") the name shown is the receiving person's; for everything else it
        // is the sending person's.
        if ("0".equals(initiativeType)) {
            sql.append("tat.atTpersonName,");
        } else {
            sql.append("tat.atFpersonName,");
        }
        sql.append("tat.atAssignType")
                .append(" from ")
                .append(" TwfBaseWorkflow workflow, TwfInfoBuspdi tb, TwfInfoAssignTask tat, org.jbpm.taskmgmt.exe.TaskInstance ti ")
                .append(" where ");
        // 流程与流程的用户关系编号对应
        sql.append(" ti.processInstance.processDefinition.id = workflow.wfPdid");
        // 流程类型
        if("-1".equals(processType)) {// 存在未分配流程类型的情况
            sql.append(" and workflow.twfInfoProcessType.ptType is null ");
        }else if(!"0".equals(processType)) {
            sql.append(" and workflow.twfInfoProcessType.ptId = ? ");
            argsList.add(Long.valueOf(processType));
        }
        // 待办、已办、办结  0 表示待办，1 表示已办，2 表示运行  ，3 表示办结
        if("0".equals(taskType)) {
            sql.append(" and ti.isOpen = true and ti.isReceive is null ");
        } else if ("1".equals(taskType)) {
            sql.append(" and ti.isOpen = true and ti.isReceive = '1' ");
        } else if ("2".equals(taskType)) {
            sql.append(" and ti.isOpen = true ");
        } else if("3".equals(taskType)) {
            sql.append(" and ti.end is not null ");
        }
        // 任务类型为 本人处理(正常) 移交(转移) 全部
        if("0".equals(assignType) || "1".equals(assignType)) {// 本人、移交
            sql.append(" and tat.atTaskId = ti.id and tat.atAssignType = ?");
            argsList.add(assignType);
        }else {// 全部
            sql.append(" and tat.atTaskId = ti.id ");
        }
        //转移方向(转出、接收)
        if("0".equals(initiativeType)) {
            sql.append(" and tat.atFpersonId = ? ");
            argsList.add(userId);
        }else if ("1".equals(initiativeType)) {
            sql.append(" and tat.atTpersonId = ? ");
            argsList.add(userId);
        }else {
            // When initiativeType is neither "0" nor "1", this always-false condition makes the
            // query return no rows.
            sql.append(" and 1 != 1 ");
        }
        sql.append(" and ti.processInstance.id = tb.aiPiId");
        // 事项标题
        if (businessName != null && !"".equals(businessName)) {
            sql.append(" and tb.aiBiName like ? ");
            argsList.add("%" + businessName + "%");
        }
        // 申请人
        if (userName != null && !"".equals(userName)) {
            sql.append(" and tb.biStartUserName like ? ");
            argsList.add("%" + userName + "%");
        }
        // 转移起始时间
        if (startDate != null) {
            sql.append(" and ti.create >= ? ");
            argsList.add(startDate);
        }
        // 转移结束时间
        if (endDate != null) {
            sql.append(" and ti.create <= ? ");
            argsList.add(endDate);
        }
        // Newest tasks come first.
        sql.append(" order by ti.create desc");
        page = getServiceDAO().find(page, sql.toString(), argsList.toArray(new Object[argsList.size()]));
        return page;
    }

    /**
     * 根据任务id读取任务信息{任务名称|任务创建时间|任务结束时间|是否挂起|是否回退}
     * @param taskInstanceId
     * @return
     * @throws WorkflowException
     */
    public Object[] getTaskInstanceByTiId(String taskInstanceId)
            throws WorkflowException {
        // A null, empty or non-numeric id returns null instead of throwing.
        Long tiId = null;
        if(taskInstanceId == null || "".equals(taskInstanceId)) {
            return null;
        }
        try {
            tiId = Long.valueOf(taskInstanceId);
        } catch (NumberFormatException e) {
            return null;
        }
        StringBuffer hql = new StringBuffer(
                "select ti.name, ti.create, ti.end, ti.isSuspended, ti.isBackspace")
                .append(" from org.jbpm.taskmgmt.exe.TaskInstance ti")
                .append(" where ti.id = ?");
        // The select has five columns, so a found row comes back as an Object[] of name, create,
        // end, isSuspended and isBackspace.
        Object obj = getServiceDAO().findUnique(hql.toString(), new Object[]{tiId});
        if(obj != null) {
            return (Object[])obj;
        }else {
            return null;
        }
    }

    /**
     * 按集合元素个数生成以逗号分隔的占位符串，非集合或空集合时为单个占位符
     *
     * @param param
     * @return
     */
    private String buildCollectionStr(Object param) {
        // Returns one "?" per element, e.g. a 3-element collection gives "?,?,?"; null, an empty
        // collection or a non-collection gives a single "?".
        String buildStr = "?";
        if (param != null && param instanceof Collection<?>) {
            Collection collection = (Collection) param;
            if (collection == null || collection.isEmpty()) {
                return buildStr;
            }
            StringBuffer tmpStr = new StringBuffer("");
            for (int i = 0; i < collection.size(); i++) {
                tmpStr.append(",").append("?");
            }
            if (!"".equals(tmpStr.toString())) {
                buildStr = tmpStr.toString().substring(1);
            }
        }
        return buildStr;
    }

	/**
	 * 延迟查询的记录（业务ID或委派记录）中是否有该任务（第一列为任务ID）
	 */
	private boolean hasTaskRow(List<Object[]> lazyLst, Object taskId) {
		if (lazyLst != null) {
			for (Object[] lazyRow : lazyLst) {
				if (taskId.toString().equalsIgnoreCase(lazyRow[0].toString())) {
					return true;
				}
			}
		}
		return false;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see 根据条件和参数选择列查询TaskInfo,将结果封装在指定的分页对象内返回
	 */
	@SuppressWarnings("unchecked")
	public Page getTaskInfosByConditionForPage(Page page, List<String> toSelectItems,
			Map<String, Object> paramsMap, Map<String, String> orderMap, String customSelectItems,
			String customFromItems, String customQuery, Map<String, Object> customValues)
			throws WorkflowException {
		if (page == null) {
			logger.error("参数错误：page参数为空!");
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if ((toSelectItems == null || toSelectItems.size() <= 0)
				&& (customSelectItems == null || "".equals(customSelectItems))) {
			logger.info("要选择的数据项为空!");
			return page;
		}

		boolean isPi = false;
		boolean isNodeFormBusinessId = false;
		boolean needNodeFormBusinessId = false;
		boolean isTaskAssign = false;
		boolean isTaskNotAssign = false;
		boolean needTaskAssign = false;
		int taskIdColumn = 0;
		if (customQuery != null && customQuery.indexOf("@nodeBusinessId") != -1) {
			isNodeFormBusinessId = true;
		}
		if (paramsMap != null && paramsMap.containsKey("assignType")) {
			isTaskAssign = true;
			if ("3".equals(paramsMap.get("assignType").toString())) {
				isTaskNotAssign = true;
			}
		}
		Map<String, Integer> lazySearchLst = new HashMap<String, Integer>(0);// 延迟查找
		Map<String, Object> paramsLst = new HashMap<String, Object>(0);// 参数列表
		String pt = "TwfInfoProcessType pt";
		String taskForm = "TwfInfoProbusrelation taskForm";
		String assignTask = "TwfInfoAssignTask assignTask";
		List<String> fromLst = new ArrayList<String>(0);// from从表列表
		fromLst.add(pt);
		fromLst.add(taskForm);
		fromLst.add(assignTask);
		StringBuffer selectSequence = new StringBuffer("");// select查询字段
		String fromSequence = "";
		// 只要有查询“handlerId”，或者有自定义的查询条件中有"@handlerId"
		if ((paramsMap != null && paramsMap.containsKey("handlerId"))
				|| (customQuery != null && customQuery.indexOf("@handlerId") != -1)) {
			fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti join ti.pooledActors pa,";
		} else {
			fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti,";
		}
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");// where查询条件
		StringBuffer orderSequence = new StringBuffer("");// order by排序
		int i = 0;
		for (String toSelectItem : toSelectItems != null ? toSelectItems : new ArrayList<String>(0)) {// 获取要查询选择的数据项
			if ("taskId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.id");
				taskIdColumn = i + 1;
			} else if ("taskName".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.name");
			} else if ("taskNodeId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.nodeId");
			} else if ("taskNodeName".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.nodeName");
			} else if ("taskStartDate".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.start");
			} else if ("taskEndDate".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.end");
			} else if ("isBackspace".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.isBackspace");
			} else if ("isReceived".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.isReceive");
			} else if ("taskSuspend".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.isSuspended");
			} else if ("taskTimeout".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.isTimeout");
			} else if ("isHandlerNotExist".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.isActorNotExist");
			} else if ("taskFormId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.formId");
			} else if ("taskFormBusinessId".equals(toSelectItem)) {
				if (isNodeFormBusinessId) {
					selectSequence.append(",").append("taskForm.wrBusinessId");
				} else {
					selectSequence.append(",").append("ti.id");
					needNodeFormBusinessId = true;
					lazySearchLst.put("taskFormBusinessId", i);
				}
			} else if ("assignType".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atAssignType");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignType", i);
				}
			} else if ("assignHandlerName".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atFpersonName");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignHandlerName", i);
				}
			} else if ("toAssignHandlerName".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atTpersonName");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("toAssignHandlerName", i);
				}
			} else if ("assignHandlerId".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atFpersonId");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignHandlerId", i);
				}
			} else if ("toAssignHandlerId".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atTpersonId");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("toAssignHandlerId", i);
				}
			} else if ("processInstanceId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.processInstance.id");
			} else if ("processName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.name");
			} else if ("processDefinitionId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.processDefinition.id");
			} else if ("startUserName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.startUserName");
			} else if ("startUserId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.startUserId");
			} else if ("processStartDate".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.start");
			} else if ("processEndDate".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.end");
			} else if ("businessName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.businessName");
			} else if ("processTypeName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pt.ptName");
				if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
					whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
				}
				if (fromLst.contains(pt)) {
					fromSequence += (pt + ",");
					fromLst.remove(pt);
				}
			} else if ("processTypeId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.typeId");
			} else if ("processMainFormId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.mainFormId");
			} else if ("processMainFormBusinessId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.businessId");
			} else if ("processSuspend".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.isSuspended");
			} else if ("processTimeout".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.isTimeout");
			}
			i++;
		}
		if (paramsMap != null && !paramsMap.isEmpty()) {// 设置参数
			Set<String> paramsSet = paramsMap.keySet();
			String equal = " = ";
			String left = "";
			String right = "";
			for (String param : paramsSet) {
				Object paramsValue = paramsMap.get(param);
				if (paramsValue instanceof Collection) {
					equal = " in ";
					left = "(";
					right = ")";
				} else {
					equal = " = ";
					left = "";
					right = "";
				}
				if ("taskId".equals(param)) {
					whereSequence.append(" and ").append("ti.id").append(equal).append(left)
							.append(":tiid").append(right);
					paramsLst.put("tiid", "".equals(left) ? Long.valueOf(paramsValue.toString())
							: paramsValue);
				} else if ("taskName".equals(param)) {
					whereSequence.append(" and ").append("ti.name like :tiname");
					paramsLst.put("tiname", paramsMap.get(param));
				} else if ("taskNodeId".equals(param)) {
					whereSequence.append(" and ").append("ti.nodeId").append(equal).append(left)
							.append(":tinodeId").append(right);
					paramsLst.put("tinodeId", "".equals(left) ? Long.valueOf(paramsValue
							.toString()) : paramsValue);
				} else if ("taskNodeName".equals(param)) {
					whereSequence.append(" and ").append("ti.nodeName like :tinodename");
					paramsLst.put("tinodename", paramsMap.get(param));
				} else if ("handlerId".equals(param)) {
					whereSequence.append(" and ").append("pa.actorId").append(equal).append(left)
							.append(":paactorId").append(right);
					paramsLst
							.put("paactorId", "".equals(left) ? paramsValue.toString()
									: paramsValue);
				} else if ("taskStartDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.start >= :tistartstart");
					paramsLst.put("tistartstart", (Date) paramsMap.get(param));
				} else if ("taskStartDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.start <= :tistartend");
					paramsLst.put("tistartend", (Date) paramsMap.get(param));
				} else if ("taskEndDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.end >= :tiendstart");
					paramsLst.put("tiendstart", (Date) paramsMap.get(param));
				} else if ("taskEndDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.end <= :tiendend");
					paramsLst.put("tiendend", (Date) paramsMap.get(param));
				} else if ("isBackspace".equals(param)) {
					whereSequence.append(" and ").append("ti.isBackspace = :tiisbackspace");
					paramsLst.put("tiisbackspace", paramsMap.get(param).toString());
				} else if ("taskTimeout".equals(param)) {
					whereSequence.append(" and ").append("ti.isTimeout = :tiisTimeout");
					paramsLst.put("tiisTimeout", paramsMap.get(param).toString());
				} else if ("taskFormId".equals(param)) {
					whereSequence.append(" and ").append("ti.formId").append(equal).append(left)
							.append(":tiformId").append(right);
					paramsLst.put("tiformId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("taskSuspend".equals(param)) {
					whereSequence.append(" and ").append("ti.isSuspended = :tiissuspended");
					paramsLst.put("tiissuspended", !"0".equals(paramsMap.get(param).toString()));
				} else if ("taskType".equals(param)) {
					String paramValue = paramsMap.get(param).toString();
					if ("0".equals(paramValue)) {
						whereSequence
								.append(" and ti.isOpen = true and ti.isReceive is null");
					} else if ("1".equals(paramValue)) {
						whereSequence.append(" and ti.isOpen = true and ti.isReceive = '1'");
					} else if ("2".equals(paramValue)) {
						whereSequence.append(" and ti.isOpen = true");
					} else if ("3".equals(paramValue)) {
						whereSequence
								.append(" and ti.isOpen = false and ti.end is not null and ti.isCancelled = false");
					}
				} else if ("assignType".equals(param)) {
					if (isTaskNotAssign) {
						whereSequence
								.append(
										" and not exists(select assignTask.atTaskId from "
												+ "TwfInfoAssignTask assignTask where assignTask.atTaskId = ti.id)");
						continue;
					}
					String paramValue = paramsMap.get(param).toString();
					if (fromLst.contains(assignTask)) {
						fromSequence += (assignTask + ",");
						fromLst.remove(assignTask);
					}
					if ("0".equals(paramValue) || "1".equals(paramValue)) {
						whereSequence.append(
								" and assignTask.atTaskId = ti.id and "
										+ "assignTask.atAssignType = :atassigntype");
						paramsLst.put("atassigntype", paramsMap.get(param).toString());
					} else if ("2".equals(paramValue)) {
						whereSequence.append(" and assignTask.atTaskId = ti.id");
					}
				} else if ("assignHandlerName".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and assignTask.atFpersonName like :atfpersonname");
					paramsLst.put("atfpersonname", paramsMap.get(param));
				} else if ("toAssignHandlerName".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and assignTask.atTpersonName like :attpersonname");
					paramsLst.put("attpersonname", paramsMap.get(param));
				} else if ("assignHandlerId".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and ").append("assignTask.atFpersonId").append(equal)
							.append(left).append(":atFpersonId").append(right);
					paramsLst.put("atFpersonId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("toAssignHandlerId".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and ").append("assignTask.atTpersonId").append(equal)
							.append(left).append(":atTpersonId").append(right);
					paramsLst.put("atTpersonId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("isHandlerNotExist".equals(param)) {
					whereSequence.append(" and ti.isActorNotExist = :tisiactornotexist");
					paramsLst.put("tisiactornotexist", paramsMap.get(param).toString());
				} else if ("processInstanceId".equals(param)) {
					whereSequence.append(" and ").append("ti.processInstance.id").append(equal)
							.append(left).append(":tipiid").append(right);
					paramsLst.put("tipiid", "".equals(left) ? Long.valueOf(paramsValue.toString())
							: paramsValue);
				} else if ("processName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.name like :piname");
					paramsLst.put("piname", paramsMap.get(param));
				} else if ("processDefinitionId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.processDefinition.id").append(equal)
							.append(left).append(":pipdid").append(right);
					paramsLst.put("pipdid",
							"".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				} else if ("startUserName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
					paramsLst.put("pistartusername", "%" + paramsMap.get(param) + "%");
				} else if ("startUserId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.startUserId").append(equal)
							.append(left).append(":pistartUserId").append(right);
					paramsLst.put("pistartUserId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processStartDateStart".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.start >= :pistartstart");
					paramsLst.put("pistartstart", (Date) paramsMap.get(param));
				} else if ("processStartDateEnd".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.start <= :pistartend");
					paramsLst.put("pistartend", (Date) paramsMap.get(param));
				} else if ("processEndDateStart".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.end >= :piendstart");
					paramsLst.put("piendstart", (Date) paramsMap.get(param));
				} else if ("processEndDateEnd".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.end <= :piendend");
					paramsLst.put("piendend", (Date) paramsMap.get(param));
				} else if ("businessName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.businessName like :pibusinessname");
					paramsLst.put("pibusinessname", "%" + paramsMap.get(param) + "%");
				} else if ("processTypeName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					}
					whereSequence.append(" and ").append("pt.ptName like :ptptname");
					paramsLst.put("ptptname", paramsMap.get(param));
					if (fromLst.contains(pt)) {
						fromSequence += (pt + ",");
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					String paramValue = paramsMap.get(param).toString();
					if ("-1".equals(paramValue)) {
						if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						}
						whereSequence.append(" and ").append("pt.ptType is null");
						if (fromLst.contains(pt)) {
							fromSequence += (pt + ",");
							fromLst.remove(pt);
						}
						continue;
					}
					whereSequence.append(" and ").append("pi.typeId").append(equal).append(left)
							.append(":pitypeId").append(right);
					paramsLst.put("pitypeId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processMainFormId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left)
							.append(":pimainFormId").append(right);
					paramsLst.put("pimainFormId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processStatus".equals(param)) {// 0未完成1已完成
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					String processStatus = String.valueOf(paramsMap.get(param));
					if ("0".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.end is null");
					} else if ("1".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.end is not null");
					}
				} else if ("processSuspend".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.isSuspended = :piisSuspended");
					paramsLst.put("piisSuspended", !"0".equals((paramsMap.get(param)).toString()));
				} else if ("processTimeout".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
					paramsLst.put("piisTimeout", paramsMap.get(param).toString());
				}
			}
		}
		if (orderMap != null && !orderMap.isEmpty()) {// 设置排序
			Set<String> paramsSet = orderMap.keySet();
			for (String param : paramsSet) {
				String orderAttribute = orderMap.get(param);
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				if ("taskId".equals(param)) {
					orderSequence.append(",").append("ti.id").append(orderAttribute);
				} else if ("taskName".equals(param)) {
					orderSequence.append(",").append("ti.name").append(orderAttribute);
				} else if ("taskNodeId".equals(param)) {
					orderSequence.append(",").append("ti.nodeId").append(orderAttribute);
				} else if ("taskNodeName".equals(param)) {
					orderSequence.append(",").append("ti.nodeName").append(orderAttribute);
				} else if ("taskStartDate".equals(param)) {
					orderSequence.append(",").append("ti.start").append(orderAttribute);
				} else if ("taskEndDate".equals(param)) {
					orderSequence.append(",").append("ti.end").append(orderAttribute);
				} else if ("isBackspace".equals(param)) {
					orderSequence.append(",").append("ti.isBackspace").append(orderAttribute);
				} else if ("taskTimeout".equals(param)) {
					orderSequence.append(",").append("ti.isTimeout").append(orderAttribute);
				} else if ("isReceived".equals(param)) {
					orderSequence.append(",").append("ti.isReceive").append(orderAttribute);
				} else if ("taskSuspend".equals(param)) {
					orderSequence.append(",").append("ti.isSuspended").append(orderAttribute);
				} else if ("isHandlerNotExist".equals(param)) {
					orderSequence.append(",").append("ti.isActorNotExist").append(orderAttribute);
				} else if ("taskFormId".equals(param)) {
					orderSequence.append(",").append("ti.formId").append(orderAttribute);
				} else if ("taskFormBusinessId".equals(param) && isNodeFormBusinessId) {
					orderSequence.append(",").append("taskForm.wrBusinessId").append(orderAttribute);
				} else if ("assignType".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.atAssignType").append(
							orderAttribute);
				} else if ("assignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.atFpersonName").append(
							orderAttribute);
				} else if ("toAssignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.atTpersonName").append(
							orderAttribute);
				} else if ("assignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.atFpersonId").append(orderAttribute);
				} else if ("toAssignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.atTpersonId").append(orderAttribute);
				} else if ("processInstanceId".equals(param)) {
					orderSequence.append(",").append("ti.processInstance.id").append(orderAttribute);
				} else if ("processName".equals(param)) {
					orderSequence.append(",").append("pi.name").append(orderAttribute);
				} else if ("processDefinitionId".equals(param)) {
					orderSequence.append(",").append("pi.processDefinition.id").append(
							orderAttribute);
				} else if ("startUserName".equals(param)) {
					orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
				} else if ("startUserId".equals(param)) {
					orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
				} else if ("processStartDate".equals(param)) {
					orderSequence.append(",").append("pi.start").append(orderAttribute);
				} else if ("processEndDate".equals(param)) {
					orderSequence.append(",").append("pi.end").append(orderAttribute);
				} else if ("businessName".equals(param)) {
					orderSequence.append(",").append("pi.businessName").append(orderAttribute);
				} else if ("processTypeName".equals(param)) {
					orderSequence.append(",").append("pt.ptName").append(orderAttribute);
				} else if ("processTypeId".equals(param)) {
					orderSequence.append(",").append("pi.typeId").append(orderAttribute);
				} else if ("processMainFormId".equals(param)) {
					orderSequence.append(",").append("pi.mainFormId").append(orderAttribute);
				} else if ("processMainFormBusinessId".equals(param)) {
					orderSequence.append(",").append("pi.businessId ").append(orderAttribute);
				} else if ("processSuspend".equals(param)) {
					orderSequence.append(",").append("pi.isSuspended ").append(orderAttribute);
				} else if ("processTimeout".equals(param)) {
					orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
				}
			}
			// 按流程实例、流程类型的字段排序时关联其表
			if (!isPi && (orderSequence.indexOf("pi.") != -1 || orderSequence.indexOf("pt.") != -1)) {
				isPi = true;
				fromSequence = addPiQuery(fromSequence, whereSequence);
			}
			if (fromLst.contains(pt) && orderSequence.indexOf("pt.") != -1) {
				whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
				fromSequence += (pt + ",");
				fromLst.remove(pt);
			}
		}
		if (customSelectItems != null && !"".equals(customSelectItems)) {
			selectSequence.append(",").append(customSelectItems);
		}
		if (customFromItems != null && !"".equals(customFromItems)) {
			fromSequence += (customFromItems + ',');
		}
		if (customQuery != null && !"".equals(customQuery)) {
			if (customQuery.indexOf("@businessId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
			}
			if (customQuery.indexOf("@eFormId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
			}
			if (customQuery.indexOf("@processInstanceId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
			}
			if (customQuery.indexOf("@handlerId") != -1) {
				customQuery = customQuery.replaceAll("@handlerId", "pa.actorId");
			}
			if (customQuery.indexOf("@nodeBusinessId") != -1) {
				whereSequence
						.append(" and ")
						.append(
								"taskForm.wrPiId = ti.processInstance.id and taskForm.wrFormId = ti.formId");
				if (fromLst.contains(taskForm)) {
					fromSequence = new StringBuilder(",").append(taskForm).append(fromSequence)
							.toString();
					fromLst.remove(taskForm);
				}
				customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.wrBusinessId");
			}
			if (customQuery.indexOf("@nodeEFormId") != -1) {
				customQuery = customQuery.replaceAll("@nodeEFormId", "ti.formId");
			}
			if (customQuery.indexOf("@taskInstanceId") != -1) {
				customQuery = customQuery.replaceAll("@taskInstanceId", "ti.id");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		if (customValues != null) {
			paramsLst.putAll(customValues);
		}
		String sql = new StringBuilder("select ").append(
				!needNodeFormBusinessId && !needTaskAssign || taskIdColumn != 0 ? selectSequence
						.substring(1) : selectSequence.substring(1) + ",ti.id").append(" from ").append(
				fromSequence.substring(1, fromSequence.length() - 1)).append(" where ").append(
				whereSequence).append(
				"".equals(orderSequence.toString()) ? "" : (" order by "
						+ orderSequence.substring(1))).toString();
		page = getServiceDAO().findNamed(page, sql, paramsLst);
		if (needNodeFormBusinessId || needTaskAssign) {
			List<Long> taskIdsLst = new ArrayList<Long>(0);
			List<Object[]> pageLst = page.getResult();
			if (pageLst == null || pageLst.isEmpty()) {// 如果page为空，返回不查询
				return page;
			}
			for (Object[] obj : pageLst) {
				int taskIdPosition = taskIdColumn == 0 ? obj.length - 1 : taskIdColumn - 1;
				taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
			}
			List<Object[]> wrBusinessIdLst = null;
			List<Object[]> assignTaskLst = null;
			if (needNodeFormBusinessId) {
				String hql = "select ti.id, pr.wrBusinessId from TwfInfoProbusrelation pr," +
						" org.jbpm.taskmgmt.exe.TaskInstance ti " +
						"where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				wrBusinessIdLst = (List<Object[]>) query.list();
			}
			if (needTaskAssign) {
				// 有指定办理人时只取转给该办理人的委派记录
				Object tPersonId = paramsMap == null ? null : paramsMap.get("toAssignHandlerId");
				String hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, " 
						+ "assignTask.atTpersonName, assignTask.atFpersonId, assignTask.atTpersonId " 
						+ "from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask " 
						+ "where ti.id = assignTask.atTaskId "
						+ (tPersonId == null ? "" : "and assignTask.atTpersonId = :tPersonId ")
						+ "and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				if (tPersonId != null) {
					query.setParameter("tPersonId", tPersonId.toString());
				}
				assignTaskLst = (List<Object[]>) query.list();
			}
			List<Object[]> pageLst2 = new ArrayList<Object[]>(0);
			for (int j = 0; j < pageLst.size(); j++) {
				Object[] pageObj = pageLst.get(j);
				if (needNodeFormBusinessId) {
					int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId")
							.toString());
					if (!hasTaskRow(wrBusinessIdLst, pageObj[position])) {
						pageObj[position] = null;
					} else {
						for (Object[] wrBuObj : wrBusinessIdLst) {
							if (pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
								pageObj[position] = wrBuObj[1];
								break;
							}
						}
					}
				}
				if (needTaskAssign) {
					// 按任务ID列匹配委派记录（未选择任务ID时为最后一列）
					int position = taskIdColumn == 0 ? pageObj.length - 1 : taskIdColumn - 1;
					if (!hasTaskRow(assignTaskLst, pageObj[position])) {
						if (lazySearchLst.containsKey("assignType")) {
							position = Integer.parseInt(lazySearchLst.get("assignType").toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("assignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerName")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("toAssignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("assignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerId")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("toAssignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId")
									.toString());
							pageObj[position] = null;
						}
					} else {
						for (Object[] taObj : assignTaskLst) {
							if (pageObj[position].toString().equalsIgnoreCase(taObj[0].toString())) {
								if (lazySearchLst.containsKey("assignType")) {
									position = Integer.parseInt(lazySearchLst.get("assignType").toString());
									pageObj[position] = taObj[1];
								}
								if (lazySearchLst.containsKey("assignHandlerName")) {
									position = Integer.parseInt(lazySearchLst
											.get("assignHandlerName").toString());
									pageObj[position] = taObj[2];
								}
								if (lazySearchLst.containsKey("toAssignHandlerName")) {
									position = Integer.parseInt(lazySearchLst.get(
											"toAssignHandlerName").toString());
									pageObj[position] = taObj[3];
								}
								if (lazySearchLst.containsKey("assignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("assignHandlerId")
											.toString());
									pageObj[position] = taObj[4];
								}
								if (lazySearchLst.containsKey("toAssignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId")
											.toString());
									pageObj[position] = taObj[5];
								}
								break;
							}
						}
					}
				}
				pageLst2.add(pageObj);
			}
			page.setResult(pageLst2);
		}
		return page;
	}


	/*
	 * Builds the select, from, where and order parts of a paged SQL query over task instances,
	 * runs it, and then fills in the columns that have to be looked up separately.
	 */
	@SuppressWarnings("unchecked")
	public Page getTaskInfosByConditionForPage(Page page,
			List<String> toSelectItems, Map<String, Object> paramsMap,
			Map<String, String> orderMap, String customSelectItems,
			String customFromItems, String customQuery,
			List<Object> customValues, String customOrderBy) throws WorkflowException {
		if(page == null) {
			logger.error("参数错误：page参数为空!");
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if ((toSelectItems == null || toSelectItems.size() <= 0) 
				&& ((customSelectItems == null) || ("".equals(customSelectItems)))) {
			logger.info("要选择的数据项为空!");
			return page;
		}
			
		//标记是否已关联流程实例表
		boolean isPi = false;
		//标记是否需要查询节点表单业务ID
		boolean isNodeFormBusinessId = false;
		boolean needNodeFormBusinessId = false;
		//标记是否查询已分配任务信息
		boolean isTaskAssign = false;
		//标记是否查询未分配任务信息
		boolean isTaskNotAssign = false;
		boolean needTaskAssign = false;
		//ti.ID_字段在查询结果中的位置(从1开始,0表示未查询)
		int taskIdColumn = 0;
		
		if((customQuery != null) && (customQuery.indexOf("@nodeBusinessId") != -1)) {
			isNodeFormBusinessId = true;
		}
		
		if((paramsMap != null) && paramsMap.containsKey("assignType")) {
			isTaskAssign = true;
			if("3".equals(paramsMap.get("assignType").toString())) {
				isTaskNotAssign = true;
			}
		}
				
		//需要查询的字段在其他表中需要另外查询的字段位置
		Map<String, Integer> lazySearchLst = new HashMap<String, Integer>(0);
		//待执行sql中的查询条件值列表
		List<Object> paramsLst = new ArrayList<Object>(0);
		
		String hql = "";
		
		String pt = "T_WF_INFO_PROCESSTYPE pt";
		String taskForm = "T_WF_INFO_PROBUSRELATION taskForm";
		String assignTask = "T_WF_INFO_ASSIGN_TASK assignTask";
		List<String> fromLst = new ArrayList<String>(0);
		fromLst.add(pt);
		fromLst.add(taskForm);
		fromLst.add(assignTask);
		
		StringBuffer selectSequence = new StringBuffer("");
		String fromSequence = ((paramsMap == null || !paramsMap.containsKey("handlerId")) && 
								(customQuery == null || customQuery.indexOf("@handlerId") == -1)) ? 
								",JBPM_TASKINSTANCE ti," : 
								",jbpm_taskinstance ti " +
									"join jbpm_taskactorpool ta on (ti.id_ = ta.taskinstance_ ) " +
										"join jbpm_pooledactor pa on (ta.pooledactor_ = pa.id_)," ;
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		StringBuffer orderSequence = new StringBuffer("");
		
		if(toSelectItems != null && toSelectItems.size() > 0) {
			/*****************************select with jbpm_taskinstance info*********************************/
			//迭代要选择的列名
			int i = 0;
			for(String toSelectItem : toSelectItems) {				
				if("taskId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ID_ as tiid");
					taskIdColumn = i + 1;
				}else if("taskName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NAME_ as tiname");
				}else if("taskNodeId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NODE_ID_");
				}else if("taskNodeName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NODE_NAME_");
				}else if("taskStartDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.START_ as tistart");
				}else if("taskEndDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.END_ as tiend");
				}else if("isBackspace".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISBACKSPACE_");
				}else if("isReceived".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISRECEIVE_");
				}else if("taskSuspend".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISSUSPENDED_ as tisuspend");
				}else if("taskTimeout".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.IS_TIMEOUT as titimeout");
				}else if("isHandlerNotExist".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISACTORNOTEXIST_");
				}else if("taskFormId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.FORM_ID_");
				}else if("taskFormBusinessId".equals(toSelectItem)) {
					if(isNodeFormBusinessId) {
						selectSequence.append(",").append("taskForm.WR_BUSINESS_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needNodeFormBusinessId = true;
						
						lazySearchLst.put("taskFormBusinessId", i);
					}
				}else if("assignType".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_ASSIGN_TYPE");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignType", i);
					}
				}else if("assignHandlerName".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_FPERSON_NAME");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignHandlerName", i);
					}
				}else if("toAssignHandlerName".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_TPERSON_NAME");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("toAssignHandlerName", i);
					}
				}else if("assignHandlerId".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_FPERSON_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignHandlerId", i);
					}
				}else if("toAssignHandlerId".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_TPERSON_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("toAssignHandlerId", i);
					}
				}else if("processInstanceId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.PROCINST_");
				}else if("processName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.NAME_ as piname");
				}else if("processDefinitionId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.PROCESSDEFINITION_");
				}else if("startUserName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_USER_NAME_");
				}else if("startUserId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_USER_ID_");
				}else if("processStartDate".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_ as pistart");
				}else if("processEndDate".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.END_ as piend");
				}else if("businessName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.BUSINESS_NAME_");
				}else if("processTypeName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					
					selectSequence.append(",").append("pt.PT_NAME");
					
					if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
						whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
					}
					
					if(fromLst.contains(pt)) {
						fromSequence += pt + ",";
						fromLst.remove(pt);
					}
				}else if("processTypeId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.TYPE_ID_");
				}else if("processMainFormId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.MAINFORM_ID_");
				}else if("processMainFormBusinessId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.BUSINESS_ID");
				} else if ("processSuspend".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.ISSUSPENDED_ as pisuspend");
				} else if ("processTimeout".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.IS_TIMEOUT as piistimeout");
				}
				i++;
			}
		}
			
		/*****************************with(paramsMap)*******************************************/
		//select的where条件子句
		if((paramsMap != null) && (!paramsMap.isEmpty())) {
			Set<String> paramsSet = paramsMap.keySet();
			
			String equal = " = ";
			String left = "";
			String right = "";
			for (String param : paramsSet) {
				Object paramsValue = paramsMap.get(param);
				
				if (paramsValue instanceof Collection) {
					equal = " in ";
					left = "(";
					right = ")";
				} else {
					equal = " = ";
					left = "";
					right = "";
				}
				
				if ("taskId".equals(param)) {
					whereSequence.append(" and ").append("ti.ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else {
						paramsLst.addAll((Collection<Long>)paramsValue);
					}
				} else if ("taskName".equals(param)) {
					whereSequence.append(" and ").append("ti.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("taskNodeId".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else {
						paramsLst.addAll((Collection<Long>)paramsValue);
					}
				} else if ("taskNodeName".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("handlerId".equals(param)) {
					whereSequence.append(" and ").append("pa.ACTORID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("taskStartDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskStartDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskEndDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskEndDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("isBackspace".equals(param)) {
					whereSequence.append(" and ").append("ti.ISBACKSPACE_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("taskTimeout".equals(param)) {
					whereSequence.append(" and ").append("ti.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("taskFormId".equals(param)) {
					whereSequence.append(" and ").append("ti.FORM_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("taskSuspend".equals(param)) {
					whereSequence.append(" and ").append("ti.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				} else if ("taskType".equals(param)) {
					String paramValue = paramsMap.get(param).toString();
					if("0".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1 and " +
								"ti.ISRECEIVE_ is null");
					}else if("1".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1 and " +
								"ti.ISRECEIVE_ = '1'");
					}else if("2".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1");
					}else if("3".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 0 and ti.END_ is not null and ti.ISCANCELLED_ = 0");
					}
				} else if ("assignType".equals(param)) {
					if(isTaskNotAssign) {//未分配任务
						whereSequence.append(" and not exists(select " +
								"assignTask.AT_TASK_ID from T_WF_INFO_ASSIGN_TASK assignTask where " +
								"assignTask.AT_TASK_ID = ti.ID_)");
						
						continue;
					}
					String paramValue = paramsMap.get(param).toString();
					if(fromLst.contains(assignTask)) {
						fromSequence += assignTask + ",";
						fromLst.remove(assignTask);
					}
					if("0".equals(paramValue) || "1".equals(paramValue)) {
						whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_ " +
								"and assignTask.AT_ASSIGN_TYPE = ?");
						paramsLst.add(paramsMap.get(param).toString());
					}else if("2".equals(paramValue)) {
						whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_");
					}
				} else if ("assignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_FPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if ("toAssignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_TPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if ("assignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_FPERSON_ID")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("toAssignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_TPERSON_ID")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("isHandlerNotExist".equals(param)) { 
					whereSequence.append(" and ti.ISACTORNOTEXIST_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("processInstanceId".equals(param)) {
					whereSequence.append(" and ").append("ti.PROCINST_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("processDefinitionId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.PROCESSDEFINITION_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("startUserName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("startUserId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processStartDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processStartDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processEndDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processEndDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("businessName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.BUSINESS_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("processTypeName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					
					if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
						whereSequence.append(" and ").append(
								"pt.PT_ID = pi.TYPE_ID_ ");
					}
					
					whereSequence.append(" and ").append(
							"pt.PT_NAME like ?");
					paramsLst.add(paramsMap.get(param));
					
					if(fromLst.contains(pt)) {
						fromSequence += pt + ",";
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)) {//根节点流程类型--暂用-1表示,写死啦
						if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
							whereSequence.append(" and ").append(
									"pt.PT_ID = pi.TYPE_ID_ ");
						}
						whereSequence.append(" and ").append(
								"pt.PT_TYPE is null");
						
						if(fromLst.contains(pt)) {
							fromSequence += pt + ",";
							fromLst.remove(pt);
						}
						continue;
					}else {
						whereSequence.append(" and ").append("pi.TYPE_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("processMainFormId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.MAINFORM_ID_")
						.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processStatus".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String processStatus = String.valueOf(paramsMap.get(param));
					if("0".equals(processStatus)) {//未结束
						whereSequence.append(" and ").append("pi.END_ is null");
					}else if("1".equals(processStatus)){//已结束
						whereSequence.append(" and ").append("pi.END_ is not null");
					}
					
				} else if ("processSuspend".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
					
				} else if ("processTimeout".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
					
				}
			}
		}

		/***************************orderBy with(orderMap)******************************/
		if((orderMap != null) && (!orderMap.isEmpty())) {
			Set<String> paramsSet = orderMap.keySet();
			for (String param : paramsSet) {
				String orderAttribute = orderMap.get(param);//0是正序，其他是倒序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				if ("taskId".equals(param)) {
					orderSequence.append(",").append("ti.ID_ ").append(orderAttribute);
				} else if ("taskName".equals(param)) {
					orderSequence.append(",").append("ti.NAME_ ").append(orderAttribute);
				} else if ("taskNodeId".equals(param)) {
					orderSequence.append(",").append("ti.NODE_ID_ ").append(orderAttribute);
				} else if ("taskNodeName".equals(param)) {
					orderSequence.append(",").append("ti.NODE_NAME_ ").append(orderAttribute);
				} else if ("taskStartDate".equals(param)) {
					orderSequence.append(",").append("ti.START_ ").append(orderAttribute);
				} else if ("taskEndDate".equals(param)) {
					orderSequence.append(",").append("ti.END_ ").append(orderAttribute);
				} else if ("isBackspace".equals(param)) {
					orderSequence.append(",").append("ti.ISBACKSPACE_ ").append(orderAttribute);
				} else if ("taskTimeout".equals(param)) {
					orderSequence.append(",").append("ti.IS_TIMEOUT ").append(orderAttribute);
				} else if ("isReceived".equals(param)) {
					orderSequence.append(",").append("ti.ISRECEIVE_ ").append(orderAttribute);
				} else if ("taskSuspend".equals(param)) {
					orderSequence.append(",").append("ti.ISSUSPENDED_ ").append(orderAttribute);
				} else if ("isHandlerNotExist".equals(param)) {
					orderSequence.append(",").append("ti.ISACTORNOTEXIST_ ").append(orderAttribute);
				} else if ("taskFormId".equals(param)) {
					orderSequence.append(",").append("ti.FORM_ID_ ").append(orderAttribute);
				} else if ("taskFormBusinessId".equals(param) && isNodeFormBusinessId) {
					orderSequence.append(",").append("taskForm.WR_BUSINESS_ID ").append(orderAttribute);
				} else if ("assignType".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_ASSIGN_TYPE ").append(orderAttribute);
				} else if ("assignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_NAME ").append(orderAttribute);
				} else if ("toAssignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_NAME ").append(orderAttribute);
				} else if ("assignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_ID ").append(orderAttribute);
				} else if ("toAssignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_ID ").append(orderAttribute);
				} else if ("processInstanceId".equals(param)) {
					orderSequence.append(",").append("ti.PROCINST_ ").append(orderAttribute);
				} else if ("processName".equals(param)) {
					orderSequence.append(",").append("pi.NAME_ ").append(orderAttribute);
				} else if ("processDefinitionId".equals(param)) {
					orderSequence.append(",").append("pi.PROCESSDEFINITION_ ").append(orderAttribute);
				} else if ("startUserName".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_NAME_ ").append(orderAttribute);
				} else if ("startUserId".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_ID_ ").append(orderAttribute);
				} else if ("processStartDate".equals(param)) {
					orderSequence.append(",").append("pi.START_ ").append(orderAttribute);
				} else if ("processEndDate".equals(param)) {
					orderSequence.append(",").append("pi.END_ ").append(orderAttribute);
				} else if ("businessName".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_NAME_ ").append(orderAttribute);
				} else if ("processTypeName".equals(param)) {
					orderSequence.append(",").append("pt.PT_NAME ").append(orderAttribute);
				} else if ("processTypeId".equals(param)) {
					orderSequence.append(",").append("pi.TYPE_ID_ ").append(orderAttribute);
				} else if ("processMainFormId".equals(param)) {
					orderSequence.append(",").append("pi.MAINFORM_ID_ ").append(orderAttribute);
				} else if ("processMainFormBusinessId".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_ID ").append(orderAttribute);
				} else if ("processSuspend".equals(param)) {
					orderSequence.append(",").append("pi.ISSUSPENDED_ ").append(orderAttribute);
				} else if ("processTimeout".equals(param)) {
					orderSequence.append(",").append("pi.IS_TIMEOUT ").append(orderAttribute);
				}
			}
			//按流程实例、流程类型的字段排序时关联其表
			if(!isPi && (orderSequence.indexOf("pi.") != -1 || orderSequence.indexOf("pt.") != -1)) {
				isPi = true;
				fromSequence = addPiSql(fromSequence, whereSequence);
			}
			if(fromLst.contains(pt) && orderSequence.indexOf("pt.") != -1) {
				whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
				fromSequence += pt + ",";
				fromLst.remove(pt);
			}
		}
		
		/***************************customSelectItems with customQuery and customValues******************************/
		if((customSelectItems != null) && (!"".equals(customSelectItems))) {
			selectSequence.append(",").append(customSelectItems);
		}
		if((customFromItems!= null) && (!"".equals(customFromItems))) {
			fromSequence += customFromItems + ",";
		}
		if((customQuery != null) && (!"".equals(customQuery))) {
			if(customQuery.indexOf("@businessId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
		
				customQuery = customQuery.replaceAll("@businessId", "pi.BUSINESS_ID");
		
			}
			
			if(customQuery.indexOf("@eFormId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
			
				customQuery = customQuery.replaceAll("@eFormId", "pi.MAINFORM_ID_");
			}
		
			if(customQuery.indexOf("@processInstanceId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.ID_");
			}
			
			if(customQuery.indexOf("@handlerId") != -1) {
				customQuery = customQuery.replaceAll("@handlerId", "pa.ACTORID_");
			}
		
			if(customQuery.indexOf("@nodeBusinessId") != -1) {
				whereSequence.append(" and ").append("taskForm.WR_PI_ID = ti.PROCINST_ and taskForm.WR_FORM_ID = ti.FORM_ID_");
				if(fromLst.contains(taskForm)) {
					fromSequence = "," + taskForm + fromSequence;
					fromLst.remove(taskForm);
				}
				
				customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.WR_BUSINESS_ID");
			}
			
			if(customQuery.indexOf("@nodeEFormId") != -1) {
				customQuery = customQuery.replaceAll("@nodeEFormId", "ti.FORM_ID_");
			}
			if(customQuery.indexOf("@taskInstanceId") != -1) {
				customQuery = customQuery.replaceAll("@taskInstanceId", "ti.ID_");
			}
		
			whereSequence.append(" and ").append(customQuery);
		}
		if(customValues != null) {
			paramsLst.addAll(customValues);
		}
	
		/*****************************construct sql and excuteSqlForPage***********************/
		//需要延迟查询且未选择taskId时,在最后追加ti.ID_列
		String sql = "select " + ((!needNodeFormBusinessId && !needTaskAssign) || taskIdColumn != 0 ? selectSequence.substring(1) : selectSequence.substring(1) + ",ti.ID_") + 
		" from " + 
				fromSequence.substring(1, fromSequence.length() - 1) + 
		" where " + 
				whereSequence;
		String order = "".equals(orderSequence.toString()) ? "" : (" order by " + orderSequence.substring(1));
		String orderBy = "";
		if(customOrderBy != null && !"".equals(customOrderBy)) {
			if("".equals(order))
				orderBy = " order by " + customOrderBy;
			else
				orderBy = order + "," + customOrderBy;
		}else {
			orderBy = order;
		}
		
		page = getServiceDAO().excuteSqlForPage(page , sql, paramsLst, orderBy);
		if(!(needNodeFormBusinessId || needTaskAssign)) {//无需延迟查询直接返回
			return page;
		}
		/*****************************收集当前页的任务ID***********************/
		List<Long> taskIdsLst = new ArrayList<Long>(0);
		List<Object[]> pageLst = (List<Object[]>)page.getResult();
		if(pageLst == null || pageLst.isEmpty()) {//无需延迟查询直接返回
			return page;
		}
		
		for(Object[] obj : pageLst) {
			int taskIdPosition = taskIdColumn == 0 ? obj.length - 1 : taskIdColumn - 1;
			taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
		}
		List<Object[]> wrBusinessIdLst = null;
		List<Object[]> assignTaskLst = null;
		List<Object[]> pageLst2 = null;
		Query query;
		
		if(needNodeFormBusinessId) {
			hql = "select ti.id, pr.wrBusinessId" +
					" from TwfInfoProbusrelation pr, org.jbpm.taskmgmt.exe.TaskInstance ti" +
					" where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId" +
						" and ti.id in (:taskIds)";
			query = getServiceDAO().getSession().createQuery(hql);
			query.setParameterList("taskIds", taskIdsLst);
			wrBusinessIdLst = (List<Object[]>)query.list();
		}
		
		if(needTaskAssign) {
			//有指定办理人时只取转给该办理人的委派记录
			Object tPersonId = paramsMap == null ? null : paramsMap.get("toAssignHandlerId");
			hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, assignTask.atTpersonName, " +
					"assignTask.atFpersonId, assignTask.atTpersonId" +
					" from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask" +
					" where ti.id = assignTask.atTaskId" + (tPersonId == null ? "" : " and assignTask.atTpersonId = :tPersonId") +
						" and ti.id in (:taskIds)";
			query = getServiceDAO().getSession().createQuery(hql);
			query.setParameterList("taskIds", taskIdsLst);
			if(tPersonId != null) {
				query.setParameter("tPersonId", tPersonId.toString());
			}
			assignTaskLst = (List<Object[]>)query.list();
		}
		
		/*****************************根据查询结果给需要延迟查询的字段赋值***********************/
		pageLst2 = new ArrayList<Object[]>(0);
		for(int j = 0; j < pageLst.size(); j++) {
			Object[] pageObj = pageLst.get(j);
			if(needNodeFormBusinessId) {
				int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId").toString()); 
				if(hasTaskRow(wrBusinessIdLst, pageObj[position])) {
					for(Object[] wrBuObj : wrBusinessIdLst) {
						if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
							pageObj[position] = wrBuObj[1];
							break;
						}
					}
				}else {
					pageObj[position] = null;
				}
			}
			
			if(needTaskAssign) {
				//按任务ID列匹配委派记录(未选择任务ID时为最后一列)
				int position = taskIdColumn == 0 ? pageObj.length - 1 : taskIdColumn - 1;
				if(hasTaskRow(assignTaskLst, pageObj[position])) {
					for(Object[] taObj : assignTaskLst) {
						if(pageObj[position].toString().equalsIgnoreCase(taObj[0].toString())) {
							if(lazySearchLst.containsKey("assignType")) {
								position = Integer.parseInt(lazySearchLst.get("assignType").toString());
								pageObj[position] = taObj[1];
							}

							if(lazySearchLst.containsKey("assignHandlerName")) {
								position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString()); 
								pageObj[position] = taObj[2];
							}
							if(lazySearchLst.containsKey("toAssignHandlerName")) {
								position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString()); 
								pageObj[position] = taObj[3];
							}
							if(lazySearchLst.containsKey("assignHandlerId")) {
								position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString()); 
								pageObj[position] = taObj[4];
							}
							if(lazySearchLst.containsKey("toAssignHandlerId")) {
								position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString()); 
								pageObj[position] = taObj[5];
							}

							break;
						}
					}
				}else {
					if(lazySearchLst.containsKey("assignType")) {
						position = Integer.parseInt(lazySearchLst.get("assignType").toString());
						pageObj[position] = null;
					}

					if(lazySearchLst.containsKey("assignHandlerName")) {
						position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("toAssignHandlerName")) {
						position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("assignHandlerId")) {
						position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("toAssignHandlerId")) {
						position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString()); 
						pageObj[position] = null;
					}
				}
			}
			pageLst2.add(pageObj);
		}
		page.setResult(pageLst2);
		
	
		return page;
	}

	/**
	 * Builds one HQL query over jBPM task instances from named select items, filter values, sort
	 * keys and caller-supplied fragments, then fills some columns with a second query. Returns the
	 * rows as Object[] in select order. A null or empty result from the first query is returned as
	 * is. If nothing is selected, an empty list is returned, never null.
	 */
	public List<Object[]> getTaskInfosByConditionForList(List<String> toSelectItems,
			Map<String, Object> paramsMap,Map<String,String> orderIndexMap,
			String customSelectItems,String customFromItems,String customQuery,Map<String,Object> customValues)	
	throws WorkflowException {
		// At least one select source is needed. A null toSelectItems is iterated as an empty list.
		if((toSelectItems != null && toSelectItems.size() > 0) || (customSelectItems != null && !"".equals(customSelectItems))){
			boolean isPi = false;
			boolean isNodeFormBusinessId = false;
			boolean needNodeFormBusinessId = false;
			boolean isTaskAssign = false;
			boolean isTaskNotAssign = false;
			boolean needTaskAssign = false;
			int taskIdColumn = 0;
			// Detected before the select loop so that taskFormBusinessId can read
			// taskForm.wrBusinessId straight from the joined relation instead of being loaded in a
			// second query.
			if(customQuery != null && customQuery.indexOf("@nodeBusinessId") != -1){
				isNodeFormBusinessId = true;
			}	
			// assignType "3" selects tasks with no assignment record. The assignment columns then
			// become empty literals and the handler filters are skipped.
			if(paramsMap != null && paramsMap.containsKey("assignType")){
				isTaskAssign = true;
				if("3".equals(paramsMap.get("assignType").toString())){
					isTaskNotAssign = true;
				}
			} 
			// Maps each lazily loaded select item to its 0-based column index. That column holds
			// ti.id as a placeholder until the second query replaces it.
			Map<String,Integer> lazySearchLst = new HashMap<String,Integer>(0);
			Map<String,Object> paramsLst = new HashMap<String,Object>(0);
			String pt = "TwfInfoProcessType pt";
			String taskForm =  "TwfInfoProbusrelation taskForm";
			String assignTask = "TwfInfoAssignTask assignTask";
			// Entity declarations not yet in the FROM clause. Each one is removed when it is
			// added, so none is declared twice.
			List<String> fromLst = new ArrayList<String>(0);
			fromLst.add(pt);
			fromLst.add(taskForm);
			fromLst.add(assignTask);
			StringBuffer selectSequence = new StringBuffer("");
			String fromSequence = "";
			// The pooled-actor join (alias pa) is needed both for the handlerId filter and for
			// @handlerId in customQuery.
			if((paramsMap != null && paramsMap.containsKey("handlerId")) || (customQuery != null && customQuery.indexOf("@handlerId") != -1)){
				// Every FROM fragment starts and ends with a comma. The final query strips the
				// first and last character.
				fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti join ti.pooledActors pa,";
			}else{
				fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti,";
			}
			StringBuffer whereSequence = new StringBuffer(" 1=1 ");
			StringBuffer orderSequence = new StringBuffer("");
			
			int i = 0;
			for (String toSelectItem : toSelectItems != null ? toSelectItems : new ArrayList<String>(0)) {
				if ("taskId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.id");
					// 1-based position of ti.id in the select list; 0 means it was not selected.
					// For example, [taskName, taskId, assignType] gives taskIdColumn = 2, with the task
					// id in row index 1.
					taskIdColumn = i + 1;
				} else if ("taskName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.name");
				} else if ("taskNodeId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.nodeId");
				} else if ("taskNodeName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.nodeName");
				} else if ("taskStartDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.start");
				} else if ("taskEndDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.end");
				} else if ("isBackspace".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isBackspace");
				} else if ("isReceived".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isReceive");
				} else if ("taskSuspend".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isSuspended");
				} else if ("taskTimeout".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isTimeout");
				} else if ("isHandlerNotExist".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isActorNotExist");
				} else if ("taskFormId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.formId");
				} else if ("taskFormBusinessId".equals(toSelectItem)) { 
					//长业务标识
					if(isNodeFormBusinessId){
						selectSequence.append(",").append("taskForm.wrBusinessId");	
					}else{
						// Placeholder: the business id is resolved per task id after the main
						// query.
						selectSequence.append(",").append("ti.id");
						needNodeFormBusinessId = true;
						lazySearchLst.put("taskFormBusinessId", i);
					}
				} else if ("assignType".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						// An empty literal keeps the column count and positions unchanged for
						// tasks with no assignment.
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atAssignType");
					}else{
						// Placeholder task id, replaced after the main query.
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignType", i);
					}
				} else if ("assignHandlerName".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atFpersonName");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignHandlerName", i);
					}
				} else if ("toAssignHandlerName".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atTpersonName");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("toAssignHandlerName", i);
					}
				} else if ("assignHandlerId".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atFpersonId");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignHandlerId", i);
					}
				} else if ("toAssignHandlerId".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atTpersonId");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("toAssignHandlerId", i);
					}
				} else if ("processInstanceId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.processInstance.id");
				} else if ("processName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.name");
				} else if ("processDefinitionId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.processDefinition.id");	
				} else if ("startUserName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.startUserName");
				} else if ("startUserId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.startUserId");
				} else if ("processStartDate".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.start");
				} else if ("processEndDate".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.end");
				} else if ("businessName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.businessName");
				} else if ("processTypeName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pt.ptName");
					// The join condition may already have been added by a filter or another item,
					// so it is added only once.
					if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					}
					if(fromLst.contains(pt)){
						fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.typeId");
				} else if ("processMainFormId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.mainFormId");
				} else if ("processMainFormBusinessId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.businessId");
				} else if ("processSuspend".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.isSuspended");
				}else if("processTimeout".equals(toSelectItem)){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.isTimeout");
				}
				i++;
			}
			// Key order follows the map's iteration order, which decides the order of the AND
			// clauses.
			if (paramsMap != null && !paramsMap.isEmpty()) {
				Set<String> paramsSet = paramsMap.keySet();
				String equal = " = ";
				String left = "";
				String right = "";
				for (String param : paramsSet) {
					Object paramsValue =  paramsMap.get(param);
					// Collection values turn the condition into "in (:name)" and are bound
					// unchanged. Scalar values are converted, to Long for numeric ids and to
					// String otherwise. Both fragments are reset for every key.
					if(paramsValue instanceof Collection){
						equal = " in ";
						left = "(";
						right = ")";
					}else{
						equal = " = ";
						left = "";
						right = "";
					}
					if ("taskId".equals(param)) {
						whereSequence.append(" and ").append("ti.id").append(equal).append(left).append(":tiid").append(right);
						// A scalar task id must parse as a long, or Long.valueOf throws
						// NumberFormatException.
						paramsLst.put("tiid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("taskName".equals(param)) {
						whereSequence.append(" and ").append("ti.name like :tiname");
						paramsLst.put("tiname", paramsMap.get(param));
					} else if ("taskNodeId".equals(param)) {
						whereSequence.append(" and ").append("ti.nodeId").append(equal).append(left).append(":tinodeId").append(right);
						paramsLst.put("tinodeId", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("taskNodeName".equals(param)) {
						whereSequence.append(" and ").append("ti.nodeName like :tinodename");
						paramsLst.put("tinodename", paramsMap.get(param));
					} else if("handlerId".equals(param)){
						whereSequence.append(" and ").append("pa.actorId").append(equal).append(left).append(":paactorId").append(right);
						paramsLst.put("paactorId", "".equals(left)?paramsValue.toString():paramsValue);
					} else if ("taskStartDateStart".equals(param)) {
						whereSequence.append(" and ").append("ti.start >= :tistartstart");
						paramsLst.put("tistartstart", (Date) paramsMap.get(param));
					} else if ("taskStartDateEnd".equals(param)) {
						whereSequence.append(" and ").append("ti.start <= :tistartend");
						paramsLst.put("tistartend", (Date) paramsMap.get(param));
					}else if ("taskEndDateStart".equals(param)) {
						whereSequence.append(" and ").append("ti.end >= :tiendstart");
						paramsLst.put("tiendstart", (Date) paramsMap.get(param));
					} else if ("taskEndDateEnd".equals(param)) {
						whereSequence.append(" and ").append("ti.end <= :tiendend");
						paramsLst.put("tiendend", (Date) paramsMap.get(param));
					} else if ("isBackspace".equals(param)) {
						whereSequence.append(" and ").append("ti.isBackspace = :tiisbackspace");
						paramsLst.put("tiisbackspace", paramsMap.get(param).toString());
					}  else if ("taskTimeout".equals(param)) {
						whereSequence.append(" and ").append("ti.isTimeout = :tiisTimeout");
						paramsLst.put("tiisTimeout", paramsMap.get(param).toString());
					} else if ("taskFormId".equals(param)) {
						whereSequence.append(" and ").append("ti.formId").append(equal).append(left).append(":tiformId").append(right);
						paramsLst.put("tiformId", "".equals(left)?paramsValue.toString():paramsValue);
					} else if ("taskSuspend".equals(param)) {
						whereSequence.append(" and ").append("ti.isSuspended = :tiissuspended");
						// Any value other than "0" filters for suspended tasks.
						paramsLst.put("tiissuspended", !"0".equals(paramsMap.get(param).toString()));
					} else if ("taskType".equals(param)) {
						// Codes: 0 = open and isReceive null; 1 = open and received; 2 = open; 3 =
						// not open, ended and not cancelled. Any other value adds no condition.
						String paramValue = paramsMap.get(param).toString();
						if("0".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true and ti.isReceive is null");
						}else if("1".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true and ti.isReceive = '1'");
						}else if("2".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true");
						}else if("3".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = false and ti.end is not null and ti.isCancelled = false");
						}
					} else if("assignType".equals(param)){
						// The subquery declares its own assignTask alias, so the outer FROM does
						// not need TwfInfoAssignTask here.
						if(isTaskNotAssign){
							whereSequence.append(" and not exists(select assignTask.atTaskId ")
							.append("from TwfInfoAssignTask assignTask where assignTask.atTaskId = ti.id)");
						}else{
							String paramValue = paramsMap.get(param).toString();
							if(fromLst.contains(assignTask)){
								fromSequence = new StringBuilder(fromSequence).append(assignTask).append(",").toString();
								fromLst.remove(assignTask);
							}
							// 0 and 1 filter on that assignment type. 2 only requires an
							// assignment to exist. Any other value adds the entity to FROM without
							// joining it to the task.
							if("0".equals(paramValue) || "1".equals(paramValue)){
								whereSequence.append(" and assignTask.atTaskId = ti.id and assignTask.atAssignType = :atassigntype");
								paramsLst.put("atassigntype", paramsMap.get(param).toString());
							}
							else if("2".equals(paramValue)){
								whereSequence.append(" and assignTask.atTaskId = ti.id");
							}							
						}					
					} else if("assignHandlerName".equals(param)){
						// Handler filters apply only when assignType is present and not "3".
						// Otherwise they are silently ignored.
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and assignTask.atFpersonName like :atfpersonname");
							paramsLst.put("atfpersonname", paramsMap.get(param));
						}
					} else if("toAssignHandlerName".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and assignTask.atTpersonName like :attpersonname");
							paramsLst.put("attpersonname", paramsMap.get(param));
						}
					} else if("assignHandlerId".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and ").append("assignTask.atFpersonId").append(equal).append(left).append(":atFpersonId").append(right);
							paramsLst.put("atFpersonId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if("toAssignHandlerId".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and ").append("assignTask.atTpersonId").append(equal).append(left).append(":atTpersonId").append(right);
							paramsLst.put("atTpersonId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if ("isHandlerNotExist".equals(param)) {
						whereSequence.append(" and ti.isActorNotExist = :tisiactornotexist");
						paramsLst.put("tisiactornotexist", paramsMap.get(param).toString());
					} else if ("processInstanceId".equals(param)) {					
						whereSequence.append(" and ").append("ti.processInstance.id").append(equal).append(left).append(":tipiid").append(right);
						paramsLst.put("tipiid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("processName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.name like :piname");
						paramsLst.put("piname", paramsMap.get(param));
					} else if ("processDefinitionId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						} 
						whereSequence.append(" and ").append("pi.processDefinition.id").append(equal).append(left).append(":pipdid").append(right);
						paramsLst.put("pipdid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("startUserName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
						paramsLst.put("pistartusername", "%" + paramsMap.get(param) + "%");
					} 
					else if ("startUserId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.startUserId").append(equal).append(left).append(":pistartUserId").append(right);
						paramsLst.put("pistartUserId", "".equals(left)?paramsValue.toString():paramsValue);
					}
					else if ("processStartDateStart".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.start >= :pistartstart");
						paramsLst.put("pistartstart", (Date) paramsMap.get(param));
					} else if ("processStartDateEnd".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.start <= :pistartend");
						paramsLst.put("pistartend", (Date) paramsMap.get(param));
					}else if ("processEndDateStart".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.end >= :piendstart");
						paramsLst.put("piendstart", (Date) paramsMap.get(param));
					} else if ("processEndDateEnd".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.end <= :piendend");
						paramsLst.put("piendend", (Date) paramsMap.get(param));
					} else if ("businessName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.businessName like :pibusinessname");
						paramsLst.put("pibusinessname", "%" + paramsMap.get(param) + "%");
					} else if ("processTypeName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						}
						whereSequence.append(" and ").append("pt.ptName like :ptptname");
						paramsLst.put("ptptname", paramsMap.get(param));
						if(fromLst.contains(pt)){
							fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
					} else if ("processTypeId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						String paramValue = paramsMap.get(param).toString();
						// "-1" means a process type whose ptType is null. This needs the process
						// type entity joined.
						if("-1".equals(paramValue)){
							if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
								whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
							}
							whereSequence.append(" and ").append("pt.ptType is null");
							if(fromLst.contains(pt)){
								fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
								fromLst.remove(pt);
							}
						}else{
							whereSequence.append(" and ").append("pi.typeId").append(equal).append(left).append(":pitypeId").append(right);
							paramsLst.put("pitypeId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if ("processMainFormId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left).append(":pimainFormId").append(right);
						paramsLst.put("pimainFormId", "".equals(left)?paramsValue.toString():paramsValue);
					}  else if ("processStatus".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						String processStatus = String.valueOf(paramsMap.get(param));
						// 0 keeps processes with no end date and 1 those with one. Other values
						// add no condition.
						if("0".equals(processStatus)){
							whereSequence.append(" and ").append("pi.end is null");
						}else if("1".equals(processStatus)){
							whereSequence.append(" and ").append("pi.end is not null");
						}
					} else if ("processSuspend".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.isSuspended = :piissuspended");
						paramsLst.put("piissuspended", !"0".equals(paramsMap.get(param).toString()));
					}  else if("processTimeout".equals(param)){
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
						paramsLst.put("piisTimeout", paramsMap.get(param).toString());
					}
				}
			}
			// "0" sorts ascending and any other value descending. Sort precedence follows the
			// map's iteration order. pi and pt are joined below for their sort keys; taskForm and
			// assignTask keys sort only when a custom query or filter has joined that alias, as
			// those columns are otherwise filled after the query.
			if (orderIndexMap != null && !orderIndexMap.isEmpty()) {
				Set<String> paramsSet = orderIndexMap.keySet();
				for (String param : paramsSet) {
					String orderAttribute = orderIndexMap.get(param);
					orderAttribute = "0".equals(orderAttribute)?"":" desc";
					if ("taskId".equals(param)) {
						orderSequence.append(",").append("ti.id").append(orderAttribute);
					} else if ("taskName".equals(param)) {
						orderSequence.append(",").append("ti.name").append(orderAttribute);
					} else if ("taskNodeId".equals(param)) {
						orderSequence.append(",").append("ti.nodeId").append(orderAttribute);
					} else if ("taskNodeName".equals(param)) {
						orderSequence.append(",").append("ti.nodeName").append(orderAttribute);
					} else if ("taskStartDate".equals(param)) {
						orderSequence.append(",").append("ti.start").append(orderAttribute);
					}else if ("taskEndDate".equals(param)) {
						orderSequence.append(",").append("ti.end").append(orderAttribute);
					}else if ("isBackspace".equals(param)) {
						orderSequence.append(",").append("ti.isBackspace").append(orderAttribute);
					}  else if ("taskTimeout".equals(param)) {
						orderSequence.append(",").append("ti.isTimeout").append(orderAttribute);
					}else if ("isReceived".equals(param)) {
						orderSequence.append(",").append("ti.isReceive").append(orderAttribute);
					} else if ("taskSuspend".equals(param)) {
						orderSequence.append(",").append("ti.isSuspended").append(orderAttribute);
					}else if ("isHandlerNotExist".equals(param)) {
						orderSequence.append(",").append("ti.isActorNotExist").append(orderAttribute);
					} else if ("taskFormId".equals(param)) {
						orderSequence.append(",").append("ti.formId").append(orderAttribute);
					}else if ("taskFormBusinessId".equals(param) && isNodeFormBusinessId) {
						orderSequence.append(",").append("taskForm.wrBusinessId").append(orderAttribute);
					}else if ("assignType".equals(param) && !fromLst.contains(assignTask)){
						orderSequence.append(",").append("assignTask.atAssignType").append(orderAttribute);
					}else if ("assignHandlerName".equals(param) && !fromLst.contains(assignTask)){
						orderSequence.append(",").append("assignTask.atFpersonName").append(orderAttribute);
					}else if ("toAssignHandlerName".equals(param) && !fromLst.contains(assignTask)){
						orderSequence.append(",").append("assignTask.atTpersonName").append(orderAttribute);
					}else if ("assignHandlerId".equals(param) && !fromLst.contains(assignTask)){
						orderSequence.append(",").append("assignTask.atFpersonId").append(orderAttribute);
					}else if ("toAssignHandlerId".equals(param) && !fromLst.contains(assignTask)){
						orderSequence.append(",").append("assignTask.atTpersonId").append(orderAttribute);
					} else if ("processInstanceId".equals(param)) {
						orderSequence.append(",").append("ti.processInstance.id").append(orderAttribute);
					} else if ("processName".equals(param)) {
						orderSequence.append(",").append("pi.name").append(orderAttribute);
					} else if ("processDefinitionId".equals(param)) {
						orderSequence.append(",").append("pi.processDefinition.id").append(orderAttribute);
					} else if ("startUserName".equals(param)) {
						orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
					} 
					else if ("startUserId".equals(param)) {
						orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
					}
					else if ("processStartDate".equals(param)) {
						orderSequence.append(",").append("pi.start").append(orderAttribute);
					} else if ("processEndDate".equals(param)) {
						orderSequence.append(",").append("pi.end").append(orderAttribute);
					} else if ("businessName".equals(param)) {
						orderSequence.append(",").append("pi.businessName").append(orderAttribute);
					} else if ("processTypeName".equals(param)) {
						orderSequence.append(",").append("pt.ptName").append(orderAttribute);
					} else if ("processTypeId".equals(param)) {
						orderSequence.append(",").append("pi.typeId").append(orderAttribute);
					} else if ("processMainFormId".equals(param)) {
						orderSequence.append(",").append("pi.mainFormId").append(orderAttribute);
					} else if ("processMainFormBusinessId".equals(param)) {
						orderSequence.append(",").append("pi.businessId ").append(orderAttribute);
					} else if ("processSuspend".equals(param)) {
						orderSequence.append(",").append("pi.isSuspended ").append(orderAttribute);
					} else if("processTimeout".equals(param)){
						orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
					}
				}
				// 按流程实例、流程类型的字段排序时关联其表
				if(!isPi && (orderSequence.indexOf("pi.") != -1 || orderSequence.indexOf("pt.") != -1)){
					isPi = true;
					fromSequence = addPiQuery(fromSequence,whereSequence);
				}
				if(fromLst.contains(pt) && orderSequence.indexOf("pt.") != -1){
					whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
					fromLst.remove(pt);
				}
			}
			if(customSelectItems != null && !"".equals(customSelectItems)){
				selectSequence.append(",").append(customSelectItems);
			}
			if(customFromItems != null && !"".equals(customFromItems)){
				// A custom FROM fragment must not carry its own leading or trailing comma, since
				// the surrounding commas are added and stripped here.
				fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
			}
			// The @-tokens are replaced with HQL paths. Tokens that refer to the process instance
			// make sure pi is joined first. No token is a substring of another, so the replacement
			// order does not matter.
			if(customQuery != null && !"".equals(customQuery)){
				if(customQuery.indexOf("@businessId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
				}
				if(customQuery.indexOf("@eFormId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
				}
				if(customQuery.indexOf("@processInstanceId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
				}
				if(customQuery.indexOf("@handlerId") != -1){
					// No join is added here. The pooled-actor join was already chosen at the top
					// from the same token.
					customQuery = customQuery.replaceAll("@handlerId", "pa.actorId");
				}
				if(customQuery.indexOf("@nodeBusinessId") != -1){
					whereSequence.append(" and ").append("taskForm.wrPiId = ti.processInstance.id and taskForm.wrFormId = ti.formId");
					if(fromLst.contains(taskForm)){
						// taskForm is put at the front of the FROM list. The string's leading
						// comma is kept so the final trim still works.
						fromSequence = new StringBuilder(",").append(taskForm).append(fromSequence).toString();
						fromLst.remove(taskForm);
					}
					customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.wrBusinessId");
				}
				if(customQuery.indexOf("@nodeEFormId") != -1){
					customQuery = customQuery.replaceAll("@nodeEFormId", "ti.formId");
				}
				if(customQuery.indexOf("@taskInstanceId") != -1){
					customQuery = customQuery.replaceAll("@taskInstanceId", "ti.id");
				}
				whereSequence.append(" and ").append(customQuery);
			}
			if(customValues != null){
				// Added last, so a custom value overrides a generated parameter of the same name.
				paramsLst.putAll(customValues);
			}
			
			// substring(1) drops the leading comma of the select list. The FROM list loses both
			// its outer commas, and ORDER BY is added only when some sort key matched.
			String sql = new StringBuilder("select ").append(
					(!needNodeFormBusinessId && !needTaskAssign) || taskIdColumn != 0
							? selectSequence.substring(1) : selectSequence.substring(1) + ",ti.id").append(
					" from ").append(
					fromSequence.substring(1, fromSequence.length() - 1)).append(
					" where ").append(whereSequence).append(
					"".equals(orderSequence.toString()) ? "" : new StringBuilder(
							" order by ").append(
							orderSequence.substring(1)).toString()).toString();

			List<Object[]> pageLst = getServiceDAO().findNamed(sql,paramsLst);
			if(pageLst == null || pageLst.isEmpty()){
				return pageLst;
			}
			
			// With no placeholder columns, the first query already gives the final rows.
			if(!needNodeFormBusinessId && !needTaskAssign){
				return pageLst;
			}
			List<Long> taskIdsLst = new ArrayList<Long>(0);
			for(Object[] obj : pageLst){
				// If ti.id was not selected, the task id is read from the last column.
				int taskIdPosition = (taskIdColumn == 0?obj.length - 1:taskIdColumn - 1);
				taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
			}
			List<Object[]> wrBusinessIdLst = null;
			List<Object[]> assignTaskLst = null;
			if(needNodeFormBusinessId){
				// Loads business ids only for the task ids on this page, matched through the
				// task's process instance and form.
				String hql = "select ti.id, pr.wrBusinessId from TwfInfoProbusrelation pr, org.jbpm.taskmgmt.exe.TaskInstance ti where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				wrBusinessIdLst = query.list();
			}
			if(needTaskAssign){
				// With a toAssignHandlerId entry in paramsMap only assignments to that person are
				// loaded, otherwise every assignment of the page's tasks.
				Object tPersonId = paramsMap == null ? null : paramsMap.get("toAssignHandlerId");
				String hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, assignTask.atTpersonName, assignTask.atFpersonId, assignTask.atTpersonId " +
						     "from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask where ti.id = assignTask.atTaskId " +
						     (tPersonId == null ? "" : "and assignTask.atTpersonId = :tPersonId ") + "and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				if(tPersonId != null){
					query.setParameter("tPersonId", tPersonId.toString());
				}
				assignTaskLst = query.list();
			}
			// replace the ti.id placeholder columns with the lazily loaded values
			List<Object[]> pageLst2 = new ArrayList<Object[]>(0);
			// Rows are changed in place. pageLst2 holds the same arrays in the same order.
			for(int j = 0; j < pageLst.size(); j++){
				Object[] pageObj =  pageLst.get(j);
				if(needNodeFormBusinessId){
					int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId").toString());
					if(hasTaskRow(wrBusinessIdLst, pageObj[position])){
						for(Object[] wrBuObj : wrBusinessIdLst){
							// Ids are compared as strings because the placeholder and the loaded
							// id may differ in numeric type.
							if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())){
								pageObj[position] = wrBuObj[1];
								break;
							}
						}
					}else{
						// No business id for this row's task, so the placeholder is cleared.
						pageObj[position] = null;
					}
				}
				if(needTaskAssign){
					// Assignments are matched on the row's task id column (the last column when
					// taskId was not selected), so assignType need not be among the selected items.
					int position = (taskIdColumn == 0?pageObj.length - 1:taskIdColumn - 1);
					if(hasTaskRow(assignTaskLst, pageObj[position])){
						for(Object[] taObj : assignTaskLst){
							if(pageObj[position].toString().equalsIgnoreCase(taObj[0].toString())){
								if(lazySearchLst.containsKey("assignType")){
									position = Integer.parseInt(lazySearchLst.get("assignType").toString());
									pageObj[position] = taObj[1];
								}
								if(lazySearchLst.containsKey("assignHandlerName")){
									position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
									pageObj[position] = taObj[2];
								}
								if(lazySearchLst.containsKey("toAssignHandlerName")){
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
									pageObj[position] = taObj[3];
								}
								if(lazySearchLst.containsKey("assignHandlerId")){
									position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
									pageObj[position] = taObj[4];
								}
								if(lazySearchLst.containsKey("toAssignHandlerId")){
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
									pageObj[position] = taObj[5];
								}
								break;
							}
						}
					}else{
						// No assignment for this row's task, so every assignment placeholder in
						// the row is cleared.
						if(lazySearchLst.containsKey("assignType")){
							position = Integer.parseInt(lazySearchLst.get("assignType").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("assignHandlerName")){
							position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerName")){
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("assignHandlerId")){
							position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerId")){
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
							pageObj[position] = null;
						}
					}
				}
				
				pageLst2.add(pageObj);
			}
			pageLst = pageLst2;
			return pageLst;
		}else{
			// Nothing was selected, so no query is run.
			logger.info("要选择的数据项为空!");
		}
		return new ArrayList<Object[]>(0);
	}
	
	public List<Object[]> getTaskInfosByConditionForList(List<String> toSelectItems,
			Map<String, Object> paramsMap, Map<String, String> orderMap,
			String customSelectItems, String customFromItems,
			String customQuery, List<Object> customValues, String customOrderBy)
			throws WorkflowException {
		if ((toSelectItems == null || toSelectItems.size() < 1) && (customSelectItems == null || "".equals(customSelectItems))) {
			logger.info("要选择的数据项为空!");
			return new ArrayList<Object[]>(0);
		}
		boolean isPi = false;
		boolean isNodeFormBusinessId = false;
		boolean needNodeFormBusinessId = false;//是否需要节点表单业务id
		boolean isTaskAssign = false;
		boolean isTaskNotAssign = false;
		boolean needTaskAssign = false;//是否需要任务转交信息
		int taskIdColumn = 0;//任务实例id所在列的位置(从1开始)
		if(customQuery != null && customQuery.indexOf("@nodeBusinessId") != -1) {
			isNodeFormBusinessId = true;
		}
		if(paramsMap != null && paramsMap.containsKey("assignType")) {
			isTaskAssign = true;
			if("3".equals(paramsMap.get("assignType").toString())) {
				isTaskNotAssign = true;
			}
		}
		Map<String, Integer> lazySearchLst = new HashMap<String, Integer>(0);
		List<Object> paramsLst = new ArrayList<Object>(0);
		//表或表别名
		String pt = "T_WF_INFO_PROCESSTYPE pt";
		String taskForm = "T_WF_INFO_PROBUSRELATION taskForm";
		String assignTask = "T_WF_INFO_ASSIGN_TASK assignTask";
		
		List<String> fromLst = new ArrayList<String>(0);
		fromLst.add(pt);
		fromLst.add(taskForm);
		fromLst.add(assignTask);
		
		StringBuffer selectSequence = new StringBuffer("");
		String fromSequence = ((paramsMap != null && paramsMap.containsKey("handlerId")) || 
				(customQuery != null && customQuery.indexOf("@handlerId") != -1)) ? ",jbpm_taskinstance ti join jbpm_taskactorpool ta on (ti.id_ = ta.taskinstance_ ) join jbpm_pooledactor pa on (ta.pooledactor_ = pa.id_)," : ",JBPM_TASKINSTANCE ti,";
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		StringBuffer orderSequence = new StringBuffer("");
		
		int i = 0;
		//选择项
		for(String toSelectItem : toSelectItems != null ? toSelectItems : new ArrayList<String>(0)) {
			if("taskId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.ID_ as tiid");
				taskIdColumn = i + 1;
			} else if("taskName".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.NAME_ as tiname");
			} else if("taskNodeId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.NODE_ID_");
			} else if("taskNodeName".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.NODE_NAME_");
			} else if("taskStartDate".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.START_ as tistart");
			} else if("taskEndDate".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.END_ as tiend");
			} else if("isBackspace".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.ISBACKSPACE_");
			} else if("isReceived".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.ISRECEIVE_");
			} else if("taskSuspend".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.ISSUSPENDED_ as tisuspend");
			} else if("taskTimeout".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.IS_TIMEOUT as titimeout");
			} else if("isHandlerNotExist".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.ISACTORNOTEXIST_");
			} else if("taskFormId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.FORM_ID_");
			} else if("taskFormBusinessId".equals(toSelectItem)) {
				if(isNodeFormBusinessId) {
					selectSequence.append(",").append("taskForm.WR_BUSINESS_ID");
				} else {
					selectSequence.append(",").append("ti.ID_ as tiid" + i);
					//表示需要另外动态加载节点的业务id
					needNodeFormBusinessId = true;
					//记录该选择项所在的位置
					lazySearchLst.put("taskFormBusinessId", i);
				}
			} else if("assignType".equals(toSelectItem)) {
				if(isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else {
					if(isTaskAssign) {
						selectSequence.append(",").append("assignTask.AT_ASSIGN_TYPE");
					} else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						//表示需要另外动态加载任务转交的信息
						needTaskAssign = true;
						//记录该选择项所在的位置
						lazySearchLst.put("assignType", i);
					}
				}
			} else if("assignHandlerName".equals(toSelectItem)) {
				if(isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else {
					if(isTaskAssign) {
						selectSequence.append(",").append("assignTask.AT_FPERSON_NAME");
					} else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						//表示需要另外动态加载任务转交的信息
						needTaskAssign = true;
						//记录该选择项所在的位置
						lazySearchLst.put("assignHandlerName", i);
					}
				}
			} else if("toAssignHandlerName".equals(toSelectItem)) {
				if(isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else {
					if(isTaskAssign) {
						selectSequence.append(",").append("assignTask.AT_TPERSON_NAME");
					} else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						//表示需要另外动态加载任务转交的信息
						needTaskAssign = true;
						//记录该选择项所在的位置
						lazySearchLst.put("toAssignHandlerName", i);
					}
				}
			} else if("assignHandlerId".equals(toSelectItem)) {
				if(isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else {
					if(isTaskAssign) {
						selectSequence.append(",").append("assignTask.AT_FPERSON_ID");
					} else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						//表示需要另外动态加载任务转交的信息
						needTaskAssign = true;
						//记录该选择项所在的位置
						lazySearchLst.put("assignHandlerId", i);
					}
				}
			} else if("toAssignHandlerId".equals(toSelectItem)) {
				if(isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else {
					if(isTaskAssign) {
						selectSequence.append(",").append("assignTask.AT_TPERSON_ID");
					} else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						//表示需要另外动态加载任务转交的信息
						needTaskAssign = true;
						//记录该选择项所在的位置
						lazySearchLst.put("toAssignHandlerId", i);
					}
				}
			} else if("processInstanceId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.PROCINST_");
			} else if("processName".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.NAME_ as piname");
			} else if("processDefinitionId".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.PROCESSDEFINITION_");
			} else if("startUserName".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.START_USER_NAME_");
			} else if("startUserId".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.START_USER_ID_");
			} else if("processStartDate".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.START_ as pistart");
			} else if("processEndDate".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.END_ as piend");
			} else if("businessName".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.BUSINESS_NAME_");
			} else if("processTypeName".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pt.PT_NAME");
				if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
					whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
				}
				if(fromLst.contains(pt)) {
					fromSequence = fromSequence + pt + ",";
					fromLst.remove(pt);
				}
			} else if("processTypeId".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.TYPE_ID_");
			} else if("processMainFormId".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.MAINFORM_ID_");
			} else if("processMainFormBusinessId".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.BUSINESS_ID");
			} else if("processSuspend".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.ISSUSPENDED_ as pisuspend");
			} else if("processTimeout".equals(toSelectItem)) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.IS_TIMEOUT as piistimeout");
			}
			i++;
		}
		
		if(paramsMap != null && !paramsMap.isEmpty()) {
			Set<String> paramsSet = paramsMap.keySet();
			String equal = " = ";
			String left = "";
			String right = "";
			for(String param : paramsSet) {
				Object paramsValue = paramsMap.get(param);
				if(paramsValue instanceof Collection) {
					equal = " in ";
					left = "(";
					right = ")";
				} else {
					equal = " = ";
					left = "";
					right = "";
				}
				if("taskId".equals(param)) {
					whereSequence.append(" and ").append("ti.ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("taskName".equals(param)) {
					whereSequence.append(" and ").append("ti.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if("taskNodeId".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("taskNodeName".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if("handlerId".equals(param)) {
					whereSequence.append(" and ").append("pa.ACTORID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("taskStartDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("taskStartDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("taskEndDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("taskEndDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("isBackspace".equals(param)) {
					whereSequence.append(" and ").append("ti.ISBACKSPACE_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if("taskTimeout".equals(param)) {
					whereSequence.append(" and ").append("ti.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if("taskFormId".equals(param)) {
					whereSequence.append(" and ").append("ti.FORM_ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("taskSuspend".equals(param)) {
					whereSequence.append(" and ").append("ti.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				} else if("taskType".equals(param)) {
					String paramValue = paramsMap.get(param).toString();
					if("0".equals(paramValue)) {//代办任务
						whereSequence.append(" and ti.ISOPEN_ = 1 and ti.ISRECEIVE_ is null");
					} else if("1".equals(paramValue)) {//待办预办任务
						whereSequence.append(" and ti.ISOPEN_ = 1 and ti.ISRECEIVE_ = '1'");
					} else if("2".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1");
					} else if("3".equals(paramValue)) {//办结任务
						whereSequence.append(" and ti.ISOPEN_ = 0 and ti.END_ is not null and ti.ISCANCELLED_ = 0");
					}
				} else if("assignType".equals(param)) {
					if(isTaskNotAssign) {
						whereSequence.append(" and not exists(select assignTask.AT_TASK_ID from T_WF_INFO_ASSIGN_TASK assignTask where assignTask.AT_TASK_ID = ti.ID_)");
					} else {
						String paramValue = paramsMap.get(param).toString();
						//关联任务转交表
						if(fromLst.contains(assignTask)) {
							fromSequence = fromSequence + assignTask + ",";
							fromLst.remove(assignTask);
						}
						if("0".equals(paramValue) || "1".equals(paramValue)) {
							whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_ and assignTask.AT_ASSIGN_TYPE = ?");
							paramsLst.add(paramsMap.get(param).toString());
						} else if("2".equals(paramValue)) {
							whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_");
						}
					}
				} else if("assignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_FPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if("toAssignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_TPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if("assignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_FPERSON_ID").
						append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						} else {
							paramsLst.addAll((Collection<?>)paramsValue);
						}
					}
				} else if("toAssignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_TPERSON_ID").
						append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						} else {
							paramsLst.addAll((Collection<?>)paramsValue);
						}
					}
				} else if("isHandlerNotExist".equals(param)) {
					whereSequence.append(" and ti.ISACTORNOTEXIST_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if("processInstanceId".equals(param)) {
					whereSequence.append(" and ").append("ti.PROCINST_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("processName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if("processDefinitionId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.PROCESSDEFINITION_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("startUserName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if("startUserId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("processStartDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("processStartDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("processEndDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("processEndDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				} else if("businessName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.BUSINESS_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if("processTypeName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
						whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
					}
					whereSequence.append(" and ").append("pt.PT_NAME like ?");
					paramsLst.add(paramsMap.get(param));
					//流程类型名称查询单独处理
					if(fromLst.contains(pt)) {
						fromSequence = fromSequence + pt + ",";
						fromLst.remove(pt);
					}
				} else if("processTypeId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String paramValue = paramsMap.get(param).toString();
					//表示未分类
					if("-1".equals(paramValue)) {
						if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
							whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
						}
						whereSequence.append(" and ").append("pt.PT_TYPE is null");
						if(fromLst.contains(pt)) {
							fromSequence = fromSequence + pt + ",";
							fromLst.remove(pt);
						}
						continue;
					}
					whereSequence.append(" and ").append("pi.TYPE_ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("processMainFormId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.MAINFORM_ID_").
					append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					} else {
						paramsLst.addAll((Collection<?>)paramsValue);
					}
				} else if("processStatus".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String processStatus = String.valueOf(paramsMap.get(param));
					if("0".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.END_ is null");
					} else if("1".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.END_ is not null");
					}
				} else if("processSuspend".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				} else if("processTimeout".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				}
			}
		}
		
		//排序项
		if(orderMap != null && !orderMap.isEmpty()) {
			Set<String> paramsSet = orderMap.keySet();
			for(String param : paramsSet) {
				String orderAttribute = orderMap.get(param);
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				if("taskId".equals(param)) {
					orderSequence.append(",").append("ti.ID_ ").append(orderAttribute);
				} else if("taskName".equals(param)) {
					orderSequence.append(",").append("ti.NAME_ ").append(orderAttribute);
				} else if("taskNodeId".equals(param)) {
					orderSequence.append(",").append("ti.NODE_ID_ ").append(orderAttribute);
				} else if("taskNodeName".equals(param)) {
					orderSequence.append(",").append("ti.NODE_NAME_ ").append(orderAttribute);
				} else if("taskStartDate".equals(param)) {
					orderSequence.append(",").append("ti.START_ ").append(orderAttribute);
				} else if("taskEndDate".equals(param)) {
					orderSequence.append(",").append("ti.END_ ").append(orderAttribute);
				} else if("isBackspace".equals(param)) {
					orderSequence.append(",").append("ti.ISBACKSPACE_ ").append(orderAttribute);
				} else if("taskTimeout".equals(param)) {
					orderSequence.append(",").append("ti.IS_TIMEOUT ").append(orderAttribute);
				} else if("isReceived".equals(param)) {
					orderSequence.append(",").append("ti.ISRECEIVE_ ").append(orderAttribute);
				} else if("taskSuspend".equals(param)) {
					orderSequence.append(",").append("ti.ISSUSPENDED_ ").append(orderAttribute);
				} else if("isHandlerNotExist".equals(param)) {
					orderSequence.append(",").append("ti.ISACTORNOTEXIST_ ").append(orderAttribute);
				} else if("taskFormId".equals(param)) {
					orderSequence.append(",").append("ti.FORM_ID_ ").append(orderAttribute);
				} else if("taskFormBusinessId".equals(param) && isNodeFormBusinessId) {
					orderSequence.append(",").append("taskForm.WR_BUSINESS_ID ").append(orderAttribute);
				} else if("assignType".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_ASSIGN_TYPE ").append(orderAttribute);
				} else if("assignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_NAME ").append(orderAttribute);
				} else if("toAssignHandlerName".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_NAME ").append(orderAttribute);
				} else if("assignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_ID ").append(orderAttribute);
				} else if("toAssignHandlerId".equals(param) && !fromLst.contains(assignTask)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_ID ").append(orderAttribute);
				} else if("processInstanceId".equals(param)) {
					orderSequence.append(",").append("ti.PROCINST_ ").append(orderAttribute);
				} else if("processName".equals(param)) {
					orderSequence.append(",").append("pi.NAME_ ").append(orderAttribute);
				} else if("processDefinitionId".equals(param)) {
					orderSequence.append(",").append("pi.PROCESSDEFINITION_ ").append(orderAttribute);
				} else if("startUserName".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_NAME_ ").append(orderAttribute);
				} else if("startUserId".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_ID_ ").append(orderAttribute);
				} else if("processStartDate".equals(param)) {
					orderSequence.append(",").append("pi.START_ ").append(orderAttribute);
				} else if("processEndDate".equals(param)) {
					orderSequence.append(",").append("pi.END_ ").append(orderAttribute);
				} else if("businessName".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_NAME_ ").append(orderAttribute);
				} else if("processTypeName".equals(param)) {
					orderSequence.append(",").append("pt.PT_NAME ").append(orderAttribute);
				} else if("processTypeId".equals(param)) {
					orderSequence.append(",").append("pi.TYPE_ID_ ").append(orderAttribute);
				} else if("processMainFormId".equals(param)) {
					orderSequence.append(",").append("pi.MAINFORM_ID_ ").append(orderAttribute);
				} else if("processMainFormBusinessId".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_ID ").append(orderAttribute);
				} else if("processSuspend".equals(param)) {
					orderSequence.append(",").append("pi.ISSUSPENDED_ ").append(orderAttribute);
				} else if("processTimeout".equals(param)) {
					orderSequence.append(",").append("pi.IS_TIMEOUT ").append(orderAttribute);
				} 
			}
			//按流程实例、流程类型的字段排序时关联其表
			if(!isPi && (orderSequence.indexOf("pi.") != -1 || orderSequence.indexOf("pt.") != -1)) {
				isPi = true;
				fromSequence = addPiSql(fromSequence, whereSequence);
			}
			if(fromLst.contains(pt) && orderSequence.indexOf("pt.") != -1) {
				whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
				fromSequence = fromSequence + pt + ",";
				fromLst.remove(pt);
			}
		}
		
		//自定义选择项
		if(customSelectItems != null && !"".equals(customSelectItems)) {
			selectSequence.append(",").append(customSelectItems);
		}
		
		//自定义来源项
		if(customFromItems != null && !"".equals(customFromItems)) {
			fromSequence = fromSequence + customFromItems + ",";
		}
		
		//自定义查询
		if(customQuery != null && !"".equals(customQuery)) {
			if(customQuery.indexOf("@businessId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@businessId", "pi.BUSINESS_ID");
			}
			if(customQuery.indexOf("@eFormId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@eFormId", "pi.MAINFORM_ID_");
			}
			
			if(customQuery.indexOf("@processInstanceId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.ID_");
			}
			
			if(customQuery.indexOf("@handlerId") != -1) {
				customQuery = customQuery.replaceAll("@handlerId", "pa.ACTORID_");
			}
			
			if(customQuery.indexOf("@nodeBusinessId") != -1) {
				whereSequence.append(" and ").append("taskForm.WR_PI_ID = ti.PROCINST_ and taskForm.WR_FORM_ID = ti.FORM_ID_");
				//关联表单关联表
				if(fromLst.contains(taskForm)) {
					fromSequence = "," + taskForm + fromSequence;
					fromLst.remove(taskForm);
				}
				customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.WR_BUSINESS_ID");
			}
			
			if(customQuery.indexOf("@nodeEFormId") != -1) {
				customQuery = customQuery.replaceAll("@nodeEFormId", "ti.FORM_ID_");
			}
			
			if(customQuery.indexOf("@taskInstanceId") != -1) {
				customQuery = customQuery.replaceAll("@taskInstanceId", "ti.ID_");
			}
			
			whereSequence.append(" and ").append(customQuery);
		}
		
		//自定义查询的参数值项
		if(customValues != null) {
			paramsLst.addAll(customValues);
		}
		
		String sql = "select " + 
			(!needNodeFormBusinessId && !needTaskAssign || taskIdColumn != 0 ? selectSequence.substring(1) : selectSequence.substring(1) + ",ti.ID_") + " from " + 
			fromSequence.substring(1, fromSequence.length() - 1) + " where " + 
			whereSequence;
		String order = "".equals(orderSequence.toString()) ? "" : " order by " + orderSequence.substring(1);
		String orderBy = "";
		if(customOrderBy != null && !"".equals(customOrderBy)) {
			if("".equals(order)) {
				orderBy = " order by " + customOrderBy;
			} else {
				orderBy = order + "," + customOrderBy;
			}
		} else {
			orderBy = order;
		}
		List<Object[]> pageLst = getServiceDAO().excuteSqlForList(sql + orderBy, paramsLst);
		//查询节点表单业务id
		if(pageLst != null && !pageLst.isEmpty() && 
				(needNodeFormBusinessId || needTaskAssign)) {
			List<Long> taskIdsLst = new ArrayList<Long>(0);
			for(Object[] obj : pageLst) {
				int taskIdPosition = taskIdColumn == 0 ? obj.length - 1 : taskIdColumn - 1;
				taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
			}
			List<Object[]> wrBusinessIdLst = null;
			List<Object[]> assignTaskLst = null;
			if(needNodeFormBusinessId) {
				String hql = "select ti.id, pr.wrBusinessId from TwfInfoProbusrelation pr, org.jbpm.taskmgmt.exe.TaskInstance ti " +
						"where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId and ti.id in (:taskIds)";
				Query query = this.getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				wrBusinessIdLst = query.list();
			}
			if(needTaskAssign) {
				//有指定办理人时只取转给该办理人的委派记录
				Object tPersonId = paramsMap == null ? null : paramsMap.get("toAssignHandlerId");
				String hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, assignTask.atTpersonName, " +
						"assignTask.atFpersonId, assignTask.atTpersonId from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask " +
						"where ti.id = assignTask.atTaskId " + (tPersonId == null ? "" : "and assignTask.atTpersonId = :tPersonId ") + "and ti.id in (:taskIds)";
				Query query = this.getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				if(tPersonId != null) {
					query.setParameter("tPersonId", tPersonId.toString());
				}
				assignTaskLst = query.list();
			}
			List<Object[]> pageLst2 = new ArrayList<Object[]>(0);
			for(int j = 0;j < pageLst.size();j++) {
				Object[] pageObj = pageLst.get(j);
				if(needNodeFormBusinessId) {
					int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId").toString());
					if(!hasTaskRow(wrBusinessIdLst, pageObj[position])) {
						pageObj[position] = null;
					} else {
						for(Object[] wrBuObj : wrBusinessIdLst) {
							if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
								pageObj[position] = wrBuObj[1];
								break;
							}
						}
					}
				}
				if(needTaskAssign) {
					//按任务ID列匹配委派记录(未选择任务ID时为最后一列)
					int position = taskIdColumn == 0 ? pageObj.length - 1 : taskIdColumn - 1;
					if(!hasTaskRow(assignTaskLst, pageObj[position])) {
						if(lazySearchLst.containsKey("assignType")) {
							position = Integer.parseInt(lazySearchLst.get("assignType").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("assignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("assignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
							pageObj[position] = null;
						}
					} else {
						for(Object[] taObj : assignTaskLst) {
							if(pageObj[position].toString().equalsIgnoreCase(taObj[0].toString())) {
								if(lazySearchLst.containsKey("assignType")) {
									position = Integer.parseInt(lazySearchLst.get("assignType").toString());
									pageObj[position] = taObj[1];
								}
								if(lazySearchLst.containsKey("assignHandlerName")) {
									position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
									pageObj[position] = taObj[2];
								}
								if(lazySearchLst.containsKey("toAssignHandlerName")) {
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
									pageObj[position] = taObj[3];
								}
								if(lazySearchLst.containsKey("assignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
									pageObj[position] = taObj[4];
								}
								if(lazySearchLst.containsKey("toAssignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
									pageObj[position] = taObj[5];
								}
								break;
							}
						}
					}
				}
				pageLst2.add(pageObj);
			}
			pageLst = pageLst2;
		}
		return pageLst;
	}
	


	/**
	 * 添加流程实例信息表关联查询条件(HQL)
	 */
	private String addPiQuery(String fromSequence, StringBuffer whereSequence) {
		fromSequence = new StringBuilder(",org.jbpm.graph.exe.ProcessInstance pi").append(fromSequence).toString();
		whereSequence.append(" and ").append("ti.processInstance.id = pi.id");
		return fromSequence;
	}

	/**
	 * 添加流程实例信息表关联查询条件(SQL)
	 */
	private String addPiSql(String fromSequence, StringBuffer whereSequence) {
		fromSequence = new StringBuilder(",JBPM_PROCESSINSTANCE pi").append(fromSequence).toString();
		whereSequence.append(" and ").append("ti.PROCINST_ = pi.ID_");
		return fromSequence;
	}

	/**
	 * 此方法已过时。已由根据条件查询用工作任务的方法(getTaskInfosByConditionForPage)取代。
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId, String searchType, String processType,
			String businessName, String userName, Date startDate, Date endDate, List<String> whereCases,
			List<String> tableNames, List<String> tableColNames) throws WorkflowException {
		//要查询的字段名称集合
		List<String> toSelectItems_taskInfo = new ArrayList<String>(0);
		toSelectItems_taskInfo.add("taskId");// 任务id
		toSelectItems_taskInfo.add("taskStartDate");// 任务开始时间
		toSelectItems_taskInfo.add("taskName");// 任务名称
		toSelectItems_taskInfo.add("processInstanceId");// 流程实例id
		toSelectItems_taskInfo.add("processStartDate");// 流程开始时间
		toSelectItems_taskInfo.add("taskSuspend");// 任务是否暂停
		toSelectItems_taskInfo.add("businessName");// 业务名称
		toSelectItems_taskInfo.add("startUserName");// 启动流程的用户
		toSelectItems_taskInfo.add("processTypeId");// 流程类型id
		toSelectItems_taskInfo.add("assignHandlerName");// 被转办的人员姓名
		toSelectItems_taskInfo.add("assignType");// 转办类型
		toSelectItems_taskInfo.add("processName");// 流程名称
		toSelectItems_taskInfo.add("processTypeName");// 流程类型名称
		toSelectItems_taskInfo.add("processMainFormBusinessId");// 流程主表单业务id
		//查询条件参数
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);// 经办人
			paramsMap.put("toAssignHandlerId", userId);// 指定办理人
		}
		//查询任务类型
		if ("doing".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "1");// 在办理
		} else if ("todo".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "0");// 未办理
		} else if ("done".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "3");// 已办理
		} else if ("all".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "2");// 已办理与未办理
		}
		//查询其它相关条件
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);// 流程类型
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);// 业务名称
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);// 启动流程用户姓名
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);// 开始时间('>=')
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);// 结束时间('<=')
		}
		//排序
		Map<String, String> orderMap = new HashMap<String, String>(0);
		orderMap.put("taskStartDate", "1");
		//附加查询条件
		StringBuffer customQuery = new StringBuffer("");
		//如果存在附加业务查询条件
		if (whereCases != null && tableNames != null && tableColNames != null) {
			//如果所有参数集合的个数不匹配
			if (whereCases.size() != tableNames.size() || tableNames.size() != tableColNames.size()) {
				throw new WorkflowException("whereCases、tableNames和tableColNames参数个数不匹配！");
			} else {
				customQuery.append("(");
				StringBuffer whereHql = new StringBuffer("");
				for (int i = 0; i < whereCases.size(); i++) {
					String whereCase = whereCases.get(i);
					String tableName = tableNames.get(i);
					String tableColName = tableColNames.get(i);
					if (whereCase != null && !"".equals(whereCase)) {
						whereHql.append(" or exists (").append(whereCase);
						if (tableName != null && !"".equals(tableName) && tableColName != null
								&& !"".equals(tableColName)) {
							whereHql
									.append(" and ")
									.append("@businessId = ")
									.append(new StringBuilder("to_char(").append(tableName).toString())
									.append(".")
									.append(new StringBuilder(tableColName).append(")").toString());
						}
						whereHql.append(")");
					}
				}
				customQuery.append(whereHql.length() > 0 ? whereHql.substring(4) : "1=1");
				customQuery.append(")");
			}
		}
		//返回查询结果
		return this.getTaskInfosByConditionForPage(page, toSelectItems_taskInfo, paramsMap, orderMap, null, null,
				customQuery.toString(), null);
	}

	/**
	 * 此方法已过时。已由根据条件查询用工作任务的方法(getTaskInfosByConditionForList)取代。
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<Object[]> getTodoTasksForList(String userId, String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate, List<String> whereCases, List<String> tableNames,
			List<String> tableColNames) throws WorkflowException {
		//要查询的字段名称集合
		List<String> toSelectItems_taskInfo = new ArrayList<String>(0);
		toSelectItems_taskInfo.add("taskId");// 任务id
		toSelectItems_taskInfo.add("taskStartDate");// 任务开始时间
		toSelectItems_taskInfo.add("taskName");// 任务名称
		toSelectItems_taskInfo.add("processInstanceId");// 流程实例id
		toSelectItems_taskInfo.add("processStartDate");// 流程开始时间
		toSelectItems_taskInfo.add("taskSuspend");// 任务是否暂停
		toSelectItems_taskInfo.add("businessName");// 业务名称
		toSelectItems_taskInfo.add("startUserName");// 启动流程的用户
		toSelectItems_taskInfo.add("processTypeId");// 流程类型id
		toSelectItems_taskInfo.add("assignHandlerName");// 被转办的人员姓名
		toSelectItems_taskInfo.add("assignType");// 转办类型
		toSelectItems_taskInfo.add("processMainFormBusinessId");// 流程主表单业务id
		//查询条件参数
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);// 经办人
			paramsMap.put("toAssignHandlerId", userId);// 指定办理人
		}
		//查询任务类型
		if ("doing".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "1");// 在办理
		} else if ("todo".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "0");// 未办理
		} else if ("done".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "3");// 已办理
		} else if ("all".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "2");// 已办理与未办理
		}
		//查询其它相关条件
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);// 流程类型
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);// 业务名称
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);// 启动流程用户姓名
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);// 开始时间('>=')
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);// 结束时间('<=')
		}
		//排序
		Map<String, String> orderMap = new HashMap<String, String>(0);
		orderMap.put("taskStartDate", "1");
		//附加查询条件
		StringBuffer customQuery = new StringBuffer("");
		//如果存在附加业务查询条件
		if (whereCases != null && tableNames != null && tableColNames != null) {
			//如果所有参数集合的个数不匹配
			if (whereCases.size() != tableNames.size() || tableNames.size() != tableColNames.size()) {
				throw new WorkflowException("whereCases、tableNames和tableColNames参数个数不匹配！");
			} else {
				customQuery.append("(");
				StringBuffer whereHql = new StringBuffer("");
				for (int i = 0; i < whereCases.size(); i++) {
					String whereCase = whereCases.get(i);
					String tableName = tableNames.get(i);
					String tableColName = tableColNames.get(i);
					if (whereCase != null && !"".equals(whereCase)) {
						whereHql.append(" or exists (").append(whereCase);
						if (tableName != null && !"".equals(tableName) && tableColName != null
								&& !"".equals(tableColName)) {
							whereHql
									.append(" and ")
									.append("@businessId = ")
									.append(new StringBuilder("to_char(").append(tableName).toString())
									.append(".")
									.append(new StringBuilder(tableColName).append(")").toString());
						}
						whereHql.append(")");
					}
				}
				customQuery.append(whereHql.length() > 0 ? whereHql.substring(4) : "1=1");
				customQuery.append(")");
			}
		}
		//返回查询结果
		return this.getTaskInfosByConditionForList(toSelectItems_taskInfo, paramsMap, orderMap, null, null, customQuery
				.toString(), null);
	}

	/**
	 * 此方法已过时，主要用于代码接口,目的为获取待办箱任务
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Page getTodoTasks(Page page, String userId, String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate) throws WorkflowException {
		List<String> selectItemsList = new ArrayList<String>(0);
		selectItemsList.add("taskId");
		selectItemsList.add("taskStartDate");
		selectItemsList.add("taskName");
		selectItemsList.add("processInstanceId");
		selectItemsList.add("processStartDate");
		selectItemsList.add("taskSuspend");
		selectItemsList.add("businessName");
		selectItemsList.add("startUserName");
		selectItemsList.add("processTypeId");
		selectItemsList.add("assignHandlerName");
		selectItemsList.add("assignType");
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);
			paramsMap.put("toAssignHandlerId", userId);
		}
		if (searchType != null && !"".equals(searchType)) {
			if ("doing".equals(searchType)) {
				paramsMap.put("taskType", "1");// 在办理
			} else if ("todo".equals(searchType)) {
				paramsMap.put("taskType", "0");// 未办理
			} else if ("all".equals(searchType)) {
				paramsMap.put("taskType", "2");// 已办理与未办理
			}
		}
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);
		}
		Map<String, String> orderParamsMap = new HashMap<String, String>(0);
		orderParamsMap.put("taskStartDate", "1");
		page = getTaskInfosByConditionForPage(page, selectItemsList, paramsMap, orderParamsMap, null, null, null, null);
		return page;
	}
	
	/**
	 * 此方法已过时。
	 * 获得第二个节点的办理人
	 * @param workflowname 流程名称
	 * @param transition 迁移线原id，当为0时，表示可以通过所有下面的迁移线需要进行该节点的办理人的定义；为-1时，表示通过selectedTran里面的迁移线，才能进入该节点的办理人的定义
	 * @param selectedTran 迁移线id，以","分割
	 * @return HTML的Select
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getSecondNodeActor(String workflowname,String transition,String selectedTran) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		Set finalHtml = new HashSet(0);
		try{
			// 取流程定义
			ProcessDefinition processdefinition = null;
			processdefinition = jbpmContext.getGraphSession().findLatestProcessDefinition(workflowname);
			Node node = processdefinition.getStartState();
			node = ((Transition) node.getLeavingTransitions().get(0)).getTo();
			//如果第一个任务节点不是自动节点
			if("0".equals(transition)){
				Collection transitions = node.getLeavingTransitions();
				if(!transitions.isEmpty()){
					Iterator it = transitions.iterator();
					while(it.hasNext()){
						Transition tran = (Transition)it.next();
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
						if(html!=null && !html.isEmpty()){
							finalHtml.addAll(html);
						}
					}
					return finalHtml;
				}else{
					//当流程结束
					return finalHtml;
				}
			}else{
				//否则，第一个任务节点为自动节点-【流程仅通过一条迁移线流向下一个任务节点】（在这种情况下，只获取一个办理人）
				if("-1".equals(transition) && !"".equals(selectedTran)){
					String[]selectTran = selectedTran.split(",");
					for(int j=0;j<selectTran.length;j++){
						StringBuffer sql = new StringBuffer("");
						sql.append("from org.jbpm.graph.def.Transition t ").append("where t.id=:transitionId");
						List list = jbpmContext.getSession().createQuery(sql.toString())
								.setLong("transitionId", Long.parseLong(selectTran[j].trim())).list();
						if(list.isEmpty()){
							throw new WorkflowException("不存在该迁移线！");
						}else{
							Transition tran =(Transition)list.get(0);
							Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
							if(html!=null && !html.isEmpty()){
								finalHtml.addAll(html);
							}
						}
					}
					return finalHtml;
				}else if("-1".equals(transition) && "".equals(selectedTran)){
					//流程仍然在第一个办理节点上
					return finalHtml;
				}else{
					StringBuffer sql = new StringBuffer("");
					sql.append("from org.jbpm.graph.def.Transition t ").append("where t.id=:transitionId");
					List list = jbpmContext.getSession().createQuery(sql.toString())
							.setLong("transitionId", Long.parseLong(transition.trim())).list();
					if(list.isEmpty()){
						throw new WorkflowException("不存在该迁移线！");
					}else{
						Transition tran =(Transition)list.get(0);
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
						if(html!=null && !html.isEmpty()){
							finalHtml.addAll(html);
						}
						return finalHtml;
					}
				}
			}
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 此方法已过时。
	 * 获取到达某个任务节点的下一级任务节点
	 * @param taskId 用户正在处理的任务实例id, 用来以此反推第一个正在办理的任务节点
	 * @param transition 迁移线原id，当为0时,表示正在办理的任务节点为"办结前的最后一个节点"或者"该节点的下一个节点都是办结节点(end-task)"；当为-1时,表示下一个节点的办理人为多个,要结合下面的selectedTran参数来获取到达某一个节点的办理人。
	 * @param selectedTran 迁移线id，以","分割各线
	 * @return 以HTML形式返回到达某个任务节点的下一级任务节点信息
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getToSetTaskNode(String taskId,String transition, String selectedTran) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		Set finalHtml = new HashSet(0);
		try{
			TaskInstance ti = jbpmContext.getTaskInstance(Long.parseLong(taskId));
			long processId = ti.getProcessInstance().getId();
			// 如果(正在办理的)第一个任务节点不是自动节点
			if ("0".equals(transition)) {
				Node node = ti.getTask().getTaskNode();
				Collection transitions = node.getLeavingTransitions();
				if (!transitions.isEmpty()) {
					Iterator it = transitions.iterator();
					while (it.hasNext()) {
						Transition tran = (Transition) it.next();
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext,
								tran, processId);
						if (html != null && !html.isEmpty()) {
							finalHtml.addAll(html);
						}
					}
					return finalHtml;
				} else {
					// 当流程结束
					return finalHtml;
				}
			} else {
				// 否则，第一个任务节点为自动节点-【流程仅通过一条迁移线流向下一个任务节点】（在这种情况下，只获取一个办理人）
				if ("-1".equals(transition) && !"".equals(selectedTran)) {
					String[] selectTran = selectedTran.split(",");
					for (int j = 0; j < selectTran.length; j++) {
						StringBuffer sql = new StringBuffer("");
						sql.append("from org.jbpm.graph.def.Transition t ")
								.append("where t.id=:transitionId");
						List list = jbpmContext.getSession().createQuery(
								sql.toString()).setLong("transitionId",
								Long.parseLong(selectTran[j].trim())).list();
						if (list.isEmpty()) {
							throw new WorkflowException("不存在该迁移线！");
						} else {
							Transition tran = (Transition) list.get(0);
							Set html = loopGetNeedToSelectActorTaskNode(
									jbpmContext, tran, processId);
							if (html != null && !html.isEmpty()) {
								finalHtml.addAll(html);
							}
						}
					}
					return finalHtml;
				} else if ("-1".equals(transition) && "".equals(selectedTran)) {
					// 流程仍然在第一个办理节点上
					return finalHtml;
				} else {
					StringBuffer sql = new StringBuffer("");
					sql.append("from org.jbpm.graph.def.Transition t ").append(
							"where t.id=:transitionId");
					List list = jbpmContext.getSession().createQuery(
							sql.toString()).setLong("transitionId",
							Long.parseLong(transition.trim())).list();
					if (list.isEmpty()) {
						throw new WorkflowException("不存在该迁移线！");
					} else {
						Transition tran = (Transition) list.get(0);
						Set html = loopGetNeedToSelectActorTaskNode(
								jbpmContext, tran, processId);
						if (html != null && !html.isEmpty()) {
							finalHtml.addAll(html);
						}
						return finalHtml;
					}
				}
			}
		} finally {
			jbpmContext.close();
		}
	}
	
	/**
	 * 判断任务实例是否是该流程中的首个任务
	 * @param taskInstanceId 任务实例Id
	 * @return true or false
	 * @throws WorkflowException 
	 */
	public boolean checkIsFirstTaskNode(String taskInstanceId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			if (taskInstanceId != null && !"".equals(taskInstanceId)) {
				//根据任务id获取任务实例
				TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.valueOf(taskInstanceId));
				//获取任务实例所在节点的入线迁移线
				Set<Transition>transitionSet = taskInstance.getTask().getTaskNode().getArrivingTransitions();
				if(transitionSet!=null && !transitionSet.isEmpty()){
					Iterator<Transition> iterator = transitionSet.iterator();
					while(iterator.hasNext()){
						Transition transition = iterator.next();
						//获取开始节点的入线迁移线
						Set<Transition> startNodeTransitionSet = transition.getFrom().getArrivingTransitions();
						//如果开始节点的入线迁移线为空(即此节点为开始节点的下一节点)时
						if(startNodeTransitionSet==null || startNodeTransitionSet.isEmpty()){
							return true;
						}
					}
				}
				return false;
			}
		} catch (NumberFormatException e) {
			throw new WorkflowException("任务实例Id【" + taskInstanceId + "】数据格式错误!", e);
		} finally {
			jbpmContext.close();
		}
		return false;
	}
	
	/**
	 * 通过父流程实例id和父流程父节点id,获取到子流程
	 * @param processInstanceId	父流程实例id
	 * @param nodeId				父流程父节点id
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getSubProcessesByPiIdAndNodeId(String processInstanceId, String nodeId) throws WorkflowException{
		List<Object[]> subProcessLst = null;
		if(processInstanceId != null && !"".equals(processInstanceId) && nodeId != null && !"".equals(nodeId)){
			TwfBaseNodesetting node = processDefinitionService.getNodesettingByNodeId(nodeId);
			if(node != null){
				String nodeName = node.getNsNodeName();
				//获得符合条件的子流程的id集合
				String sql = new StringBuilder("select jvi.processInstance.id from org.jbpm.context.exe.variableinstance.StringInstance jvi where jvi.name = 'com.alsabex.subSupNode' and jvi.value like ?")
					.append(" and jvi.processInstance.id in (select sp.subProcessId from TwfBaseSubprocess sp where sp.twfInfoBuspdi.aiPiId = ?")
					.append(")").toString();
				List<Object> lst = getServiceDAO().find(sql, new Object[] { nodeName, Long.valueOf(processInstanceId.trim()) });
				if(lst != null && !lst.isEmpty()){
					StringBuffer hql = new StringBuffer("select bp.aiPiId, bp.aiBiName, pi.processDefinition.name from TwfInfoBuspdi bp, org.jbpm.graph.exe.ProcessInstance pi where pi.id=bp.aiPiId and (");
					for(Object obj : lst){
						hql.append("bp.aiPiId = ").append(obj).append(" or ");
					}
					subProcessLst = (List<Object[]>)getServiceDAO().find(hql.toString().substring(0, hql.toString().length()-4)+") order by bp.aiPiId desc", new Object[0]);
					
					return subProcessLst;
				}
			}
		}
		return subProcessLst;
	}


	/**
	 * 根据节点ID与流程实例ID获得其最后处理人。
	 * 
	 * @param processInstanceId
	 *            流程实例ID
	 * @param nodeId
	 *            节点ID
	 * @return 处理人列表
	 * @throws WorkflowException
	 */
	public List<String> getTaskLastActorIdByPiIdAndNodeId(
			String processInstanceId, String nodeId) throws WorkflowException {
		List<String> lst = new ArrayList<String>(0);
		JbpmContext jbpmContext = this.getJbpmContext();
		try {
			if (processInstanceId != null && !"".equals(processInstanceId)
					&& nodeId != null && !"".equals(nodeId)) {
				TwfBaseNodesetting node = processDefinitionService
						.getNodesettingByNodeId(nodeId);
				ProcessInstance pi = jbpmContext
						.getProcessInstance(Long.valueOf(processInstanceId));
				if (node != null && pi != null) {
					//如果当前是个会签任务，则获取所有的会签任务处理人
					if ("1".equals(node.getNsIsCountersign())) {
						// String.valueOf on a missing variable yields "null", which is why the
						// text "null" is tested below. A lone "," is treated as empty too.
						String conSignTask = String
								.valueOf(pi
										.getContextInstance()
										.getVariable(
												"com.alsabex.conSignTasks_"
														+ nodeId));
						if (!"null".equals(conSignTask)
								&& !"".equals(conSignTask)
								&& !",".equals(conSignTask)) {
							String[] conSignTasks = conSignTask.split(",");
							if ("1".equals(node.getCounterType())) {//并行
								for (int i = 0; i < conSignTasks.length; i++) {
									String tmpTi = conSignTasks[i];
									TaskInstance ti = jbpmContext
											.getTaskInstance(Long
													.parseLong(tmpTi));
									if (ti != null) {
										// The assigned actor is preferred. Without one, every
										// pooled actor of the task is listed.
										if (ti.getActorId() == null
												|| "".equals(ti.getActorId())) {
											Set<PooledActor> actorSet = ti
													.getPooledActors();
											if (actorSet != null
													&& !actorSet.isEmpty()) {
												for (PooledActor pooledActor : actorSet) {
													lst.add(pooledActor
															.getActorId());
												}
											}
										} else {
											lst.add(ti.getActorId());
										}
									}
								}
							} else {
								String oriActor = String
										.valueOf(pi
												.getContextInstance()
												.getVariable(
														"com.alsabex.taskPoint_"
																+ nodeId));
								if ("".equals(oriActor)
										|| "null".equals(oriActor)) {
									// Without a taskPoint variable the result is empty, even if
									// countersign tasks exist.
									return lst;
								}
								String[] oriActors = oriActor.split(",");
								int i;
								for (i = 0; i < conSignTasks.length; i++) {
									String tmpTi = conSignTasks[i];
									TaskInstance ti = jbpmContext
											.getTaskInstance(Long
													.parseLong(tmpTi));
									if (ti != null) {
										if (ti.getActorId() == null
												|| "".equals(ti.getActorId())) {
											Set<PooledActor> actorSet = ti
													.getPooledActors();
											if (actorSet != null
													&& !actorSet.isEmpty()) {
												for (PooledActor pooledActor : actorSet) {
													lst.add(pooledActor
															.getActorId());
												}
											}
										} else {
											lst.add(ti.getActorId());
										}
									}
								}
								// After the loop i equals conSignTasks.length, so this adds the
								// taskPoint actors that have no countersign task yet. Example:
								// conSignTasks "11,12" and taskPoint "a,b,c" give the actors of
								// tasks 11 and 12, then "c".
								for (; i < oriActors.length; i++) {
									lst.add(oriActors[i]);
								}
							}
						}
					} else {
						// Outside countersign, a last actor is looked up only when isActiveactor
						// is set. The query keeps ended tasks that had an actor and takes the
						// highest task id, so at most one actor is returned.
						if (node.getIsActiveactor() != null
								&& !"".equals(node.getIsActiveactor())) {
							StringBuffer sql = new StringBuffer(
									"select ti.id,ti.actorId from org.jbpm.taskmgmt.exe.TaskInstance ti");
							sql.append(" where ti.task.taskNode.id=?")
									.append(" and ti.end is not null")
									.append(" and ti.processInstance.id=?")
									.append(" and ti.actorId is not null ")
									.append(" order by ti.id desc");
							List<Object[]> list = this.getServiceDAO().find(
									sql.toString(),
									new Object[] { Long.valueOf(nodeId),
											Long.valueOf(processInstanceId) });
							if (list != null && !list.isEmpty()) {
								Object[] objs = list.get(0);
								lst.add(String.valueOf(objs[1]));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Every failure surfaces as WorkflowException carrying only the message. The finally
			// block closes the context on all paths.
			throw new WorkflowException(ex.getMessage());
		} finally {
			jbpmContext.close();
		}
		return lst;
	}

	/**
	 * 根据任务实例ID撤销某任务实例（逻辑删除），常用于会签任务。
	 * 
	 * @param taskInstanceId
	 *            任务实例ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void cancelTaskByTaskInstanceId(String taskInstanceId)
			throws WorkflowException {
		if (taskInstanceId != null && !"".equals(taskInstanceId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.parseLong(taskInstanceId));
				if (ti != null) {
					/** **********会签任务，需要修改consignTasks和oriActor的值******** */
					// 会签任务的ISCOUNTSIGN为1或2
					if ("1".equals(ti.getIsCountSign())
							|| "2".equals(ti.getIsCountSign())) {
						// Position of the cancelled task in conSignTasks. The actor at the same
						// position in taskPoint is dropped below, so both lists must stay in the
						// same order. It stays -1 when the task is not listed, and then every
						// actor is kept.
						int index = -1;
						Token token = ti.getToken();
						// The variable suffix is the task node id, the same suffix
						// getTaskLastActorIdByPiIdAndNodeId builds from nodeId.
						Long taskNodeId = ti.getTask().getTaskNode().getId();
						String consignTasks = String.valueOf(token
								.getProcessInstance().getContextInstance()
								.getVariable(
										"com.alsabex.conSignTasks_" + taskNodeId));
						if (consignTasks != null && !"".equals(consignTasks)
								&& !"null".equals(consignTasks)) {
							String consignTask[] = consignTasks.split(",");
							String newConsignTasks = "";
							for (int i = 0; i < consignTask.length; i++) {
								String task = consignTask[i];
								if (!task.equals(String.valueOf(ti.getId()))) {
									newConsignTasks += "," + task;
								} else {
									index = i;
								}
							}
							// 去掉开头的逗号；撤销的是唯一的任务时置为空
							token.getProcessInstance()
									.getContextInstance()
									.setVariable(
											"com.alsabex.conSignTasks_"
													+ taskNodeId,
											newConsignTasks.replaceFirst(",", ""));
						}

						String oriactor = String.valueOf(token
								.getProcessInstance().getContextInstance()
								.getVariable("com.alsabex.taskPoint_" + taskNodeId));
						if (oriactor != null && !"".equals(oriactor)
								&& !"null".equals(oriactor)) {
							String oriactors[] = oriactor.split(",");
							String newOriactor = "";
							for (int i = 0; i < oriactors.length; i++) {
								if (i != index) {
									newOriactor += "," + oriactors[i];
								}
							}
							token.getProcessInstance()
									.getContextInstance()
									.setVariable(
											"com.alsabex.taskPoint_"
													+ taskNodeId, newOriactor.replaceFirst(",", ""));
						}
						// 统筹的撤销
						if ("2".equals(ti.getIsCountSign())) {
							// Only type "2" tasks get the cancel flag, set on the task's own
							// variables.
							ti.setVariable(
									"com.alsabex.consigncancel.flag", "1");
						}
					}
					// 置结束标志。
					ti.setIsSetActors("0");
					ti.cancel();
				}
			} catch (Exception ex) {
				throw new WorkflowException(ex.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
	}

	/**
	 * 根据任务实例ID获取其所对应并发流的状态信息（将并发标志一样的流的信息传出来，其他类型的TOKEN不传出）。
	 * 
	 * @param taskId
	 *            任务实例ID
	 * @return 并发流的相关状态信息（TOKEN ID，TOKEN名称，任务实例ID，任务名称，节点名称，是否有对应任务）。
	 * @throws WorkflowException
	 */
	public List<Object[]> getCancelConcurrencyTaskByTiId(String taskId)
			throws WorkflowException {
		List<Object[]> lst = new ArrayList<Object[]>(0);
		if (taskId != null && !"".equals(taskId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.valueOf(taskId));
				if (ti != null) {
					Token token = ti.getToken();
					// Newest active child first, so index 0 decides the concurrency flag.
					String hql = "from org.jbpm.graph.exe.Token t where t.parent.id = ? and t.end is null order by t.start desc";
					List<Token> tmpTokenLst = getDataByHql(hql,
							new Object[] { token.getId() });
					if (tmpTokenLst != null && !tmpTokenLst.isEmpty()) {
						Token subToken = tmpTokenLst.get(0);
						String tokenName = subToken.getName();
						// The concurrency flag is the text after the last "-" in the newest active
						// child token's name. Names without "-" return an empty list.
						String[] tmps = tokenName.split("\\-");
						if (tmps.length > 1) {
							String concurrencyFlag = tmps[tmps.length - 1];
							hql = "from org.jbpm.graph.exe.Token t where t.parent.id = ? and t.name like ? and t.end is null";
							tmpTokenLst = getDataByHql(hql,
									new Object[] { token.getId(),
											"%-" + concurrencyFlag });
							if (tmpTokenLst != null && !tmpTokenLst.isEmpty()) {
								// fetchTasks is matched as a comma-delimited list. The pattern
								// only hits when taskId has commas on both sides, so an id that
								// just contains taskId does not match.
								hql = "from org.jbpm.taskmgmt.exe.TaskInstance t where t.fetchTasks like ? and t.isReceive is null and t.end is null";
								List<TaskInstance> tmpTiLst = getDataByHql(hql,
										new Object[] { "%," + taskId + ",%" });
								for (int i = 0; i < tmpTokenLst.size(); i++) {
									Token tmpToken = tmpTokenLst.get(i);
									Object[] tmpObj = new Object[6];
									tmpObj[0] = tmpToken.getId();
									// Strips "-" plus the flag from the token name. Example:
									// "audit-3" with flag "3" gives substring(0, 7 - 1 - 1), which
									// is "audit".
									tmpObj[1] = tmpToken.getName().substring(0,
											tmpToken.getName().length()
													- concurrencyFlag.length()
													- 1);
									tmpObj[4] = tmpToken.getNode().getName();
									tmpObj[5] = "0";
									for (int j = 0; j < tmpTiLst.size(); j++) {
										TaskInstance tmpTi = tmpTiLst.get(j);
										if (tmpTi.getToken().getId() == tmpToken
												.getId()
												|| tmpToken.getId() == tmpTi
														.getSupToken()) {
											tmpObj[2] = tmpTi.getId();
											tmpObj[3] = tmpTi.getName();
											tmpObj[5] = "1";
											// A matched task is removed so it is paired with at
											// most one token. When no task matches, slots 2 and 3
											// stay null and slot 5 stays "0".
											tmpTiLst.remove(j);
											break;
										}
									}
									lst.add(tmpObj);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				throw new WorkflowException(ex.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
		return lst;
	}

	/**
	 * 将某一TOKEN移动至指定的环节之上，并取消其当前任务及分支。
	 * 
	 * @param tokenId
	 *            TOKEN ID
	 * @param nodeId
	 *            目标节点ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void moveTokenToNodeAndEnd(String tokenId, String nodeId)
			throws WorkflowException {
		if (tokenId != null && !"".equals(tokenId) && nodeId != null
				&& !"".equals(nodeId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				Token token = jbpmContext.getToken(Long.valueOf(tokenId));
				// 取消当前TOKEN（移动）对应的TASK。
				TaskMgmtSession taskMgmtSession = jbpmContext
						.getTaskMgmtSession();
				List taskList = taskMgmtSession
						.findTaskInstancesByToken(token.getId());
				for (int i = 0; i < taskList.size(); i++) {
					TaskInstance ti = (TaskInstance) taskList.get(i);
					// 会签任务取消时，CounterSignAction已取消同轮的其他任务
					if (ti.hasEnded()) continue;
					// Recorded on the task before cancel so the cancelled task carries the
					// back-transition name.
					ti.setVariableLocally(
							"currentTransition", "回退");
					// Cancelling a signalling task would also signal its token onward. The token
					// is moved by hand below instead.
					ti.setSignalling(false);
					ti.cancel();
					addCanceledTaskInfo(jbpmContext, ti, "取消并发分支。");
				}
				// 结束活动的子TOKEN。
				Map children = token.getActiveChildren();
				if (!children.isEmpty()) {
					Iterator it = children.keySet().iterator();
					while (it.hasNext()) {
						loopEndToken(jbpmContext, (Token) children.get(it.next()), "取消并发分支。");
					}
				}
				// 若TOKEN已经结束或非Suspended状态（非子流程）。直接跳过。
				if (!token.hasEnded() && token.isSuspended()) {
					String nodeSub = String.valueOf(token
							.getProcessInstance()
							.getContextInstance()
							.getVariable(
									"com.alsabex.node.subprocess_"
											+ token.getNode().getId()));
					// String.valueOf turns a missing variable into "null". Otherwise the value is
					// a comma list of process instance ids.
					if (!"null".equals(nodeSub)) { // 结束该结点对应的所有子流。
						String[] nodeSubs = nodeSub.split(",");
						for (int k = 0; k < nodeSubs.length; k++) {
							if (nodeSubs[k] != null && !"".equals(nodeSubs[k])) {
								ProcessInstance pi = jbpmContext
										.getProcessInstance(Long
												.valueOf(nodeSubs[k]));
								if (!pi.hasEnded()) {
									processInstanceService.loopEndProcess(
											jbpmContext,
											String.valueOf(pi.getId()), "取消并发分支。");
								}
							}
						}
					}
					token.resume();
				}
				String hql = "from org.jbpm.graph.def.Node t where t.id = ?";
				List<Node> lst = getDataByHql(hql,
						new Object[] { Long.valueOf(nodeId) });
				if (lst != null && !lst.isEmpty()) {
					Node tmpNode = lst.get(0);
					if (!token.hasEnded()) {// 若当前TOKEN已经结束。则跳过。
						// The node is set before the ExecutionContext is built, and enter then
						// runs the target node's behaviour from this token.
						token.setNode(tmpNode);
						ExecutionContext newctx = new ExecutionContext(token);
						// 取得系统维护中配置的前置事件类型。
						TwfBaseNodesetting ns = processDefinitionService
								.getNodesettingByNodeId(String.valueOf(tmpNode
										.getId()));
						String preTranType = ns == null ? null : ns.getPreTranType();
						// Only type "1" is written back into the process variable for the target
						// node.
						if ("1".equals(preTranType)) {
							// 还原拦截器前置事件类型。
							token.getProcessInstance()
									.getContextInstance()
									.setVariable(
											"com.alsabex.task.preTranType_"
													+ tmpNode.getId(),
											preTranType);
						}
						tmpNode.enter(newctx);
					}
				}
			} catch (Exception ex) {
				throw new WorkflowException(ex.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
	}

	/**
	 * 保存流转信息。
	 * 
	 * @param flowTrack
	 *            流转信息
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void saveFlowTrack(TwfBaseFlowtrack flowTrack)
			throws WorkflowException {
		if (flowTrack != null) {
			this.getServiceDAO().save(flowTrack);
		}
	}

	/**
	 * 获取真实前一实例
	 * 
	 * @param taskInstanceId
	 *            任务实例ID
	 * @return 真实前一任务实例信息列表
	 * @throws WorkflowException
	 */
	public List<TaskInstanceBean> getTruePreTaskInfosByTiId(
			String taskInstanceId) throws WorkflowException {
		List<TaskInstanceBean> lst = new ArrayList<TaskInstanceBean>(0);
		if (taskInstanceId != null && !"".equals(taskInstanceId)) {
			JbpmContext jbpmContext = getJbpmContext();
			try {
				TaskInstance taskInstance = jbpmContext
						.getTaskInstance(Long.valueOf(taskInstanceId));
				if (taskInstance != null) {
					String truePretaskIds = taskInstance
							.getTruePreTaskinstance();
					if (truePretaskIds != null && !"".equals(truePretaskIds)) {
						// Comma-separated ids of the real previous tasks. Entries without an
						// actor, or whose user name lookup is blank, are left out.
						String[] truePretaskIdArray = truePretaskIds.split(",");
						for (String truePretaskId : truePretaskIdArray) {
							taskInstance = jbpmContext.getTaskInstance(Long
									.valueOf(truePretaskId));
							if (taskInstance != null) {
								String actorId = taskInstance.getActorId();
								if (actorId != null && !"".equals(actorId)) {
									String actorName = getUupInterface()
											.getUsernameById(actorId);
									if (actorName != null
											&& !"".equals(actorName)) {
										TaskInstanceBean taskBean = new TaskInstanceBean();
										taskBean.setTaskId(taskInstance.getId());
										taskBean.setTaskName(taskInstance
												.getNodeName());
										taskBean.setTaskActorId(actorId);
										taskBean.setTaskActorName(actorName);
										lst.add(taskBean);
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				throw new WorkflowException(ex.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
		return lst;
	}

	/**
	 * 设置/修改某任务实例的定时作业信息。
	 * 
	 * @param taskInstanceId
	 *            任务实例ID
	 * @param reSetInfo
	 *            设置信息（[0]为到期时间，[1]为间隔时间）。
	 * @return true/false
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public boolean reSetTaskTimer(String taskInstanceId, Object[] reSetInfo)
			throws WorkflowException {
		if (taskInstanceId != null && !"".equals(taskInstanceId)) {
			// Only the named timer with retries left is changed, and the first match is used.
			String hql = "from org.jbpm.job.Timer t where t.retries > 0 and t.taskInstance.id = ? and t.name = ?";
			List<Timer> lst = getServiceDAO().find(
					hql,
					new Object[] { Long.valueOf(taskInstanceId),
							"com.alsabex.timer" });
			if (lst != null && !lst.isEmpty()) {
				Timer job = lst.get(0);
				// Without a due date nothing is changed and false is returned.
				if (reSetInfo != null && reSetInfo.length > 0
						&& reSetInfo[0] != null) {
					job.setDueDate((Date) reSetInfo[0]);
					if (reSetInfo.length > 1 && reSetInfo[1] != null) {
						// A zero interval in any of these units clears repeat, so the timer no
						// longer repeats.
						if ("0 day".equalsIgnoreCase(String
								.valueOf(reSetInfo[1]))
								|| "0 hour".equalsIgnoreCase(String
										.valueOf(reSetInfo[1]))
								|| "0 minute".equalsIgnoreCase(String
										.valueOf(reSetInfo[1]))) {
							job.setRepeat(null);
						} else {
							job.setRepeat(String.valueOf(reSetInfo[1]));
						}
					}
					getServiceDAO().save(job);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据任务实例ID获取任务实例的相关信息。
	 * 
	 * @param taskInstanceId
	 *            任务实例ID
	 * @return 任务实例相关信息
	 * @throws WorkflowException
	 */
	public TaskInstanceBean getTaskInstanceInfoByTiId(String taskInstanceId)
			throws WorkflowException {
		TaskInstanceBean tiBean = null;
		if (taskInstanceId != null && !"".equals(taskInstanceId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.valueOf(taskInstanceId));
				if (ti != null) {
					tiBean = new TaskInstanceBean();
					BeanCopyUtil.convert(ti, tiBean);
				}
			} catch (Exception e) {
				throw new WorkflowException(e.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
		return tiBean;
	}

	/**
	 * 为某一任务实例设置指定处理人群。
	 * 
	 * @param taskInstanceId
	 *            任务实例ID
	 * @param actorIds
	 *            人员id
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void setTaskInstanceActor(String taskInstanceId,
			List<String> actorIds) throws WorkflowException {
		if (taskInstanceId != null && !"".equals(taskInstanceId)
				&& actorIds != null && !actorIds.isEmpty()) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.valueOf(taskInstanceId));
				if (ti != null) {
					Set<String> newActorIds = new HashSet<String>(0);
					for (int i = 0; i < actorIds.size(); i++) {
						String actorId = actorIds.get(i);
						// Each given actor is replaced by what getTaskDelegationUser returns for
						// this task.
						actorId = getTaskDelegationUser(
								new Long(taskInstanceId), actorId, actorId, ti
										.getProcessInstance().getName(),
								jbpmContext);
						// The set merges duplicates, so two actors resolving to the same user give
						// one pooled actor.
						newActorIds.add(actorId);
					}
					// This replaces the whole pooled-actor set, not just adds to it.
					ti.setPooledActors(newActorIds.toArray(new String[0]));
					jbpmContext.save(ti);
				}
			} catch (Exception e) {
				throw new WorkflowException(e.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
	}

	/**
	 * 任务改派。
	 * 
	 * @param taskInstanceId
	 *            任务ID
	 * @param fromUserId
	 *            来源人
	 * @param toUserId
	 *            目标人
	 * @throws WorkflowException
	 */
	@Transactional(readOnly = false)
	public void delegateTaskInstance(String taskInstanceId, String fromUserId,
			String toUserId) throws WorkflowException {
		if (taskInstanceId != null && !"".equals(taskInstanceId)
				&& fromUserId != null && !"".equals(fromUserId)
				&& toUserId != null && !"".equals(toUserId)) {
			JbpmContext jbpmContext = this.getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long
						.valueOf(taskInstanceId));
				if (ti != null) {
					String businessName = String.valueOf(ti
							.getProcessInstance().getContextInstance()
							.getVariable("businessName"));
					// 取得父流程实例ID。
					String parentPiId = String
							.valueOf(ti
									.getProcessInstance()
									.getContextInstance()
									.getVariableLocally(
											"com.alsabex.parentProcessID",
											ti.getProcessInstance()
													.getRootToken()));
					TwfInfoAssignTask tat = new TwfInfoAssignTask();
					tat.setAtTaskId(Long.valueOf(taskInstanceId));
					tat.setAtOpersonId(fromUserId);
					String opersonName = getUupInterface().getUsernameById(
							fromUserId);
					tat.setAtOpersonName(opersonName);
					// The operator and the original person are both fromUserId.
					tat.setAtFpersonId(fromUserId);
					tat.setAtFpersonName(opersonName);
					tat.setAtTpersonId(toUserId);
					tat.setAtTpersonName(getUupInterface().getUsernameById(
							toUserId));
					tat
							.setAtAssignType("0");
					this.getServiceDAO().save(tat);
					// 记录委托日志。
					addProcessLog(
							ti.getId(),
							ti.getProcessInstance().getId(),
							businessName,
							ti.getName(),
							tat.getAtFpersonId(),
							tat.getAtFpersonName(),
							"",
							"系统根据委托规则，自动将任务委托至[" + tat.getAtTpersonName()
									+ "]处理",
							("null".equalsIgnoreCase(parentPiId) ? ti
									.getProcessInstance().getId() : new Long(
									parentPiId).longValue()),
							"0");
					// 二级委托同一级委托的处理。
					String finalDelegateId = loopGetTaskDelegationUser(
							Long.valueOf(taskInstanceId), toUserId, fromUserId,
							ti.getProcessInstance().getName(), ti.getName(),
							businessName, new Long(ti.getProcessInstance()
									.getId()), parentPiId, new HashSet<String>());
					// 将候选人中的委托人替换为最终受托人。
					Iterator it = ti.getPooledActors().iterator();
					while (it.hasNext()) {
						PooledActor pa = (PooledActor) it.next();
						// Only pooled actors equal to fromUserId are replaced, with the final
						// delegate from loopGetTaskDelegationUser.
						if (pa.getActorId().equals(fromUserId)) {
							pa.setActorId(finalDelegateId);
						}
					}
					// The assigned actor is cleared so the task goes back to the pool, which now
					// holds the delegate.
					ti.setActorId(null);
					jbpmContext.save(ti);
				}
			} catch (Exception e) {
				throw new WorkflowException(e.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
	}



	@Transactional(readOnly = false)
	public void saveBusinessData(String processId, String businessType,
			String businessId, Map<String, String> data)
			throws WorkflowException {
		List<TwfInfoBusinessdata> list = null;
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");

		// A blank type turns into the wildcard "%" and the clause also admits null columns, so a
		// blank type matches every row. A non-blank type is still a LIKE pattern, so any "%" or
		// "_" inside it acts as a wildcard.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		// Same rule as the type: a blank id becomes "%" and also matches rows whose id is null.
		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}
		// With no processId the lookup spans every process. The bind array must keep the order
		// type, id, processId to match the placeholders appended above.
		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			// processId must be numeric text, or new Long throws NumberFormatException before the
			// query runs.
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		TwfInfoBusinessdata bo = null;
		// Every matched row gets the values, but bo ends up holding only the last row. That last
		// row is the one passed to save below.
		if (list != null && list.size() != 0) {
			for (Iterator<TwfInfoBusinessdata> it = list.iterator(); it
					.hasNext();) {
				bo = it.next();
				// get all of the key of data
				Set<String> keySet = data.keySet();
				// Only keys "rest0" to "rest99" have an effect. Other keys are ignored, and a null
				// data map throws NullPointerException here.
				for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
					// get current key
					String key = i.next();
					// get current value
					String value = data.get(key);
					// set value to properties
					bo = setProperties(bo, key, value);
				}
			}
		} else {
			// No row matched, so a new one is built. When the type or id was blank, it stores the
			// "%" set above rather than the caller's value.
			bo = new TwfInfoBusinessdata();
			bo.setBusinessId(businessId);
			bo.setBusinessType(businessType);
			// processId is required on this path: a null or non-numeric value throws
			// NumberFormatException here.
			bo.setProcessId(new Long(processId));
			Set<String> keySet = data.keySet();
			for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
				// get current key
				String key = i.next();
				// get current value
				String value = data.get(key);
				bo = setProperties(bo, key, value);
			}
		}
		getServiceDAO().save(bo);
	}
	/**
	 * delete Business Data
	 */
	@Transactional(readOnly = false)
	public void deleteBusinessData(String processId,String businessType, String businessId)
			throws WorkflowException {
		List<Object> list = null;
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");
		// The filters follow the same rules as saveBusinessData. With blank type and id and a null
		// processId, every row matches and all are deleted.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}
		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		// An empty match deletes nothing and raises no error.
		if (list != null && list.size() > 0) {
			getServiceDAO().delete(list);
		}
	}
	/**
	 * search Business Data
	 * param processId
	 *            流程ID
	 * param businessType
	 *            业务类型
	 * param businessId
	 *            业务ID
	 */
	public List<BusinessData> queryBusinessData(String processId,
			String businessType, String businessId) throws WorkflowException {

		List<TwfInfoBusinessdata> list = null;
		List<BusinessData> result = new ArrayList<BusinessData>();
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");

		// The filters follow the same rules as saveBusinessData, including LIKE wildcards in a
		// non-blank type or id.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}

		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		// The result is never null; no match gives an empty list.
		if (list != null && list.size() > 0) {
			TwfInfoBusinessdata bo = null;
			for (Iterator<TwfInfoBusinessdata> it = list.iterator(); it
					.hasNext();) {
				bo = it.next();
				BusinessData businessData = new BusinessData();
				// set businessId
				businessData.setBusinessId(bo.getBusinessId());
				// set businessType
				businessData.setBusinessType(bo.getBusinessType());
				// set processId
				businessData.setProcessId(bo.getProcessId().toString());
				// get all values
				Map data = getProperties(bo);
				businessData.setData(data);
				// set BusinessData
				result.add(businessData);
			}
			return result;
		} else {
			return result;
		}
	}
	/**
	 * 
	 * set Properties
	 */
	private TwfInfoBusinessdata setProperties(TwfInfoBusinessdata bo,
			String name, String value) {
		// set values
		if ("rest0".equals(name)) {
			// Each name matches at most one branch, and an unknown name leaves bo unchanged. The
			// same instance is returned, so callers may ignore the return value.
			bo.setRest0(value);
		}
		if ("rest1".equals(name)) {
			bo.setRest1(value);
		}
		if ("rest2".equals(name)) {
			bo.setRest2(value);
		}
		if ("rest3".equals(name)) {
			bo.setRest3(value);
		}
		if ("rest4".equals(name)) {
			bo.setRest4(value);
		}
		if ("rest5".equals(name)) {
			bo.setRest5(value);
		}
		if ("rest6".equals(name)) {
			bo.setRest6(value);
		}
		if ("rest7".equals(name)) {
			bo.setRest7(value);
		}
		if ("rest8".equals(name)) {
			bo.setRest8(value);
		}
		if ("rest9".equals(name)) {
			bo.setRest9(value);
		}
		if ("rest10".equals(name)) {
			bo.setRest10(value);
		}
		if ("rest11".equals(name)) {
			bo.setRest11(value);
		}
		if ("rest12".equals(name)) {
			bo.setRest12(value);
		}
		if ("rest13".equals(name)) {
			bo.setRest13(value);
		}
		if ("rest14".equals(name)) {
			bo.setRest14(value);
		}
		if ("rest15".equals(name)) {
			bo.setRest15(value);
		}
		if ("rest16".equals(name)) {
			bo.setRest16(value);
		}
		if ("rest17".equals(name)) {
			bo.setRest17(value);
		}
		if ("rest18".equals(name)) {
			bo.setRest18(value);
		}
		if ("rest19".equals(name)) {
			bo.setRest19(value);
		}
		if ("rest20".equals(name)) {
			bo.setRest20(value);
		}
		if ("rest21".equals(name)) {
			bo.setRest21(value);
		}
		if ("rest22".equals(name)) {
			bo.setRest22(value);
		}
		if ("rest23".equals(name)) {
			bo.setRest23(value);
		}
		if ("rest24".equals(name)) {
			bo.setRest24(value);
		}
		if ("rest25".equals(name)) {
			bo.setRest25(value);
		}
		if ("rest26".equals(name)) {
			bo.setRest26(value);
		}
		if ("rest27".equals(name)) {
			bo.setRest27(value);
		}
		if ("rest28".equals(name)) {
			bo.setRest28(value);
		}
		if ("rest29".equals(name)) {
			bo.setRest29(value);
		}
		if ("rest30".equals(name)) {
			bo.setRest30(value);
		}
		if ("rest31".equals(name)) {
			bo.setRest31(value);
		}
		if ("rest32".equals(name)) {
			bo.setRest32(value);
		}
		if ("rest33".equals(name)) {
			bo.setRest33(value);
		}
		if ("rest34".equals(name)) {
			bo.setRest34(value);
		}
		if ("rest35".equals(name)) {
			bo.setRest35(value);
		}
		if ("rest36".equals(name)) {
			bo.setRest36(value);
		}
		if ("rest37".equals(name)) {
			bo.setRest37(value);
		}
		if ("rest38".equals(name)) {
			bo.setRest38(value);
		}
		if ("rest39".equals(name)) {
			bo.setRest39(value);
		}
		if ("rest40".equals(name)) {
			bo.setRest40(value);
		}
		if ("rest41".equals(name)) {
			bo.setRest41(value);
		}
		if ("rest42".equals(name)) {
			bo.setRest42(value);
		}
		if ("rest43".equals(name)) {
			bo.setRest43(value);
		}
		if ("rest44".equals(name)) {
			bo.setRest44(value);
		}
		if ("rest45".equals(name)) {
			bo.setRest45(value);
		}
		if ("rest46".equals(name)) {
			bo.setRest46(value);
		}
		if ("rest47".equals(name)) {
			bo.setRest47(value);
		}
		if ("rest48".equals(name)) {
			bo.setRest48(value);
		}
		if ("rest49".equals(name)) {
			bo.setRest49(value);
		}
		if ("rest50".equals(name)) {
			bo.setRest50(value);
		}
		if ("rest51".equals(name)) {
			bo.setRest51(value);
		}
		if ("rest52".equals(name)) {
			bo.setRest52(value);
		}
		if ("rest53".equals(name)) {
			bo.setRest53(value);
		}
		if ("rest54".equals(name)) {
			bo.setRest54(value);
		}
		if ("rest55".equals(name)) {
			bo.setRest55(value);
		}
		if ("rest56".equals(name)) {
			bo.setRest56(value);
		}
		if ("rest57".equals(name)) {
			bo.setRest57(value);
		}
		if ("rest58".equals(name)) {
			bo.setRest58(value);
		}
		if ("rest59".equals(name)) {
			bo.setRest59(value);
		}
		if ("rest60".equals(name)) {
			bo.setRest60(value);
		}
		if ("rest61".equals(name)) {
			bo.setRest61(value);
		}
		if ("rest62".equals(name)) {
			bo.setRest62(value);
		}
		if ("rest63".equals(name)) {
			bo.setRest63(value);
		}
		if ("rest64".equals(name)) {
			bo.setRest64(value);
		}
		if ("rest65".equals(name)) {
			bo.setRest65(value);
		}
		if ("rest66".equals(name)) {
			bo.setRest66(value);
		}
		if ("rest67".equals(name)) {
			bo.setRest67(value);
		}
		if ("rest68".equals(name)) {
			bo.setRest68(value);
		}
		if ("rest69".equals(name)) {
			bo.setRest69(value);
		}
		if ("rest70".equals(name)) {
			bo.setRest70(value);
		}
		if ("rest71".equals(name)) {
			bo.setRest71(value);
		}
		if ("rest72".equals(name)) {
			bo.setRest72(value);
		}
		if ("rest73".equals(name)) {
			bo.setRest73(value);
		}
		if ("rest74".equals(name)) {
			bo.setRest74(value);
		}
		if ("rest75".equals(name)) {
			bo.setRest75(value);
		}
		if ("rest76".equals(name)) {
			bo.setRest76(value);
		}
		if ("rest77".equals(name)) {
			bo.setRest77(value);
		}
		if ("rest78".equals(name)) {
			bo.setRest78(value);
		}
		if ("rest79".equals(name)) {
			bo.setRest79(value);
		}
		if ("rest80".equals(name)) {
			bo.setRest80(value);
		}
		if ("rest81".equals(name)) {
			bo.setRest81(value);
		}
		if ("rest82".equals(name)) {
			bo.setRest82(value);
		}
		if ("rest83".equals(name)) {
			bo.setRest83(value);
		}
		if ("rest84".equals(name)) {
			bo.setRest84(value);
		}
		if ("rest85".equals(name)) {
			bo.setRest85(value);
		}
		if ("rest86".equals(name)) {
			bo.setRest86(value);
		}
		if ("rest87".equals(name)) {
			bo.setRest87(value);
		}
		if ("rest88".equals(name)) {
			bo.setRest88(value);
		}
		if ("rest89".equals(name)) {
			bo.setRest89(value);
		}
		if ("rest90".equals(name)) {
			bo.setRest90(value);
		}
		if ("rest91".equals(name)) {
			bo.setRest91(value);
		}
		if ("rest92".equals(name)) {
			bo.setRest92(value);
		}
		if ("rest93".equals(name)) {
			bo.setRest93(value);
		}
		if ("rest94".equals(name)) {
			bo.setRest94(value);
		}
		if ("rest95".equals(name)) {
			bo.setRest95(value);
		}
		if ("rest96".equals(name)) {
			bo.setRest96(value);
		}
		if ("rest97".equals(name)) {
			bo.setRest97(value);
		}
		if ("rest98".equals(name)) {
			bo.setRest98(value);
		}
		if ("rest99".equals(name)) {
			bo.setRest99(value);
		}
		return bo;
	}

	/**
	 * 
	 *get Properties
	 * 
	 */
	private Map<String, String> getProperties(TwfInfoBusinessdata bo) {
		// Every key from "rest0" to "rest99" is put, even when the value is null. Callers can
		// therefore rely on the key set being complete.
		Map data = new HashMap();
		data.put("rest0", bo.getRest0());
		data.put("rest1", bo.getRest1());
		data.put("rest2", bo.getRest2());
		data.put("rest3", bo.getRest3());
		data.put("rest4", bo.getRest4());
		data.put("rest5", bo.getRest5());
		data.put("rest6", bo.getRest6());
		data.put("rest7", bo.getRest7());
		data.put("rest8", bo.getRest8());
		data.put("rest9", bo.getRest9());

		data.put("rest10", bo.getRest10());
		data.put("rest11", bo.getRest11());
		data.put("rest12", bo.getRest12());
		data.put("rest13", bo.getRest13());
		data.put("rest14", bo.getRest14());
		data.put("rest15", bo.getRest15());
		data.put("rest16", bo.getRest16());
		data.put("rest17", bo.getRest17());
		data.put("rest18", bo.getRest18());
		data.put("rest19", bo.getRest19());

		data.put("rest20", bo.getRest20());
		data.put("rest21", bo.getRest21());
		data.put("rest22", bo.getRest22());
		data.put("rest23", bo.getRest23());
		data.put("rest24", bo.getRest24());
		data.put("rest25", bo.getRest25());
		data.put("rest26", bo.getRest26());
		data.put("rest27", bo.getRest27());
		data.put("rest28", bo.getRest28());
		data.put("rest29", bo.getRest29());

		data.put("rest30", bo.getRest30());
		data.put("rest31", bo.getRest31());
		data.put("rest32", bo.getRest32());
		data.put("rest33", bo.getRest33());
		data.put("rest34", bo.getRest34());
		data.put("rest35", bo.getRest35());
		data.put("rest36", bo.getRest36());
		data.put("rest37", bo.getRest37());
		data.put("rest38", bo.getRest38());
		data.put("rest39", bo.getRest39());

		data.put("rest40", bo.getRest40());
		data.put("rest41", bo.getRest41());
		data.put("rest42", bo.getRest42());
		data.put("rest43", bo.getRest43());
		data.put("rest44", bo.getRest44());
		data.put("rest45", bo.getRest45());
		data.put("rest46", bo.getRest46());
		data.put("rest47", bo.getRest47());
		data.put("rest48", bo.getRest48());
		data.put("rest49", bo.getRest49());

		data.put("rest50", bo.getRest50());
		data.put("rest51", bo.getRest51());
		data.put("rest52", bo.getRest52());
		data.put("rest53", bo.getRest53());
		data.put("rest54", bo.getRest54());
		data.put("rest55", bo.getRest55());
		data.put("rest56", bo.getRest56());
		data.put("rest57", bo.getRest57());
		data.put("rest58", bo.getRest58());
		data.put("rest59", bo.getRest59());

		data.put("rest60", bo.getRest60());
		data.put("rest61", bo.getRest61());
		data.put("rest62", bo.getRest62());
		data.put("rest63", bo.getRest63());
		data.put("rest64", bo.getRest64());
		data.put("rest65", bo.getRest65());
		data.put("rest66", bo.getRest66());
		data.put("rest67", bo.getRest67());
		data.put("rest68", bo.getRest68());
		data.put("rest69", bo.getRest69());

		data.put("rest70", bo.getRest70());
		data.put("rest71", bo.getRest71());
		data.put("rest72", bo.getRest72());
		data.put("rest73", bo.getRest73());
		data.put("rest74", bo.getRest74());
		data.put("rest75", bo.getRest75());
		data.put("rest76", bo.getRest76());
		data.put("rest77", bo.getRest77());
		data.put("rest78", bo.getRest78());
		data.put("rest79", bo.getRest79());

		data.put("rest80", bo.getRest80());
		data.put("rest81", bo.getRest81());
		data.put("rest82", bo.getRest82());
		data.put("rest83", bo.getRest83());
		data.put("rest84", bo.getRest84());
		data.put("rest85", bo.getRest85());
		data.put("rest86", bo.getRest86());
		data.put("rest87", bo.getRest87());
		data.put("rest88", bo.getRest88());
		data.put("rest89", bo.getRest89());

		data.put("rest90", bo.getRest90());
		data.put("rest91", bo.getRest91());
		data.put("rest92", bo.getRest92());
		data.put("rest93", bo.getRest93());
		data.put("rest94", bo.getRest94());
		data.put("rest95", bo.getRest95());
		data.put("rest96", bo.getRest96());
		data.put("rest97", bo.getRest97());
		data.put("rest98", bo.getRest98());
		data.put("rest99", bo.getRest99());

		return data;
	}

	/* change the task actor
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional(readOnly = false)
	public int changeTaskActor(String taskId, String userId, String actorName)
			throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		// taskId must be numeric text, or Long.valueOf throws NumberFormatException.
		long tid = Long.valueOf(taskId);
		TaskInstance ti = jbpmContext.getTaskInstance(tid);
		// 当前办理人
		String currentActorId=ti.getActorId();
		try {
			Connection co = getCurrentConnection();
			//change the poolActor
			Iterator it = ti.getPooledActors().iterator();
			while (it.hasNext()) {
				PooledActor pa = (PooledActor) it.next();
				// The current handler's pooled entry goes to the new user. A task nobody has
				// received has no handler, so its pool stays. The loop stops after the first one.
				if (pa.getActorId().equals(currentActorId)) {
					pa.setActorId(userId);
					break;
				}
			}
			it = null;
			// An ended task keeps its history: the actor is replaced and the approval record for
			// this task and process instance is rewritten. A task still open is released instead.
			if (ti.hasEnded()) {
				ti.setActorId(userId);
				// change t_wf_info_approveinfo
				String processInstanceId = processInstanceService
						.getProcessInstanceIdByTiId(String.valueOf(tid));
				// get user name
				String userName = getUupInterface()
						.getUsernameById(userId);
				StringBuffer sql1 = new StringBuffer("");
				sql1
						.append("update t_wf_info_approveinfo t")
						.append(" set t.AI_ACTOR = ?")
						.append(" ,t.AI_ACTOR_ID = ?")
						.append(" where t.AI_TASK_ID = ?")
						.append(" and t.AI_PI_ID = ?");
				// get Statement
				PreparedStatement stat = co.prepareStatement(
						sql1.toString(),
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				// The bind order follows the SQL: actor name, actor id, task id, then process
				// instance id as text.
				stat.setString(1, userName);
				stat.setString(2, userId);
				stat.setLong(3, tid);
				stat.setString(4, processInstanceId);
				try {
					stat.executeUpdate();
				} finally {
					stat.close();
				}
				
			} else {// release the task
				// Clearing both the actor and the receive flag puts the task back unclaimed.
				ti.setActorId(null);
				ti.setIsReceive(null);
			}
			jbpmContext.getSession().save(ti);
			// Success always returns 0; failures leave by exception.
			return 0;
		} catch (SQLException ex) {
			// Only the SQL message is kept, so the original exception and its stack are not
			// chained.
			throw new WorkflowException(ex.getMessage());
		} finally {
			// The context is closed in every case, including after an exception. The task instance
			// should not be used after this method returns.
			jbpmContext.close();
		}
	}

	/**
	 * 更改已办任务的办理记录：办理人、办理意见和办理时间，返回更改的记录数
	 */
	@Override
	@Transactional(readOnly = false)
	public int changTaskRecord(String taskId, String actorId, String actorName, String suggestion, Date date) throws WorkflowException {
		List<TwfInfoApproveinfo> list = getServiceDAO().find("from TwfInfoApproveinfo t where t.aiTaskId = ?", Long.valueOf(taskId));
		for (TwfInfoApproveinfo info : list) {
			info.setAiActorId(actorId);
			info.setAiActor(actorName);
			info.setAiContent(suggestion);
			info.setAiDate(date);
			getServiceDAO().save(info);
		}
		return list.size();
	}

	@Transactional(readOnly = false)
	public int cancelTaskLock(String taskId) throws WorkflowException {
		int flag = 0;
		// A null or empty id skips the database and returns 0.
		if(taskId!=null && !"".equals(taskId)){
			Connection conn = getCurrentConnection();
			try {
				// The lock is held on the task's token, so the token of the task is bound. lock_ is
				// set to an empty string.
				String sql = new StringBuilder("update jbpm_token t set t.lock_ ='' where t.id_= ?").toString();
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				try {
					stat.setLong(1, (Long) getServiceDAO().findUnique("select t.token.id from org.jbpm.taskmgmt.exe.TaskInstance t where t.id = ?", Long.valueOf(taskId)));
					// The return value is the number of rows updated.
					flag = stat.executeUpdate();
				} finally {
					stat.close();
				}
			} catch (SQLException ex) {
				throw new WorkflowException(ex.getMessage());
			}
		}
		return flag;
	}
}
