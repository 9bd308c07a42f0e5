/*
 * Plain bean describing one task instance: its identity, actor, node, form, and a set of status
 * markers. Most markers are strings holding the numeric codes listed on each field. Five lifecycle
 * flags are primitive booleans that default to false, and the Long fields stay null until set. No
 * method checks or derives anything; each getter returns the stored value and each setter stores
 * the argument as given.
 */
package com.alsabex.workflow.po;

import java.util.List;

/**
 * 任务实例信息
 */
public class TaskInstanceBean {
	/**
	 * Every field is left at its default: null for object fields and false for the booleans.
	 */
	public TaskInstanceBean() {
	}

	private String taskName; // 任务名称，等同于节点名称

	private Long taskId; // 任务id

	private String taskActorId; // 任务所属人id

	private String taskActorName; // 任务所属人名称

	private String status; // 任务状态

	/**
	 * The end time is kept as text, and no date format is parsed or checked here.
	 */
	private String endDate; // 任务完成时间

	private boolean isCancelled; // 任务是否取消

	private boolean isSuspended; // 任务是否被挂起

	private boolean isOpen; // 任务是否被打开

	private boolean isSignalling; // 任务是否处于信号状态

	private boolean isBlocking; // 任务是否被阻塞

	/**
	 * The explicit null matches the default, so a task whose receive state was never set reads
	 * null rather than one of the codes 1 to 3.
	 */
	private String isReceive = null; // 是待签收还是待办状态(1:待签收,2:待办,3已办)

	private Long preTaskInstance; // 分派者任务

	private Long preTaskToken; // 分派者Token(入TaskBatcherSize,该字段已废弃)

	private String isSetActors = null; // 是否设置处理人(1-设置处理人,2-不设置处理人)

	private String fetchTasks = null; // 在解决处理人的时候获取到的集合大小(该字段已废弃)

	private String isCountSign = null; // 设置该任务是否是会签(均在任务创建前根查询状态,1-是会签,2-不是会签)

	private String countSignTag = null; // 会签标记(0:生效的会签任务,1:取消的会签任务)

	/**
	 * This is stored as a Long even though the listed values are 1 and 2. Unboxing it before it is
	 * set throws NullPointerException.
	 */
	private Long supToken; // 回退标记(1.回退出去的任务 2.被回退过来的任务)

	private String reAssign; // 手动指派标记 0为默认的(非手动指派) 1.被指派的子流程 2.指派出去的任务 3.被指派过来的任务

	private String reAssignmore; // 手动指派标记 0为默认的(非手动指派) 1.被指派的子流程 2.指派出去的任务 3.被指派过来的任务

	/**
	 * This uses the same code list as reAssign except for code 3, which here marks a task rejected
	 * back. The three reassignment fields are set separately.
	 */
	private String isReassign; // 手动指派标记 0为默认的(非手动指派) 1.被指派的子流程 2.指派出去的任务 3.被驳回回来的任务

	private String needReturn; // 是否支持驳回一步

	private String isDocEdit; // 文档是否可编辑

	private String isBackspace; // 退回退格标记

	private String isActorNotExist; // 处理人是否存在标记

	private Long nodeId;// 节点id

	private String nodeName;// 节点名称

	/**
	 * formId is a String here but a long in BusinessForm, so copying between the two beans needs a
	 * conversion.
	 */
	private String formId; // 表单编号

	private String isTimeout; // 任务是否到期

	/**
	 * This is independent of taskActorId, and neither value is filled from the other.
	 */
	private List<String> actorIdLst; // 任务处理人列表

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskActorId() {
		return taskActorId;
	}

	public void setTaskActorId(String taskActorId) {
		this.taskActorId = taskActorId;
	}

	public String getTaskActorName() {
		return taskActorName;
	}

	public void setTaskActorName(String taskActorName) {
		this.taskActorName = taskActorName;
	}

	public List<String> getActorIdLst() {
		return actorIdLst;
	}

	/**
	 * The caller's list itself is stored, not a copy, so later changes to that list show through
	 * getActorIdLst.
	 */
	public void setActorIdLst(List<String> actorIdLst) {
		this.actorIdLst = actorIdLst;
	}

	public String getCountSignTag() {
		return countSignTag;
	}

	public void setCountSignTag(String countSignTag) {
		this.countSignTag = countSignTag;
	}

	public String getFetchTasks() {
		return fetchTasks;
	}

	public void setFetchTasks(String fetchTasks) {
		this.fetchTasks = fetchTasks;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getIsActorNotExist() {
		return isActorNotExist;
	}

	public void setIsActorNotExist(String isActorNotExist) {
		this.isActorNotExist = isActorNotExist;
	}

	public String getIsBackspace() {
		return isBackspace;
	}

	public void setIsBackspace(String isBackspace) {
		this.isBackspace = isBackspace;
	}

	/**
	 * The boolean getters are named getIsX, so bean introspection sees properties such as
	 * isBlocking rather than blocking.
	 */
	public boolean getIsBlocking() {
		return isBlocking;
	}

	public void setIsBlocking(boolean isBlocking) {
		this.isBlocking = isBlocking;
	}

	public boolean getIsCancelled() {
		return isCancelled;
	}

	public void setIsCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public String getIsCountSign() {
		return isCountSign;
	}

	public void setIsCountSign(String isCountSign) {
		this.isCountSign = isCountSign;
	}

	public String getIsDocEdit() {
		return isDocEdit;
	}

	public void setIsDocEdit(String isDocEdit) {
		this.isDocEdit = isDocEdit;
	}

	public boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getIsReassign() {
		return isReassign;
	}

	public void setIsReassign(String isReassign) {
		this.isReassign = isReassign;
	}

	public String getIsReceive() {
		return isReceive;
	}

	/**
	 * Any string is accepted; the codes 1 to 3 are not enforced.
	 */
	public void setIsReceive(String isReceive) {
		this.isReceive = isReceive;
	}

	public String getIsSetActors() {
		return isSetActors;
	}

	public void setIsSetActors(String isSetActors) {
		this.isSetActors = isSetActors;
	}

	public boolean getIsSignalling() {
		return isSignalling;
	}

	public void setIsSignalling(boolean isSignalling) {
		this.isSignalling = isSignalling;
	}

	public boolean getIsSuspended() {
		return isSuspended;
	}

	public void setIsSuspended(boolean isSuspended) {
		this.isSuspended = isSuspended;
	}

	public String getIsTimeout() {
		return isTimeout;
	}

	public void setIsTimeout(String isTimeout) {
		this.isTimeout = isTimeout;
	}

	public String getNeedReturn() {
		return needReturn;
	}

	public void setNeedReturn(String needReturn) {
		this.needReturn = needReturn;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Long getPreTaskInstance() {
		return preTaskInstance;
	}

	public void setPreTaskInstance(Long preTaskInstance) {
		this.preTaskInstance = preTaskInstance;
	}

	public Long getPreTaskToken() {
		return preTaskToken;
	}

	public void setPreTaskToken(Long preTaskToken) {
		this.preTaskToken = preTaskToken;
	}

	public String getReAssign() {
		return reAssign;
	}

	public void setReAssign(String reAssign) {
		this.reAssign = reAssign;
	}

	public String getReAssignmore() {
		return reAssignmore;
	}

	public void setReAssignmore(String reAssignmore) {
		this.reAssignmore = reAssignmore;
	}

	public Long getSupToken() {
		return supToken;
	}

	/**
	 * null is stored as given, and there is no check that the value is 1 or 2.
	 */
	public void setSupToken(Long supToken) {
		this.supToken = supToken;
	}

}
