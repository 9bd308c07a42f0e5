/*
 * Business record linked to a process instance: business ID and type, the instance ID kept as a
 * string, and field values in a string map. The map given to setData is stored as given.
 */
package com.alsabex.workflow.vo;

import java.util.Map;

/**
 * 流程业务数据
 */
public class BusinessData {
	private String businessId; // 业务ID
	private String businessType; // 业务类型
	private String processId; // 流程实例ID
	private Map<String, String> data; // 业务数据

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}
