/*
 * Mutable bean carrying form, process-instance and task data for a single form submission, such as
 * the target transition, return node, reassignment choices and chosen actors. Every field has a
 * plain getter and setter, and none of them checks, converts or derives anything. Most flags are
 * kept as strings holding codes, so any value a caller sets is stored as given. Primitive fields
 * start at 0 and object fields start at null until they are set.
 */
package com.alsabex.workflow.po;

/**
 * 业务表单信息
 */
public class BusinessForm {
	// 表单id
	private long formId;

	// 表单路径
	private String formPath;

	// 格式标题
	private String businessTitle;

	/**
	 * This numeric id is kept alongside the string instanceId. The two are set separately, and
	 * nothing here keeps them consistent.
	 */
	private long processinstanceId;

	/**
	 * This is a primitive long, so it reads 0 rather than null when it has not been set.
	 */
	private long buspdinstanceId;

	// 业务实例id
	private String businessId;

	// 流程实例id
	private String instanceId;

	// 任务id
	private String taskId;

	// 指示已经处理
	private String havenflag;

	// 前台传过来的任务名(被处理任务名)
	private String taskName;

	// 要转到的节点id
	private String transitionto;

	/**
	 * This is held as a string, and no value is checked here.
	 */
	private String newForm;

	// 处理类型：是子流程，还是正常流程
	private String subprocess;

	// 子表id
	private String submainformid;

	// 指示是否是子表 2:表单没有子表，1：表单是子表，0：表单不是子表
	private String submainform;

	// 当前页面所在页数
	private int currentPage;

	// 指定退回节点
	private String returnNode;

	// 指示是否选择了路径（有很多出口）
	private String selectTrans;

	// 用以子流程汇聚的任务处理人
	private String[] taskActorSet;

	// 设置是否需要退回，是还是否,对退回任务进行处理
	private String isreturn;

	// 需要退回的节点
	private String needreturn;

	// 流程名称（用于新表单提交）
	private String workflowname;
	// 不用任何形式进行创建（用于新表单提交），如果选择了带人员的就不用进行处理了，如果没有选择带人员的，就进行处理啊
	private String reAssign;
	// 手动指派人员id
	private String reAssignActor;
	// 处理人
	private String handleassue;

	public String getNewForm() {
		return newForm;
	}

	public void setNewForm(String newForm) {
		this.newForm = newForm;
	}

	public String getBusinessTitle() {
		return businessTitle;
	}

	public void setBusinessTitle(String businessTitle) {
		this.businessTitle = businessTitle;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTransitionto() {
		return transitionto;
	}

	public void setTransitionto(String transitionto) {
		this.transitionto = transitionto;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getHandleassue() {
		return handleassue;
	}

	public void setHandleassue(String handleassue) {
		this.handleassue = handleassue;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getHavenflag() {
		return havenflag;
	}

	public void setHavenflag(String havenflag) {
		this.havenflag = havenflag;
	}

	public long getBuspdinstanceId() {
		return buspdinstanceId;
	}

	public void setBuspdinstanceId(long buspdinstanceId) {
		this.buspdinstanceId = buspdinstanceId;
	}

	public long getFormId() {
		return formId;
	}

	/**
	 * formId is a long here but a String in TaskInstanceBean, so moving it between the two beans
	 * needs an explicit conversion.
	 */
	public void setFormId(long formId) {
		this.formId = formId;
	}

	public String getFormPath() {
		return formPath;
	}

	public void setFormPath(String formPath) {
		this.formPath = formPath;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * This is a primitive int, so it is 0 until set; no lower or upper bound is enforced.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getWorkflowname() {
		return workflowname;
	}

	public void setWorkflowname(String workflowname) {
		this.workflowname = workflowname;
	}

	public long getProcessinstanceId() {
		return processinstanceId;
	}

	public void setProcessinstanceId(long processinstanceId) {
		this.processinstanceId = processinstanceId;
	}

	public String getSubmainform() {
		return submainform;
	}

	/**
	 * The string is stored as given. The 0/1/2 codes described on the field are not validated, so
	 * any other value passes through.
	 */
	public void setSubmainform(String submainform) {
		this.submainform = submainform;
	}

	public String getSubmainformid() {
		return submainformid;
	}

	public void setSubmainformid(String submainformid) {
		this.submainformid = submainformid;
	}

	public String getSubprocess() {
		return subprocess;
	}

	public void setSubprocess(String subprocess) {
		this.subprocess = subprocess;
	}

	public String getReturnNode() {
		return returnNode;
	}

	public void setReturnNode(String returnNode) {
		this.returnNode = returnNode;
	}

	public String getSelectTrans() {
		return selectTrans;
	}

	public void setSelectTrans(String selectTrans) {
		this.selectTrans = selectTrans;
	}

	/**
	 * This returns the stored array itself, not a copy, so a caller that changes its elements
	 * changes this bean's state.
	 */
	public String[] getTaskActorSet() {
		return taskActorSet;
	}

	/**
	 * This keeps a reference to the caller's array, and null is accepted.
	 */
	public void setTaskActorSet(String[] taskActorSet) {
		this.taskActorSet = taskActorSet;
	}

	public String getIsreturn() {
		return isreturn;
	}

	public void setIsreturn(String isreturn) {
		this.isreturn = isreturn;
	}

	public String getNeedreturn() {
		return needreturn;
	}

	public void setNeedreturn(String needreturn) {
		this.needreturn = needreturn;
	}

	public String getReAssign() {
		return reAssign;
	}

	public void setReAssign(String reAssign) {
		this.reAssign = reAssign;
	}

	public String getReAssignActor() {
		return reAssignActor;
	}

	public void setReAssignActor(String reAssignActor) {
		this.reAssignActor = reAssignActor;
	}

}
