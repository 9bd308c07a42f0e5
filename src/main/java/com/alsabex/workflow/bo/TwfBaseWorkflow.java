/*
 * Serializable bean for one workflow. It holds naming, admin, version and description strings, two
 * String flags, definition and graph text, designer, creator id, deploy date, a process category
 * and the owning TwfBaseProcessfile. Three constructors fill different subsets of fields, and the
 * rest is plain accessors; toString shows only wfId. The owner link here and the owner's
 * twfBaseWorkflows set are kept separately, so callers must update both sides themselves.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TwfBaseWorkflow entity.
 */
public class TwfBaseWorkflow implements Serializable {

	// Fields

	private Long wfId;
	/**
	 * A plain Long separate from wfId; nothing in this class ties it to another object.
	 */
	private Long wfPdid;
	private String wfName;
	private String wfAdmin;
	/**
	 * The getter and setter use the name wfVesion, so renaming the property means changing all
	 * three together, along with any mapping that refers to it.
	 */
	private String wfVesion; //流程版本号
	private String wfDes; //流程描述
	/**
	 * Both flags are Strings with no accepted values checked here; null means unset.
	 */
	private String wfIssetactor; //流程是否允许指定执行者
	private String wfIsjbpmpar; //流程是否使用jbpm语言
	private String wfProcessdefinition; //流程的jpdl内容
	private String wfGraphdefinition; //流程的png内容	
	/**
	 * Setting this does not add the workflow to the process file's twfBaseWorkflows set.
	 */
	private TwfBaseProcessfile twfBaseProcessfile;
	private TwfInfoProcessType twfInfoProcessType;//流程类别
	private String wfContent; //xpdl流程定义内容
	private String wfProcessDesigner; //流程图设计人
	private String wfCreatorId; //流程图创建人id
	private Date wfDeployDate;  //流程部署时间
	
	// Constructors


	

	
	/** full constructor */
	public TwfBaseWorkflow(Long wfId, Long wfPdid, String wfName,
			String wfAdmin, String wfVesion, String wfDes, String wfIssetactor,
			String wfIsjbpmpar, String wfProcessdefinition, String wfGraphdefinition,
			TwfBaseProcessfile twfBaseProcessfile) {
		// Sets the eleven given fields; twfInfoProcessType, wfContent, wfProcessDesigner,
		// wfCreatorId and wfDeployDate stay null.
		super();
		this.wfId = wfId;
		this.wfPdid = wfPdid;
		this.wfName = wfName;
		this.wfAdmin = wfAdmin;
		this.wfVesion = wfVesion;
		this.wfDes = wfDes;
		this.wfIssetactor = wfIssetactor;
		this.wfIsjbpmpar = wfIsjbpmpar;
		this.wfProcessdefinition = wfProcessdefinition;
		this.wfGraphdefinition = wfGraphdefinition;	
		this.twfBaseProcessfile = twfBaseProcessfile;
	}

	
	
	/** default constructor */
	
	public TwfBaseWorkflow() {
		super();		
	}



	/**
	 * Sets only wfId and the owning file; every other field stays null.
	 */
	public TwfBaseWorkflow(Long wfId, TwfBaseProcessfile twfBaseProcessfile) {
		super();
		this.wfId = wfId;
		this.twfBaseProcessfile = twfBaseProcessfile;
	}

	// Property accessors

	

	



	public Long getWfId() {
		return wfId;
	}



	public void setWfId(Long wfId) {
		this.wfId = wfId;
	}



	public Long getWfPdid() {
		return wfPdid;
	}



	public void setWfPdid(Long wfPdid) {
		this.wfPdid = wfPdid;
	}



	public String getWfName() {
		return wfName;
	}



	public void setWfName(String wfName) {
		this.wfName = wfName;
	}



	public String getWfAdmin() {
		return wfAdmin;
	}



	public void setWfAdmin(String wfAdmin) {
		this.wfAdmin = wfAdmin;
	}



	public String getWfVesion() {
		return wfVesion;
	}



	public void setWfVesion(String wfVesion) {
		this.wfVesion = wfVesion;
	}



	public String getWfDes() {
		return wfDes;
	}



	public void setWfDes(String wfDes) {
		this.wfDes = wfDes;
	}



	public String getWfIssetactor() {
		return wfIssetactor;
	}



	public void setWfIssetactor(String wfIssetactor) {
		this.wfIssetactor = wfIssetactor;
	}



	public String getWfIsjbpmpar() {
		return wfIsjbpmpar;
	}



	public void setWfIsjbpmpar(String wfIsjbpmpar) {
		this.wfIsjbpmpar = wfIsjbpmpar;
	}



	public String getWfProcessdefinition() {
		return wfProcessdefinition;
	}



	public void setWfProcessdefinition(String wfProcessdefinition) {
		this.wfProcessdefinition = wfProcessdefinition;
	}



	public String getWfGraphdefinition() {
		return wfGraphdefinition;
	}




	public void setWfGraphdefinition(String wfGraphdefinition) {
		this.wfGraphdefinition = wfGraphdefinition;
	}




	public TwfBaseProcessfile getTwfBaseProcessfile() {
		return twfBaseProcessfile;
	}



	/**
	 * Changes only this side of the link between workflow and process file.
	 */
	public void setTwfBaseProcessfile(TwfBaseProcessfile twfBaseProcessfile) {
		this.twfBaseProcessfile = twfBaseProcessfile;
	}

	/**
	 * Prints wfId alone, for example ...[wfId=12]; definition texts and the owner never appear.
	 */
	public String toString() {
		return new ToStringBuilder(this).append("wfId", getWfId()).toString();
	}



	public TwfInfoProcessType getTwfInfoProcessType() {
		return twfInfoProcessType;
	}



	public void setTwfInfoProcessType(TwfInfoProcessType twfInfoProcessType) {
		this.twfInfoProcessType = twfInfoProcessType;
	}



	public String getWfContent() {
		return wfContent;
	}



	public void setWfContent(String wfContent) {
		this.wfContent = wfContent;
	}



	public String getWfProcessDesigner() {
		return wfProcessDesigner;
	}



	public void setWfProcessDesigner(String wfProcessDesigner) {
		this.wfProcessDesigner = wfProcessDesigner;
	}



	public String getWfCreatorId() {
		return wfCreatorId;
	}



	public void setWfCreatorId(String wfCreatorId) {
		this.wfCreatorId = wfCreatorId;
	}



	public Date getWfDeployDate() {
		return wfDeployDate;
	}



	/**
	 * Separate from the owning file's pfDeployDate; nothing here copies one into the other.
	 */
	public void setWfDeployDate(Date wfDeployDate) {
		this.wfDeployDate = wfDeployDate;
	}
}
