/*
 * Serializable bean for one participant-setting row used by the workflow's actor picker. It holds
 * a flag, display name, alias used as a group parameter, URL for user data, handler class name,
 * active switch, sequence, prefix and four reserved strings. It contains only accessors, so the
 * documented meanings and values of the fields depend on the code that fills and reads them.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * 工作流参与者设置表对应PO
 */

public class TwfBaseActorSetting implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds while the field
	 * layout stays compatible. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4346959556334078487L;
	/** 主键 */
	private Long asId;

	/** 标记(引用SELECT_ACTOR_TYPE.TYPE_KEY) */
	private String asFlag;

	/** 选人控件活动人员的分类名称 */
	private String asName;

	/** 别名,相当于选人控件的分组参数。 */
	private String asAlias;

	/** 获取用户信息的url */
	private String asActionUrl;

	/** 工作流信息接口实现类 */
	private String asHandlerClass;

	/** 是否可用1：可用;0：禁用 */
	private String asIsActive;

	/** 序号 */
	private Long asSequence;
	/**
	 * 参与者的前缀
	 */
	private String asPrefix;

	/** 备用字段1 ;记录分类的父节点id 例如如果是GROUP 则存放的是DEPT id**/
	private String rest1;

	/** 备用字段2 */
	private String rest2;

	/** 备用字段3 */
	private String rest3;

	/** 备用字段4 */
	private String rest4;

	public String getAsActionUrl() {
		return asActionUrl;
	}

	public void setAsActionUrl(String asActionUrl) {
		this.asActionUrl = asActionUrl;
	}

	public String getAsAlias() {
		return asAlias;
	}

	public void setAsAlias(String asAlias) {
		this.asAlias = asAlias;
	}

	public String getAsHandlerClass() {
		return asHandlerClass;
	}

	public void setAsHandlerClass(String asHandlerClass) {
		this.asHandlerClass = asHandlerClass;
	}

	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	/**
	 * Returns the raw string: per the field note '1' means enabled and '0' disabled, but the
	 * setter accepts any value, including null.
	 */
	public String getAsIsActive() {
		return asIsActive;
	}

	public void setAsIsActive(String asIsActive) {
		this.asIsActive = asIsActive;
	}

	public String getAsName() {
		return asName;
	}

	public void setAsName(String asName) {
		this.asName = asName;
	}

	public String getRest1() {
		return rest1;
	}

	public void setRest1(String rest1) {
		this.rest1 = rest1;
	}

	public String getRest2() {
		return rest2;
	}

	public void setRest2(String rest2) {
		this.rest2 = rest2;
	}

	public String getRest3() {
		return rest3;
	}

	public void setRest3(String rest3) {
		this.rest3 = rest3;
	}

	public String getRest4() {
		return rest4;
	}

	public void setRest4(String rest4) {
		this.rest4 = rest4;
	}

	public String getAsFlag() {
		return asFlag;
	}

	public void setAsFlag(String asFlag) {
		this.asFlag = asFlag;
	}

	/**
	 * @return the asSequence
	 */
	public Long getAsSequence() {
		// Returns null when no sequence was set, so ordering settings by this value needs a null
		// check.
		return asSequence;
	}

	/**
	 * @param asSequence
	 *            the asSequence to set
	 */
	public void setAsSequence(Long asSequence) {
		this.asSequence = asSequence;
	}

	/**
	 * @return the asPrefix
	 */
	public String getAsPrefix() {
		return asPrefix;
	}

	/**
	 * @param asPrefix
	 *            the asPrefix to set
	 */
	public void setAsPrefix(String asPrefix) {
		this.asPrefix = asPrefix;
	}
}
