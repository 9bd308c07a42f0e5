/*
 * Serializable bean that ties atTaskId to three people, each stored as a separate name and String
 * id, together with atAssignType and atAssignNeedReturn. It has only the implicit no-argument
 * constructor and plain accessors, so every field starts null until set.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/*
 * 动态分发和委派时记录信息业务对象
 */
public class TwfInfoAssignTask implements Serializable {

	/* 记录id */
	private Long atId;

	/**
	 * Apart from atId, this is the only numeric field; all person ids are Strings.
	 */
	private Long atTaskId;

	/* 来源人name */
	private String atFpersonName;

	/* 目标人name */
	private String atTpersonName;
	/* 来源人id */
	private String atFpersonId;

	/* 目标人id */
	private String atTpersonId;
	/* 委派人name */
	private String atOpersonName;

	/* 委派人id */
	private String atOpersonId;

	/* 任务处理方式 */
	private String atAssignType;

	/* 是否需要返回上级 */
	private String atAssignNeedReturn;

	public String getAtFpersonId() {
		return atFpersonId;
	}

	/**
	 * Name and id setters are independent; changing an id does not update its matching name, so
	 * callers set both together.
	 */
	public void setAtFpersonId(String atFpersonId) {
		this.atFpersonId = atFpersonId;
	}

	public String getAtFpersonName() {
		return atFpersonName;
	}

	public void setAtFpersonName(String atFpersonName) {
		this.atFpersonName = atFpersonName;
	}

	public Long getAtId() {
		return atId;
	}

	public void setAtId(Long atId) {
		this.atId = atId;
	}

	public Long getAtTaskId() {
		return atTaskId;
	}

	public void setAtTaskId(Long atTaskId) {
		this.atTaskId = atTaskId;
	}

	public String getAtTpersonId() {
		return atTpersonId;
	}

	public void setAtTpersonId(String atTpersonId) {
		this.atTpersonId = atTpersonId;
	}

	public String getAtTpersonName() {
		return atTpersonName;
	}

	public void setAtTpersonName(String atTpersonName) {
		this.atTpersonName = atTpersonName;
	}

	public String getAtOpersonId() {
		return atOpersonId;
	}

	public void setAtOpersonId(String atOpersonId) {
		this.atOpersonId = atOpersonId;
	}

	public String getAtOpersonName() {
		return atOpersonName;
	}

	public void setAtOpersonName(String atOpersonName) {
		this.atOpersonName = atOpersonName;
	}

	public String getAtAssignNeedReturn() {
		return atAssignNeedReturn;
	}

	/**
	 * Accepts any String, including null; no yes/no check is made here.
	 */
	public void setAtAssignNeedReturn(String atAssignNeedReturn) {
		this.atAssignNeedReturn = atAssignNeedReturn;
	}

	public String getAtAssignType() {
		return atAssignType;
	}

	/**
	 * Free-form String with no value check; each caller decides what it stores.
	 */
	public void setAtAssignType(String atAssignType) {
		this.atAssignType = atAssignType;
	}

}
