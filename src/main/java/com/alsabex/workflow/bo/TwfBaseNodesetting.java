/*
 * Serializable settings bean for one node of one process version, covering form, decision,
 * countersign, subprocess, action, actor-picker, reassignment, timer and document-edit settings.
 * Most settings are strings whose format is set by the code that writes them. The field notes give
 * '0' as the default for the on/off flags, but nothing here applies it. A map of plugin entries
 * can be attached with setPlugins and read by name through getPlugin, which unwraps each entry's
 * value. toString prints only the key.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TwfBaseNodesetting entity.
 *
 */

public class TwfBaseNodesetting implements Serializable {

	private Long nsId;// 主键ID
	private Long nsProcessId;// 所属流程ID(PROCESS_ID)
	/**
	 * nsProcessId names the process and nsProcessdefinitionId names its version, so settings can
	 * differ between versions of the same process.
	 */
	private Long nsProcessdefinitionId;// 所属流程版本ID(PROCESSDEFINITION_ID)
	private Long nsNodeId;// 环节ID
	/**
	 * Holds the key of a TWF_BASE_NODEFORM row as a plain Long, not a loaded object.
	 */
	private Long nsNodeFormId;// 环节表单ID(TWF_BASE_NODEFORM主键)
	private String nsFormPrivInfo;// 环节表单域的权限信息
	/**
	 * The '0' defaults in these notes are not applied by this class; a flag that was never set
	 * reads as null.
	 */
	private String nsIsDecision;// 是否包含决策配置，默认否（0）
	private String nsDecisionSetting;// 环节决策配置信息
	private String nsIsCountersign;// 是否包含会签配置，默认否（0）
	private String nsCountersignSetting;// 环节会签配置信息
	private String nsIsSubprocess;// 是否包含子流程配置，默认否（0）
	private String nsSubprocessType;// 子流程类型，预留，默认0，复用主流程类型

	private String nsSubprocessSetting;// 子流程配置信息

	private String nsIsSetaction;// 是否配置环节动作，默认否（0）

	private String nsActionSetting;// 环节动作配置信息

	/**
	 * Kept as an XML string; this class does not parse or validate it.
	 */
	private String nsTaskActors; // 选人组件的匹配项，数据的xml

	private String nsIsMainform; // 是否是主办会办默认是0

	private String nsNodeName;//节点名称

	private String preTranType;//上一步转入方式

	private String nextTranType;//下一步转入方式

	private String preNode;//上一步环节名称

	/**
	 * The note describes only '1' (add before) and '2' (add after); any other string is stored
	 * unchanged.
	 */
	private String counterType;//1:前加签 2:后加签

	private String isActiveactor;//0 不允许切换参与者 1允许切换参与者

	private String nsTaskEventTag;

	private String nsTaskCanSelOther;

	private String nsTaskMaxactors;
	
	private String nsSubControll;

	private String nsReassign;

	private String nsReassignmore;

	private String nsReassignactor;

	private String nsTaskTimerSet;

	private String nsTaskIsDocEdit;
	
	private String nsTaskWordPrivil;
	
	/**
	 * Raw map from plugin name to entry. getPlugin casts each found value to
	 * TwfBaseNodesettingPlugin, so storing any other type under a name makes that lookup throw
	 * ClassCastException.
	 */
	private Map plugins;	
	

	public String getNsTaskWordPrivil() {
		return nsTaskWordPrivil;
	}

	public void setNsTaskWordPrivil(String nsTaskWordPrivil) {
		this.nsTaskWordPrivil = nsTaskWordPrivil;
	}

	public String getNsTaskIsDocEdit() {
		return nsTaskIsDocEdit;
	}

	public void setNsTaskIsDocEdit(String nsTaskIsDocEdit) {
		this.nsTaskIsDocEdit = nsTaskIsDocEdit;
	}

	public String getNsTaskTimerSet() {
		return nsTaskTimerSet;
	}

	public void setNsTaskTimerSet(String nsTaskTimerSet) {
		this.nsTaskTimerSet = nsTaskTimerSet;
	}


	public String getNsReassignactor() {
		return nsReassignactor;
	}

	public void setNsReassignactor(String nsReassignactor) {
		this.nsReassignactor = nsReassignactor;
	}

	public String getNsReassign() {
		return nsReassign;
	}

	public void setNsReassign(String nsReassign) {
		this.nsReassign = nsReassign;
	}

	public String getNsReassignmore() {
		return nsReassignmore;
	}

	public void setNsReassignmore(String nsReassignmore) {
		this.nsReassignmore = nsReassignmore;
	}

	/**
	 * @return the nsSubControll
	 */
	public String getNsSubControll() {
		return nsSubControll;
	}

