package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.actorSettingInterface.AbstractActorSetting;
import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.strongmvc.service.ServiceLocator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	/**
	 * 流程定义服务接口.
	 */
	private IProcessDefinitionService processDefinitionService;

	/**
	 * 流转时选人参数设置接口
	 */
	private IWorkflowConfigService workflowConfigService;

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
			TaskInstance ti = jbpmContext
					.getTaskInstance(Long.parseLong(taskId));
			nodeId = String.valueOf(ti.getTask().getTaskNode().getId());
			jbpmContext.close();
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
				startNode = ((Transition) transList.get(0)).getTo();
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
			startNode = ((Transition) transList.get(0)).getTo();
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
}
