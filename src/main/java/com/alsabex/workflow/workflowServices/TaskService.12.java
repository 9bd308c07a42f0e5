package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoAssignTask;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.util.BeanCopyUtil;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jbpm.JbpmContext;
import org.jbpm.db.TaskMgmtSession;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.job.Timer;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods are read-only by default. Each method that writes overrides this with readOnly = false.
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	private IProcessInstanceService processInstanceService;
	private IProcessDefinitionService processDefinitionService;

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
						Long tokenId = ti.getTask().getTaskNode().getId();
						String consignTasks = String.valueOf(token
								.getProcessInstance().getContextInstance()
								.getVariable(
										"com.alsabex.conSignTasks_" + tokenId));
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
							// When the cancelled task was the only entry, the variable is not
							// rewritten.
							if (!"".equals(newConsignTasks)) {
								token.getProcessInstance()
										.getContextInstance()
										.setVariable(
												"com.alsabex.conSignTasks_"
														+ tokenId,
												newConsignTasks.substring(1));
							}
						}

						String oriactor = String.valueOf(token
								.getProcessInstance().getContextInstance()
								.getVariable("com.alsabex.taskPoint_" + tokenId));
						if (oriactor != null && !"".equals(oriactor)
								&& !"null".equals(oriactor)) {
							String oriactors[] = oriactor.split(",");
							String newOriactor = "";
							for (int i = 0; i < oriactors.length; i++) {
								if (i != index) {
									newOriactor += "," + oriactors[i];
								}
							}
							if (!"".equals(newOriactor)) {
								token.getProcessInstance()
										.getContextInstance()
										.setVariable(
												"com.alsabex.taskPoint_"
														+ tokenId, newOriactor);
							}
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
						loopEndToken(jbpmContext, (Token) it.next(), "取消并发分支。");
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
						String preTranType = ns.getPreTranType();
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
					ti.setPooledActors(newActorIds);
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
					String lastDelegatorId = loopGetTaskDelegationUser(
							Long.valueOf(taskInstanceId), toUserId, fromUserId,
							ti.getProcessInstance().getName(), ti.getName(),
							businessName, new Long(ti.getProcessInstance()
									.getId()), parentPiId);
					// 将候选人中的委托人替换为最终受托人。
					Iterator it = ti.getPooledActors().iterator();
					while (it.hasNext()) {
						PooledActor pa = (PooledActor) it.next();
						// Only pooled actors equal to fromUserId are replaced, with the final
						// delegate from loopGetTaskDelegationUser.
						if (pa.getActorId().equals(fromUserId)) {
							pa.setActorId(lastDelegatorId);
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

}
