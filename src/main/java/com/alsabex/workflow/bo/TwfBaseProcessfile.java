/*
 * Serializable bean for a process file. It holds a name and content, type and category, creator
 * and role strings, String flags for edit, deploy, delete and open access, creation and deploy
 * dates, a main form id, spare text columns and the set twfBaseWorkflows. TwfBaseWorkflow keeps
 * its own reference to a process file, and nothing here keeps that reference and this set in step.
 * The methods are plain accessors plus a toString that shows only the id.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

public class TwfBaseProcessfile implements Serializable {

	private Long pfId;

	private String pfName; //流程文件名称
	private String pfContent; //流程文件内容
	private String pfType;// 流程类型
	private Date pfCreatedate; //流程创建日期
	private String pfCreator; //流程文件创建者
	/**
	 * Flags are Strings, not booleans; no set of accepted values is checked here, and null simply
	 * means unset.
	 */
	private String pfIsEdit; //流程文件是否可编辑
	private String pfIsDeploy;//流程文件是否发布
	private String pfIsDelete;//流程文件是否删除
	private String pfIsOpentoall; //流程文件是否公开
	private String pfCreatorid; //流程创建者id
    private String pfProOwner;
    private String pfProDesigner;
    private String pfProStartor;
    /**
     * Only an id is kept, not a loaded object, and nothing in this class resolves it.
     */
    private Long pfMainformId;
    private Date pfDeployDate;  //流程文件发布时间
	/**
	 * Raw Set, so the compiler does not check what it holds; constructors and the setter store the
	 * given reference itself, so later changes to that set show through here.
	 */
	private Set twfBaseWorkflows;
	private TwfInfoProcessType twfInfoProcessType;//流程类别
	
	/**
	 * These four columns have no logic here and are reached only through their accessors.
	 */
	private String rest1;
	private String rest2;
	private String rest3;
	private String rest4;

	/**
	 * Sets the id, name, content, creation date, creator, deploy and delete flags and the workflow
	 * set. Type, category, edit and open flags, role strings, main form id, deploy date and rest1
	 * to rest4 stay null.
	 */
	public TwfBaseProcessfile(Long pfId, String pfName, String pfContent,
			Date pfCreatedate, String pfCreator, String pfIsDeploy,
			String pfIsDelete, Set twfBaseWorkflows) {
		super();
		this.pfId = pfId;
		this.pfName = pfName;
		this.pfContent = pfContent;
		this.pfCreatedate = pfCreatedate;
		this.pfCreator = pfCreator;
		this.pfIsDeploy = pfIsDeploy;
		this.pfIsDelete = pfIsDelete;
		this.twfBaseWorkflows = twfBaseWorkflows;
	}
	
	public TwfBaseProcessfile() {
		super();		
	}
	
	/**
	 * Sets only the id and the workflow set; every other field stays null.
	 */
	public TwfBaseProcessfile(Long pfId, Set twfBaseWorkflows) {
		super();
		this.pfId = pfId;
		this.twfBaseWorkflows = twfBaseWorkflows;
	}

	public Long getPfId() {
		return pfId;
	}

	public void setPfId(Long pfId) {
		this.pfId = pfId;
	}

	public String getPfName() {
		return pfName;
	}

	public void setPfName(String pfName) {
		this.pfName = pfName;
	}

	public String getPfContent() {
		return pfContent;
	}

	public void setPfContent(String pfContent) {
		this.pfContent = pfContent;
	}

	public Date getPfCreatedate() {
		return pfCreatedate;
	}

	public void setPfCreatedate(Date pfCreatedate) {
		this.pfCreatedate = pfCreatedate;
	}

	public String getPfCreator() {
		return pfCreator;
	}

	public void setPfCreator(String pfCreator) {
		this.pfCreator = pfCreator;
	}

	public String getPfIsDeploy() {
		return pfIsDeploy;
	}

	public void setPfIsDeploy(String pfIsDeploy) {
		this.pfIsDeploy = pfIsDeploy;
	}

	public String getPfIsDelete() {
		return pfIsDelete;
	}

	public void setPfIsDelete(String pfIsDelete) {
		this.pfIsDelete = pfIsDelete;
	}

	public Set getTwfBaseWorkflows() {
		return twfBaseWorkflows;
	}

	/**
	 * Replaces the set reference outright; the old set is neither merged nor cleared.
	 */
	public void setTwfBaseWorkflows(Set twfBaseWorkflows) {
		this.twfBaseWorkflows = twfBaseWorkflows;
	}
	
	/**
	 * Prints pfId alone through ToStringBuilder, in the form ClassName@hash[pfId=5], so content
	 * and the workflow set never appear.
	 */
	public String toString() {
		return new ToStringBuilder(this).append("pfId", getPfId()).toString();
	}

	public String getPfType() {
		return pfType;
	}

	public void setPfType(String pfType) {
		this.pfType = pfType;
	}

	public TwfInfoProcessType getTwfInfoProcessType() {
		return twfInfoProcessType;
	}

	public void setTwfInfoProcessType(TwfInfoProcessType twfInfoProcessType) {
		this.twfInfoProcessType = twfInfoProcessType;
	}

	public String getPfIsOpentoall() {
		return pfIsOpentoall;
	}

	public void setPfIsOpentoall(String pfIsOpentoall) {
		this.pfIsOpentoall = pfIsOpentoall;
	}

	public String getPfCreatorid() {
		return pfCreatorid;
	}

	public void setPfCreatorid(String pfCreatorid) {
		this.pfCreatorid = pfCreatorid;
	}

	public String getPfProDesigner() {
		return pfProDesigner;
	}

	public void setPfProDesigner(String pfProDesigner) {
		this.pfProDesigner = pfProDesigner;
	}

	public String getPfProOwner() {
		return pfProOwner;
	}

	public void setPfProOwner(String pfProOwner) {
		this.pfProOwner = pfProOwner;
	}

	public String getPfProStartor() {
		return pfProStartor;
	}

	public void setPfProStartor(String pfProStartor) {
		this.pfProStartor = pfProStartor;
	}

	public String getPfIsEdit() {
		return pfIsEdit;
	}

	public void setPfIsEdit(String pfIsEdit) {
		this.pfIsEdit = pfIsEdit;
	}

	public Long getPfMainformId() {
		return pfMainformId;
	}

	public void setPfMainformId(Long pfMainformId) {
		this.pfMainformId = pfMainformId;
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

	public Date getPfDeployDate() {
		return pfDeployDate;
	}

	/**
	 * Independent of pfIsDeploy; setting the date does not change the flag, and the reverse also
	 * holds.
	 */
	public void setPfDeployDate(Date pfDeployDate) {
		this.pfDeployDate = pfDeployDate;
	}

	

	
}
