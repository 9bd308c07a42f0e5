/*
 * Name and value pair for one process variable, with both kept as strings whatever the variable's
 * real type.
 */
package com.alsabex.workflow.po;
/**
 * 流程变量
 */
public class VariableBean {
	private String name; // 变量名
	private String value; // 变量值

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
