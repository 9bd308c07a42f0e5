/*
 * Holds six independent fields for one record, all null after the no-argument constructor, each
 * set and read through its own plain accessor with no checks or links between them.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * TwfInfoCancelTask entity.
 */

public class TwfInfoCancelTask implements Serializable {

	// Fields

	private Long tctId;

	/**
	 * A Long here while tctTaskActorid is a String, so a numeric actor value must be converted to
	 * text before it is stored there.
	 */
	private Long tctTaskid;

	private String tctTaskActorid;

	private String tctDes;

	private String tctRest2;

	private String tctRest1;

	// Constructors

	/** default constructor */
	public TwfInfoCancelTask() {
	}

	// Property accessors

	public String getTctDes() {
		return tctDes;
	}

	public void setTctDes(String tctDes) {
		this.tctDes = tctDes;
	}

	public Long getTctId() {
		return tctId;
	}

	public void setTctId(Long tctId) {
		this.tctId = tctId;
	}

	public String getTctRest1() {
		return tctRest1;
	}

	public void setTctRest1(String tctRest1) {
		this.tctRest1 = tctRest1;
	}

	public String getTctRest2() {
		return tctRest2;
	}

	public void setTctRest2(String tctRest2) {
		this.tctRest2 = tctRest2;
	}

	public String getTctTaskActorid() {
		return tctTaskActorid;
	}

	public void setTctTaskActorid(String tctTaskActorid) {
		this.tctTaskActorid = tctTaskActorid;
	}

	public Long getTctTaskid() {
		return tctTaskid;
	}

	public void setTctTaskid(Long tctTaskid) {
		this.tctTaskid = tctTaskid;
	}

	
}
