/*
 * Serializable bean recording one hand-over between steps of a process instance: the ids and names
 * of the previous, next and current step, plus the instance id. It only stores these through
 * accessors and does not check that ids and names agree.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * 流程移交表对应PO
 */

public class TwfBaseFlowtrack implements Serializable {


	/**
	 * Ids are boxed Long, so an unset id reads as null rather than 0.
	 */
	private Long ftId;//流程移交id

	private Long ftPreid;//上一步id
	private Long ftNextid;//下一步id
	private Long ftTrid;//环节id
	/**
	 * Links the track to its process instance by id only, not by an object reference.
	 */
	private Long ftProcessinstanceid;//所属流程实例id
	private String ftPrename;//上一步环节名称
	private String ftNextname;//下一步环节名称
	private String ftTrname;//所属环节名称
	// Constructors

	/** default constructor */
	public TwfBaseFlowtrack() {
		//无参构造函数
	}

	public Long getFtId() {
		return ftId;
	}
	public void setFtId(Long ftId) {
		this.ftId = ftId;
	}
	public Long getFtPreid() {
		return ftPreid;
	}
	public void setFtPreid(Long ftPreid) {
		this.ftPreid = ftPreid;
	}
	public Long getFtNextid() {
		return ftNextid;
	}
	public void setFtNextid(Long ftNextid) {
		this.ftNextid = ftNextid;
	}
	public Long getFtTrid() {
		return ftTrid;
	}
	public void setFtTrid(Long ftTrid) {
		this.ftTrid = ftTrid;
	}


	public String getFtPrename() {
		return ftPrename;
	}
	public void setFtPrename(String ftPrename) {
		this.ftPrename = ftPrename;
	}
	public String getFtNextname() {
		return ftNextname;
	}
	public void setFtNextname(String ftNextname) {
		this.ftNextname = ftNextname;
	}
	public String getFtTrname() {
		return ftTrname;
	}
	public void setFtTrname(String ftTrname) {
		this.ftTrname = ftTrname;
	}

	public Long getFtProcessinstanceid() {
		return ftProcessinstanceid;
	}

	public void setFtProcessinstanceid(Long ftProcessinstanceid) {
		this.ftProcessinstanceid = ftProcessinstanceid;
	}

}
