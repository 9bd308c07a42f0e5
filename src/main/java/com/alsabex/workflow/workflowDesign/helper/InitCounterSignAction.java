/*
 * Creates the task instances of a count-sign task node when the node is entered, acting as a jBPM
 * action handler. execute reads the node's settings row through getNodeInfo and then picks the
 * actors from one of three sources: the process variable taskActiveactor_<nodeId>, the tasks this
 * node recorded on an earlier pass (getTaskPreActor), or the candidate list the task service
 * returns. It then builds either one task per actor or one shared task. It stores the chosen
 * actors in taskPoint_<nodeId> and the new task ids in conSignTasks_<nodeId>. getTaskPreActor
 * reads both variables the next time the node runs, so the two must stay in step.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.util.TimeKit;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.taskmgmt.def.Task;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.jbpm.taskmgmt.exe.TaskMgmtInstance;

/**
 * 动态加减签服务类
 */
@SuppressWarnings("unchecked")
public class InitCounterSignAction implements ActionHandler {

	/**
	 * Looked up from ServiceLocator on first use and kept for the life of the handler instance;
	 * uupInterface follows the same lazy pattern.
	 */
	private ITaskService taskService = null;

	private ITaskService getTaskService() {
		if (this.taskService == null) {
			this.taskService = (ITaskService) ServiceLocator
					.getService("taskService");
		}
		return this.taskService;
	}

	private UupUtil uupInterface = null;

	private UupUtil getUupInterface() {
		if (uupInterface == null) {
			uupInterface = (UupUtil) ServiceLocator.getService("uupUtil");
		}
		return uupInterface;
	}

	/**
	 * Filled on the first call to getPreTaskHandler, so later calls on the same handler instance
	 * return the same set without reading the context again.
	 */
	private Set preTaskHandler = null;// 存储前一步执行人

	/**
	 * Takes the token-local taskCurrentInfo as the id of the previous task instance. If that task
	 * is a count-sign task, the result holds the actor of each task listed in conSignTasks_ for
	 * the previous task's node; otherwise it holds that task's own actor. Empty actor ids are
	 * skipped, and the set removes duplicates.
	 */
	private Set getPreTaskHandler(ExecutionContext context) {
		if (preTaskHandler == null) {
			preTaskHandler = new HashSet();
			// 获取上一节点信息
			String preTaskInstance = String.valueOf(context
					.getProcessInstance().getContextInstance()
					.getVariableLocally(
							"com.alsabex.taskCurrentInfo",
							context.getToken()));
			TaskInstance ti = context.getJbpmContext().getTaskInstance(
					Long.parseLong(preTaskInstance));
			if (ti != null) {
				if (ti.getIsCountSign() != null) {// 是前一步并且是加签
					String consignTask = String
							.valueOf(context
									.getProcessInstance()
									.getContextInstance()
									.getVariable(
											"com.alsabex.conSignTasks_"
													+ ti
															.getTask()
															.getTaskNode()
															.getId()));
					// An absent variable becomes the text "null" through String.valueOf, so both
					// that case and an empty list end with an empty set, which then stays cached.
					if ("null".equals(consignTask) || "".equals(consignTask))
						return preTaskHandler;
					String[] consignTasks = consignTask.split(",");
					for (int i = 0; i < consignTasks.length; i++) {
						TaskInstance taskInstance = context.getJbpmContext()
								.getTaskInstance(
										Long.parseLong(consignTasks[i]));
						if (taskInstance != null
								&& !"".equals(taskInstance.getActorId())) {
							preTaskHandler.add(taskInstance.getActorId());
						}
					}
				} else {// 是前一步并且不是加签
					if (!"".equals(ti.getActorId()))
						preTaskHandler.add(ti.getActorId());
				}
			}
		}
		return preTaskHandler;
	}

	/**
	 * Returns the first settings row of the node. execute reads the row by position (1 count-sign
	 * type, 2 active-actor flag, 3 to 5 reassign and edit flags, 6 maximum actors, 7 node form, 8
	 * main-form flag), so the order of the select list must not change.
	 */
	private Object[] getNodeInfo(Long nodeId) throws WorkflowException {
		String sql = new String(
				"select t.nsTaskActors,t.counterType,t.isActiveactor, t.nsReassign,"
						+ " t.nsReassignmore, t.nsTaskIsDocEdit, t.nsTaskMaxactors, "
						+ "t.nsNodeFormId, t.nsIsMainform from TwfBaseNodesetting t where t.nsNodeId=?");
		List typeList = getTaskService().getDataByHql(sql, new Object[] { nodeId });
		if (!typeList.isEmpty())
			return (Object[]) typeList.get(0);
		else
			throw new WorkflowException("不存在该节点记录！");
	}

