/*
 * Serializable holder for one actor-selection configuration record: a Long key, a category and the
 * setting identifier enabled for it, with only getters and setters.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * 选人配置表：某类配置(cgClass)启用的选人设置标识(cgValue)
 */
public class TwfBaseConfig implements Serializable {

	/**
	 * 表ID，主键
	 */
	private Long cgId;

	/**
	 * 配置类别
	 */
	private String cgClass;

	/**
	 * 配置值，对应选人设置的标识
	 */
	private String cgValue;

	/**
	 * cgId is a boxed Long, so it stays null until the record is given a key.
	 */
	public Long getCgId() {
		return cgId;
	}

	public void setCgId(Long cgId) {
		this.cgId = cgId;
	}

	public String getCgClass() {
		return cgClass;
	}

	public void setCgClass(String cgClass) {
		this.cgClass = cgClass;
	}

	public String getCgValue() {
		return cgValue;
	}

	public void setCgValue(String cgValue) {
		this.cgValue = cgValue;
	}
}
