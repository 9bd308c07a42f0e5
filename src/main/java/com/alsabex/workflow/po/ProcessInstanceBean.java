/*
 * Carrier for one process instance's data: identifiers, names, dates held as strings, status flags
 * and three lists of people (starters, owners, and tasks with their handlers). It has no
 * validation, and list setters keep the references they are given.
 * ExampleAppInterface.sendProcessMessage reads the task, starter and owner lists to build the
 * receivers of a notice.
 */
package com.alsabex.workflow.po;

import java.util.List;

/**
 * 流程实例信息
 */
public class ProcessInstanceBean {
	private Long processInstanceId; // 流程实例ID
	private String processName; // 流程名称
	private String processVersion; // 流程版本
	private String businessName; // 业务名称
	private String businessId; // 业务ID
	/**
	 * Start and end are plain strings, so this bean does no formatting, parsing or time-zone
	 * handling itself.
	 */
	private String startDate; // 开始时间
	private String endDate; // 结束时间，未结束时为null
	private String status; // 状态：暂停、执行、结束
	/**
	 * isSuspended is a primitive and defaults to false, while isTimeout is a String and defaults
	 * to null, so the two flags need different checks.
	 */
	private boolean isSuspended; // 是否挂起
	private String isTimeout; // 是否超时
	private String typeId; // 流程分类ID
	private String startUserId; // 发起人ID
	private String startUserName; // 发起人名称
	private String mainFormId; // 主表单ID
	/**
	 * Any of the three lists may be null, and sendProcessMessage in the example host skips a null
	 * list rather than failing on it.
	 */
	private List<String> processStartorIdLst; // 流程发起人
	private List<String> processOwnerIdLst; // 流程所有者
	private List<TaskInstanceBean> taskLst; // 任务及其处理人

	public Long getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(Long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessVersion() {
		return processVersion;
	}

	public void setProcessVersion(String processVersion) {
		this.processVersion = processVersion;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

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

	/**
	 * The getter is called isIsSuspended because the field name already starts with "is". Bean
	 * tools that derive names from accessors therefore see a property called isSuspended, the same
	 * name setIsSuspended gives.
	 */
	public boolean isIsSuspended() {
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	public String getMainFormId() {
		return mainFormId;
	}

	public void setMainFormId(String mainFormId) {
		this.mainFormId = mainFormId;
	}

	public List<String> getProcessStartorIdLst() {
		return processStartorIdLst;
	}

	public void setProcessStartorIdLst(List<String> processStartorIdLst) {
		this.processStartorIdLst = processStartorIdLst;
	}

	public List<String> getProcessOwnerIdLst() {
		return processOwnerIdLst;
	}

	public void setProcessOwnerIdLst(List<String> processOwnerIdLst) {
		this.processOwnerIdLst = processOwnerIdLst;
	}

	/**
	 * Each TaskInstanceBean adds its actor ID list to the receivers when a notice targets the
	 * handler group.
	 */
	public List<TaskInstanceBean> getTaskLst() {
		return taskLst;
	}

	public void setTaskLst(List<TaskInstanceBean> taskLst) {
		this.taskLst = taskLst;
	}
}