	/**
	 * 根据当前节点已有的加签任务取执行人，多个以逗号分隔；无加签任务时返回null
	 */
	private String getTaskPreActor(ExecutionContext context,
			String counterSignType) throws WorkflowException {
		Token token = context.getToken();
		String conSignTask = String.valueOf(token.getProcessInstance()
				.getContextInstance().getVariable(
						"com.alsabex.conSignTasks_"
								+ context.getNode().getId()));
		// The variable holds the ids that execute wrote on an earlier pass through this same node:
		// a comma list for type "1", or a single Long for the other types.
		if ("null".equals(conSignTask) || "".equals(conSignTask)
				|| ",".equals(conSignTask))
			return null;
		StringBuffer parseActors = new StringBuffer("");
		String[] conSignTasks = conSignTask.split(",");
		// For type "1" each recorded task contributes its assigned actor or, when it has none,
		// every one of its pooled actors.
		if ("1".equals(counterSignType)) {// 多实例
			for (int i = 0; i < conSignTasks.length; i++) {
				// 获取任务信息
				TaskInstance ti = context.getJbpmContext().getTaskInstance(
						Long.parseLong(conSignTasks[i]));
				if (ti != null) {
					if (ti.getActorId() != null
							&& !"".equals(ti.getActorId())) {
						parseActors.append(",").append(ti.getActorId());
					} else {
						Set<PooledActor> actorSet = ti.getPooledActors();
						if (actorSet != null && !actorSet.isEmpty()) {
							for (PooledActor pooledActor : actorSet) {
								parseActors.append(",").append(
										pooledActor.getActorId());
							}
						}
					}
				}
			}
		} else {// 单实例

			// 获取原始预设任务点下原始执行人
			String oriActor = String
					.valueOf(token
							.getProcessInstance()
							.getContextInstance()
							.getVariable(
									"com.alsabex.taskPoint_"
											+ context.getNode()
													.getId()));

			// For the single-task type the original actor list from taskPoint_ is overlaid: the
			// first positions take the actors of the recorded tasks and the rest come from the
			// original list. For example, original "a,b,c" with one recorded task held by "x"
			// gives "x,b,c". With no original list the result is null.
			if (!"".equals(oriActor) && !"null".equals(oriActor)) {
				String[] oriActors = oriActor.split(",");
				int i = 0;
				for (i = 0; i < conSignTasks.length; i++) {
					// 获取任务信息
					TaskInstance ti = context.getJbpmContext()
							.getTaskInstance(Long.parseLong(conSignTasks[i]));
					if (ti != null) {
						if (ti.getActorId() != null
								&& !"".equals(ti.getActorId())) {
							parseActors.append(",").append(ti.getActorId());
						} else {
							Set<PooledActor> actorSet = ti.getPooledActors();
							if (actorSet != null && !actorSet.isEmpty()) {
								for (PooledActor pooledActor : actorSet) {
									parseActors.append(",").append(
											pooledActor.getActorId());
								}
							}
						}
					}
				}
				for (; i < oriActors.length; i++) {
					parseActors.append(",").append(oriActors[i]);
				}
			}
		}
		// Drops the leading comma that every append adds. With no actors found, null is returned.
		return parseActors.length() == 0 ? null : parseActors.substring(1);
	}

    /**
     * nextInt(10) yields 0 to 9 for each of the four digits.
     */
    private String createRandomNum()//产生四位随机数的方法
    {
        // Each nextInt(10) adds exactly one character, so the result always has four characters
        // with leading zeros kept, for example "0472".
        Random random=new Random();
        String ivalues=new StringBuilder(String.valueOf(random.nextInt(10))).append(String.valueOf(random.nextInt(10))).
        append(String.valueOf(random.nextInt(10))).append(String.valueOf(random.nextInt(10))).toString();
        return ivalues;
    }
    