	/**
	 * @param nsSubControll the nsSubControll to set
	 */
	public void setNsSubControll(String nsSubControll) {
		this.nsSubControll = nsSubControll;
	}

	/**
	 * @return the nsTaskCanSelOther
	 */
	public String getNsTaskCanSelOther() {
		return nsTaskCanSelOther;
	}

	/**
	 * @param nsTaskCanSelOther the nsTaskCanSelOther to set
	 */
	public void setNsTaskCanSelOther(String nsTaskCanSelOther) {
		this.nsTaskCanSelOther = nsTaskCanSelOther;
	}

	/**
	 * @return the nsTaskMaxactors
	 */
	public String getNsTaskMaxactors() {
		return nsTaskMaxactors;
	}

	/**
	 * @param nsTaskMaxactors the nsTaskMaxactors to set
	 */
	public void setNsTaskMaxactors(String nsTaskMaxactors) {
		this.nsTaskMaxactors = nsTaskMaxactors;
	}

	/**
	 * @return the nsTaskEventTag
	 */
	public String getNsTaskEventTag() {
		return nsTaskEventTag;
	}

	/**
	 * @param nsTaskEventTag the nsTaskEventTag to set
	 */
	public void setNsTaskEventTag(String nsTaskEventTag) {
		this.nsTaskEventTag = nsTaskEventTag;
	}

	/**
	 * @return the nsNodeName
	 */
	public String getNsNodeName() {
		return nsNodeName;
	}

	/**
	 * @param nsNodeName the nsNodeName to set
	 */
	public void setNsNodeName(String nsNodeName) {
		this.nsNodeName = nsNodeName;
	}

	/**
	 * @return the preNode
	 */
	public String getPreNode() {
		return preNode;
	}

	/**
	 * @param preNode the preNode to set
	 */
	public void setPreNode(String preNode) {
		this.preNode = preNode;
	}

	/**
	 * @return the nextTranType
	 */
	public String getNextTranType() {
		return nextTranType;
	}

	/**
	 * @param nextTranType the nextTranType to set
	 */
	public void setNextTranType(String nextTranType) {
		this.nextTranType = nextTranType;
	}

	/**
	 * @return the preTranType
	 */
	public String getPreTranType() {
		return preTranType;
	}

	/**
	 * @param preTranType the preTranType to set
	 */
	public void setPreTranType(String preTranType) {
		this.preTranType = preTranType;
	}

	/** full constructor */
	public TwfBaseNodesetting(Long nsId, Long nsProcessId,
			Long nsProcessdefinitionId, Long nsNodeId, Long nsNodeFormId,
			String nsFormPrivInfo, String nsIsDecision,
			String nsDecisionSetting, String nsIsCountersign,
			String nsCountersignSetting, String nsIsSubprocess,
			String nsSubprocessSetting
			) {
		// Fills only the twelve core fields. The transition, actor, reassignment, timer, document
		// and plugin fields stay null, including flags whose notes give a default of 0.
		this.nsId = nsId;
		this.nsProcessId = nsProcessId;
		this.nsProcessdefinitionId = nsProcessdefinitionId;
		this.nsNodeId = nsNodeId;
		this.nsNodeFormId = nsNodeFormId;
		this.nsFormPrivInfo = nsFormPrivInfo;
		this.nsIsDecision = nsIsDecision;
		this.nsDecisionSetting = nsDecisionSetting;
		this.nsIsCountersign = nsIsCountersign;
		this.nsCountersignSetting = nsCountersignSetting;
		this.nsIsSubprocess = nsIsSubprocess;
		this.nsSubprocessSetting = nsSubprocessSetting;
	}

	/** default constructor */
	public TwfBaseNodesetting() {
	}

	/** minimal constructor */
	public TwfBaseNodesetting(Long nsId) {
		// Only the key is set, so every flag starts as null, not '0'.
		this.nsId = nsId;
	}

	public Long getNsId() {
		return this.nsId;
	}

	public void setNsId(Long nsId) {
		this.nsId = nsId;
	}

	public Long getNsProcessId() {
		return this.nsProcessId;
	}

	public void setNsProcessId(Long nsProcessId) {
		this.nsProcessId = nsProcessId;
	}

	public Long getNsProcessdefinitionId() {
		return this.nsProcessdefinitionId;
	}

	public void setNsProcessdefinitionId(Long nsProcessdefinitionId) {
		this.nsProcessdefinitionId = nsProcessdefinitionId;
	}

	public Long getNsNodeId() {
		return this.nsNodeId;
	}

	public void setNsNodeId(Long nsNodeId) {
		this.nsNodeId = nsNodeId;
	}

