/*
 * Serializable bean for one detail line of a delegation: its own id, the id and name of one flow
 * it covers, and a back reference to the owning ToaInfoDelegation. It carries no persistence
 * annotations.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * ToaInfoDeledetail entity.
 *
 * 代办理详细Bo
 */
public class ToaInfoDeledetail  implements Serializable {


	private Long ddId;//代办理详细id
	private Long ddProId; //代办理流程id
	private String ddProName; //代办理流程名称
	/**
	 * Back reference to the parent; the parent's toaInfoDeledetails set holds the other direction,
	 * and neither class keeps the two in step.
	 */
	private ToaInfoDelegation toaInfoDelegation;//所属代办理
	// Constructors

	/** default constructor */
	public ToaInfoDeledetail() {
		//无参构造函数
	}


	public Long getDdId() {

		return ddId;
	}
	public void setDdId(Long ddId) {
		this.ddId = ddId;
	}
	public Long getDdProId() {
		return ddProId;
	}
	public void setDdProId(Long ddProId) {
		this.ddProId = ddProId;
	}
	public String getDdProName() {
		return ddProName;
	}
	public void setDdProName(String ddProName) {
		this.ddProName = ddProName;
	}
	public ToaInfoDelegation getToaInfoDelegation() {
		return toaInfoDelegation;
	}
	public void setToaInfoDelegation(ToaInfoDelegation toaInfoDelegation) {
		this.toaInfoDelegation = toaInfoDelegation;
	}
}