	public void execute(ExecutionContext context) throws WorkflowException {
		Token token = context.getToken();
		TaskMgmtInstance taskMgmtInstance = context.getTaskMgmtInstance();
		// The cast requires the handler to be attached to a task node, and only the first task
		// defined on that node is used for every instance created below.
		TaskNode tasknode = (TaskNode) context.getNode();
		// 初始化任务
		Task task = (Task) tasknode.getTasks().iterator().next();
		Object[] nodeInfo = getNodeInfo(new Long(tasknode.getId()));
		// 1:多实例多任务;其他:多实例单任务
		String counterSignType = String.valueOf(nodeInfo[1]);
		// 激活执行人设置
		String isActiveactor = String.valueOf(nodeInfo[2]);
		// 允许的最大执行人数
		int maxTaskActors = 1;
		// Without a configured maximum, the candidate fallback below takes a single actor.
		if (nodeInfo[6] != null) {
			maxTaskActors = Integer.parseInt(String.valueOf(nodeInfo[6]));
		}
		String activeActor = null;// 激活的执行人
		if ("1".equals(isActiveactor)) {// 激活执行人
			String taskActors = String
					.valueOf(token
							.getProcessInstance()
							.getContextInstance()
							.getVariable(
									"com.alsabex.taskActiveactor_"
											+ tasknode
													.getId()));
			// The text "null" means the variable is absent. The setting is then taken from the
			// parent process only on the node directly after the start state, and only when this
			// is a sub-process; it is deleted there afterwards so that it applies once.
			if ("null".equals(taskActors)) {// 流程内节点配置未激活
				if (context.getProcessDefinition().getStartState()
						.getDefaultLeavingTransition().getTo().getId() == context
						.getNode().getId()) {// 第一步
					Object supProcessInstanceId = context
							.getProcessInstance()
							.getContextInstance()
							.getVariable("com.alsabex.parentProcessID");

					if (supProcessInstanceId != null) {// 子流程，取父流程中的设置
						ProcessInstance supProcessInstance = context
								.getJbpmContext()
								.getProcessInstance(
										Long.valueOf(
												supProcessInstanceId
														.toString())
												.longValue());

						taskActors = String.valueOf(supProcessInstance
								.getContextInstance()
								.getVariable(
										"com.alsabex.taskActiveactor_"
												+ tasknode
														.getId()));
						supProcessInstance
								.getContextInstance()
								.deleteVariable(
										"com.alsabex.taskActiveactor_"
												+ tasknode
														.getId());
					}
				}
				// 流程外节点配置
				if ("null".equals(taskActors)) {
					// With no setting anywhere the flag falls back to "0", which sends execution
					// through the candidate lookup below and overwrites activeActor.
					isActiveactor = "0";
				}
			}
			// "p0" means reuse the actors this node recorded earlier; when there are none, the
			// flag also falls back to "0".
			if ("p0".equals(taskActors)) {
				// 获取前一步任务是否加签
				String preActor = getTaskPreActor(context, counterSignType);
				if (preActor == null || "".equals(preActor)) {
					isActiveactor = "0";
				} else {
					activeActor = preActor;
				}
			} else {
				activeActor = taskActors;
			}
		}
		// 并发分支的token没有这些信息时，取提交人所在的上级token中的
		String preTask = String.valueOf(token
				.getProcessInstance()
				.getContextInstance()
				.getVariable(
						"com.alsabex.taskCurrentInfo",
						token));
		// These three values come out as the text "null" when absent, and each is checked against
		// that text before it is copied onto the new tasks.
		String fetchTask = String.valueOf(token.getProcessInstance()
				.getContextInstance().getVariable(
						"com.alsabex.taskFetchInfo", token));
		String truePretask=String.valueOf(token.getProcessInstance()
				.getContextInstance().getVariable(
						"com.alsabex.truePretask", token));
		if ("0".equals(isActiveactor)) {// 非激活执行人
			// 获取前一步任务是否加签
			// 加签为前0步
			String preActor = getTaskPreActor(context, counterSignType);
			if (preActor == null || "".equals(preActor)) {

				// The task id passed to the candidate lookup is the current task instance. When
				// the process start created no task, it is the previous task from taskCurrentInfo,
				// and otherwise it is "0".
				String taskId = "0";
				if (context.getTaskInstance() == null) {// 流程启动创建的任务
					if (preTask == null || "".equals(preTask)
							|| "null".equals(preTask)) {
					} else {
						taskId = preTask;
					}
				} else {
					taskId = String.valueOf(context.getTaskInstance().getId());
				}
				List<Object[]> lst = getTaskService()
						.getToSelectActorsForTasknode(String.valueOf(context.getNode().getId()),taskId);

				// Caps the count at the list size: a maximum of 3 with 2 candidates takes 2,
				// giving "a,b" after the leading comma is cut.
				if (maxTaskActors > lst.size()) {
					maxTaskActors = lst.size();
				}
				activeActor = "";
				for (int i = 0; i < maxTaskActors; i++) {
					activeActor += "," + String.valueOf(lst.get(i)[0]);
				}
				if (!"".equals(activeActor))
					activeActor = activeActor.substring(1);
			} else {
				activeActor = preActor;
			}

		}
		// Stored before the tasks are created, so that getTaskPreActor's single-task branch can
		// later overlay these original actors.
		token
			.getProcessInstance()
			.getContextInstance().setVariable("com.alsabex.taskPoint_"
						+ tasknode.getId(), activeActor);
        // All tasks created in this call share this tag, which groups them as one count-sign
        // round.
        StringBuffer countSignId = new StringBuffer("").append(TimeKit.formatDate(new Date(),"yyMMdd")).append(TimeKit.nowTime()).append(createRandomNum());//生成加减签ID：日期+时间+随机数
		// "1" creates one task per actor, each pooled to the user that getTaskDelegationUser
		// resolves for that actor, and marks each task "1". Any other type creates a single task
		// for the first actor only and marks it "2".
		if ("1".equals(counterSignType)) {// 多任务
			String[] finalActor = activeActor.split(",");
			StringBuffer conSignTask = new StringBuffer("");
			for (int i = 0; i < finalActor.length; i++) {
				TaskInstance ti = taskMgmtInstance.createTaskInstance(task,
						token);
				ti.setNodeId(tasknode.getId());
				ti.setNodeName(tasknode.getName());
				// 根据是否使用主表单设置表单
				if ("0".equals(nodeInfo[8])) {
					// A main-form flag of "0" uses the node's own form, "1" takes the process main
					// form, and any other value leaves the form unset.
					ti.setFormId(String.valueOf(nodeInfo[7]));
				} else {
					if ("1".equals(nodeInfo[8])) {
						ti.setFormId(token.getProcessInstance()
								.getMainFormId());
					}
				}
				ti.setIsCountSign("1");
				ti.setCountSignTag(countSignId.toString());
				ti.setPooledActors(new String[] { getTaskService()
						.getTaskDelegationUser(new Long(ti.getId()),
								finalActor[i], finalActor[i],
								context.getProcessInstance()
										.getProcessDefinition().getName(),context.getJbpmContext()) });
				ti.setReAssign(String.valueOf(nodeInfo[3]));// 重新指定是否可用
				ti.setReAssignmore(String.valueOf(nodeInfo[4]));// 多任务时是否可指定给多人
				ti.setIsDocEdit(String.valueOf(nodeInfo[5]));
				if(!"null".equalsIgnoreCase(truePretask))
					ti.setTruePreTaskinstance(truePretask);
				if(!"null".equals(preTask))
					ti.setPreTaskInstance(Long.valueOf(preTask));
				if(!"null".equals(fetchTask))
					ti.setFetchTasks(fetchTask);
				ti.start();
				// The id is appended after the task is started, building ",id1,id2" with a leading
				// comma.
				conSignTask.append(",").append(ti.getId());
			}
			// The stored list drops the leading comma. The token-local taskFetchInfo keeps it and
			// adds a trailing one (",id1,id2,"), while truePretask gets the plain list, for the
			// tasks that follow on this token.
			token
				.getProcessInstance()
				.getContextInstance().setVariable("com.alsabex.conSignTasks_"
							+ tasknode.getId(),
							conSignTask.substring(1));
			token.getProcessInstance().getContextInstance().setVariableLocally(
					"com.alsabex.taskFetchInfo",new StringBuilder(conSignTask.toString())
							.append(",").toString(),token);
			token.getProcessInstance().getContextInstance().setVariableLocally(
					"com.alsabex.truePretask",conSignTask.substring(1),token);
		} else {
			// 多实例单任务
			String[] finalActor = activeActor.split(",");//可能有多人
			// Actors after the first get no task here; they remain only in taskPoint_ for
			// getTaskPreActor.
			TaskInstance ti = taskMgmtInstance.createTaskInstance(task, token);
			ti.setNodeId(tasknode.getId());
			ti.setNodeName(tasknode.getName());
			// 根据是否使用主表单设置表单
			if ("0".equals(nodeInfo[8])) {
				ti.setFormId(String.valueOf(nodeInfo[7]));
			} else {
				if ("1".equals(nodeInfo[8])) {
					ti.setFormId(token.getProcessInstance().getMainFormId());
				}
			}
			ti.setPooledActors(new String[] { getTaskService().getTaskDelegationUser(
					new Long(ti.getId()), finalActor[0], finalActor[0],
					context.getProcessInstance().getProcessDefinition()
							.getName(),context.getJbpmContext()) });
			ti.setIsCountSign("2");
			ti.setCountSignTag(countSignId.toString());
			ti.setReAssign(String.valueOf(nodeInfo[3]));// 重新指定是否可用
			ti.setReAssignmore(String.valueOf(nodeInfo[4]));// 多任务时是否可指定给多人
			if(!"null".equalsIgnoreCase(truePretask))
				ti.setTruePreTaskinstance(truePretask);
			if(!"null".equals(preTask))
				ti.setPreTaskInstance(Long.valueOf(preTask));
			if(!"null".equals(fetchTask))
				ti.setFetchTasks(fetchTask);
			ti.start();
			// Here the variable holds a single Long, which String.valueOf turns back into one id
			// when getTaskPreActor splits it.
			token
				.getProcessInstance()
				.getContextInstance().setVariable("com.alsabex.conSignTasks_"
						+ tasknode.getId(), Long.valueOf(ti
						.getId()));
		}

	}
}