	public Long getNsNodeFormId() {
		return this.nsNodeFormId;
	}

	public void setNsNodeFormId(Long nsNodeFormId) {
		this.nsNodeFormId = nsNodeFormId;
	}

	public String getNsFormPrivInfo() {
		return this.nsFormPrivInfo;
	}

	public void setNsFormPrivInfo(String nsFormPrivInfo) {
		this.nsFormPrivInfo = nsFormPrivInfo;
	}

	public String getNsIsDecision() {
		return this.nsIsDecision;
	}

	public void setNsIsDecision(String nsIsDecision) {
		this.nsIsDecision = nsIsDecision;
	}

	public String getNsDecisionSetting() {
		return this.nsDecisionSetting;
	}

	public void setNsDecisionSetting(String nsDecisionSetting) {
		this.nsDecisionSetting = nsDecisionSetting;
	}

	public String getNsIsCountersign() {
		return this.nsIsCountersign;
	}

	public void setNsIsCountersign(String nsIsCountersign) {
		this.nsIsCountersign = nsIsCountersign;
	}

	public String getNsCountersignSetting() {
		return this.nsCountersignSetting;
	}

	public void setNsCountersignSetting(String nsCountersignSetting) {
		this.nsCountersignSetting = nsCountersignSetting;
	}

	public String getNsIsSubprocess() {
		return this.nsIsSubprocess;
	}

	public void setNsIsSubprocess(String nsIsSubprocess) {
		this.nsIsSubprocess = nsIsSubprocess;
	}

	public String getNsSubprocessSetting() {
		return this.nsSubprocessSetting;
	}

	public void setNsSubprocessSetting(String nsSubprocessSetting) {
		this.nsSubprocessSetting = nsSubprocessSetting;
	}

	public String toString() {
		// Output holds only nsId, for example ...TwfBaseNodesetting@<hash>[nsId=12]; none of the
		// settings appear.
		return new ToStringBuilder(this).append("nsId", getNsId()).toString();
	}

	public String getNsActionSetting() {
		return nsActionSetting;
	}

	public void setNsActionSetting(String nsActionSetting) {
		this.nsActionSetting = nsActionSetting;
	}

	public String getNsIsSetaction() {
		return nsIsSetaction;
	}

	public void setNsIsSetaction(String nsIsSetaction) {
		this.nsIsSetaction = nsIsSetaction;
	}

	public String getNsTaskActors() {
		return nsTaskActors;
	}

	public void setNsTaskActors(String nsTaskActors) {
		this.nsTaskActors = nsTaskActors;
	}

	public String getNsIsMainform() {
		return nsIsMainform;
	}

	public void setNsIsMainform(String nsIsMainform) {
		this.nsIsMainform = nsIsMainform;
	}

	public String getNsSubprocessType() {
		return nsSubprocessType;
	}

	public void setNsSubprocessType(String nsSubprocessType) {
		this.nsSubprocessType = nsSubprocessType;
	}

	public String getCounterType() {
		return counterType;
	}

	public void setCounterType(String counterType) {
		this.counterType = counterType;
	}

	public String getIsActiveactor() {
		return isActiveactor;
	}

	public void setIsActiveactor(String isActiveactor) {
		this.isActiveactor = isActiveactor;
	}

	/**
	 * 取平台插件模块数据
	 */
	public Map getPlugins() {
		// Returns the stored map itself, so changes made through it are seen by getPlugin.
		return plugins;
	}
	/**
	 * 设置平台插件模块数据节点
	 */
	public void setPlugins(Map plugins) {
		// Stores the caller's map by reference, so later changes to that map show up here.
		this.plugins = plugins;
	}
	/**
	 * 取平台插件模块数据
	 */
	public String getPlugin(String name)
	{
		// Stays null, and is returned as null, when no plugin map is set or the map is empty.
		String value=null;
		// This check separates having no plugins at all (null result) from having plugins but none
		// with this name (empty string result).
		if(this.getPlugins()!=null&&!this.getPlugins().isEmpty())
		{
			// The name is passed straight to the map lookup; a HashMap also accepts a null name
			// and looks up the null key.
			Object obj=plugins.get(name);
			// A missing entry gives an empty string rather than null; a present entry is cast and
			// its value returned. Example: with plugins {a -> entry whose value is 1},
			// getPlugin("a") returns "1" and getPlugin("b") returns "". With an empty map, both
			// calls return null.
			value=(obj==null)?"":((TwfBaseNodesettingPlugin)obj).getValue();
		}
		// If a found entry's getValue() yields null, the result is also null, so a null result
		// does not by itself prove the map was empty.
		return value;
	}

}
