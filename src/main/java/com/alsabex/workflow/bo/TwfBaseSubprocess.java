/*
 * Serializable bean that links a TwfInfoBuspdi to two Long ids, subProcessReId and subProcessId,
 * with three constructors and plain accessors.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TwfBaseSubprocess entity.
 */
public class TwfBaseSubprocess  implements Serializable{

    // Fields    

     private Long subProcessReId;
     private Long subProcessId;
     private TwfInfoBuspdi twfInfoBuspdi;
	/**
	 * Full form; stores the given TwfInfoBuspdi reference as passed.
	 */
	public TwfBaseSubprocess(Long subProcessReId, Long subProcessId,
			TwfInfoBuspdi twfInfoBuspdi) {
		super();
		this.subProcessReId = subProcessReId;
		this.subProcessId = subProcessId;
		this.twfInfoBuspdi = twfInfoBuspdi;
	}
	public TwfBaseSubprocess() {
		super();
		
	}
	
	/**
	 * Leaves subProcessId null, so it must be set afterwards if needed.
	 */
	public TwfBaseSubprocess(Long subProcessReId, TwfInfoBuspdi twfInfoBuspdi) {
		super();
		this.subProcessReId = subProcessReId;
		this.twfInfoBuspdi = twfInfoBuspdi;
	}
	public Long getSubProcessReId() {
		return subProcessReId;
	}
	public void setSubProcessReId(Long subProcessReId) {
		this.subProcessReId = subProcessReId;
	}
	public Long getSubProcessId() {
		return subProcessId;
	}
	public void setSubProcessId(Long subProcessId) {
		this.subProcessId = subProcessId;
	}
	public TwfInfoBuspdi getTwfInfoBuspdi() {
		return twfInfoBuspdi;
	}
	public void setTwfInfoBuspdi(TwfInfoBuspdi twfInfoBuspdi) {
		this.twfInfoBuspdi = twfInfoBuspdi;
	}
	/**
	 * Prints only subProcessReId, for example ...[subProcessReId=7]; the other id and the linked
	 * object are left out.
	 */
	public String toString() {
		return new ToStringBuilder(this).append("subProcessReId", getSubProcessReId()).toString();
	}
}
