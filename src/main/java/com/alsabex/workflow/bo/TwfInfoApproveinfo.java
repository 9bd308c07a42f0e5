/*
 * Serializable bean for one approval record. It holds the ids aiTaskId, aiPiId, aiBiId and
 * aiSubpiid, the task name, actor name and id, a date, action and content text, and the step links
 * aiPrestep, aiNextstep and aiLaststep. It also carries person and assignment fields that parallel
 * those in TwfInfoAssignTask, though nothing here copies values between the two. All members are
 * plain fields with accessors, and toString shows only aiId.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TwfInfoApproveinfo entity.
 */
public class TwfInfoApproveinfo implements Serializable {

    // Fields    

     private Long aiId;
     private Long aiTaskId;
     private Long aiPiId;
     /**
      * aiBiId is a String while the other ids are Long, so it must be compared as text.
      */
     private String aiBiId;
     private String aiBiName;
     private String aiTaskname;
     private String aiActor;
     private Date aiDate;
     private String aiAction;
     private String aiContent;
     /**
      * The step links are Long ids while aiLaststep is a String; all three are set independently,
      * and nothing keeps them consistent.
      */
     private Long aiPrestep;
     private Long aiNextstep;
     private Long aiSubpiid;
     private String aiLaststep;
     private String aiActorId;//处理人id
     
     
     
     /**
      * A String flag with no accepted values checked; null means unset.
      */
     private String aiDigital;  //填写意见时是否需要数字签名
    
    /**来源人*/
     private String aiFpersonname;
     /**来源人id*/
     private String aiFpersonid;
     /**委派人*/
     private String aiOpersonname;
     /**委派人id*/
     private String aiOpersonid;
     
     
     /**
      * Free-form String; no set of values is enforced here.
      */
     private String aiAssigntype; //分配类型
     
       
    

	public String getAiDigital() {
		return aiDigital;
	}

	public void setAiDigital(String aiDigital) {
		this.aiDigital = aiDigital;
	}

	/**
	 * Twelve-argument form. aiSubpiid, aiLaststep, aiActorId, aiDigital, the four person fields
	 * and aiAssigntype stay null and can be filled only through setters.
	 */
	public TwfInfoApproveinfo(Long aiId, Long aiTaskId, Long aiPiId,
			String aiBiId, String aiBiName, String aiTaskname, String aiActor,
			Date aiDate, String aiAction, String aiContent, Long aiPrestep,
			Long aiNextstep) {
		super();
		this.aiId = aiId;
		this.aiTaskId = aiTaskId;
		this.aiPiId = aiPiId;
		this.aiBiId = aiBiId;
		this.aiBiName = aiBiName;
		this.aiTaskname = aiTaskname;
		this.aiActor = aiActor;
		this.aiDate = aiDate;
		this.aiAction = aiAction;
		this.aiContent = aiContent;
		this.aiPrestep = aiPrestep;
		this.aiNextstep = aiNextstep;
	}

	/** default constructor */
	public TwfInfoApproveinfo() {
	}

	/**
	 * Sets only the id; every other field is null.
	 */
	public TwfInfoApproveinfo(Long aiId) {
		super();
		this.aiId = aiId;
	}

	public Long getAiId() {
		return this.aiId;
	}

	public void setAiId(Long aiId) {
		this.aiId = aiId;
	}

	public Long getAiTaskId() {
		return this.aiTaskId;
	}

	public void setAiTaskId(Long aiTaskId) {
		this.aiTaskId = aiTaskId;
	}

	public Long getAiPiId() {
		return this.aiPiId;
	}

	public void setAiPiId(Long aiPiId) {
		this.aiPiId = aiPiId;
	}

	public String getAiBiId() {
		return this.aiBiId;
	}

	public void setAiBiId(String aiBiId) {
		this.aiBiId = aiBiId;
	}

	public String getAiBiName() {
		return this.aiBiName;
	}

	public void setAiBiName(String aiBiName) {
		this.aiBiName = aiBiName;
	}

	public String getAiTaskname() {
		return this.aiTaskname;
	}

	public void setAiTaskname(String aiTaskname) {
		this.aiTaskname = aiTaskname;
	}

	public String getAiActor() {
		return this.aiActor;
	}

	public void setAiActor(String aiActor) {
		this.aiActor = aiActor;
	}

	public Date getAiDate() {
		return this.aiDate;
	}

	/**
	 * Stores the Date reference as passed, so later changes to that Date object show through this
	 * record.
	 */
	public void setAiDate(Date aiDate) {
		this.aiDate = aiDate;
	}

	public String getAiAction() {
		return this.aiAction;
	}

	public void setAiAction(String aiAction) {
		this.aiAction = aiAction;
	}

	public String getAiContent() {
		return this.aiContent;
	}

	public void setAiContent(String aiContent) {
		this.aiContent = aiContent;
	}

	public Long getAiPrestep() {
		return this.aiPrestep;
	}

	public void setAiPrestep(Long aiPrestep) {
		this.aiPrestep = aiPrestep;
	}

	public Long getAiNextstep() {
		return this.aiNextstep;
	}

	public void setAiNextstep(Long aiNextstep) {
		this.aiNextstep = aiNextstep;
	}
	
	/**
	 * Prints only aiId, for example ...[aiId=3].
	 */
	public String toString() {
		return new ToStringBuilder(this).append("aiId", getAiId()).toString();
	}

	public String getAiLaststep() {
		return aiLaststep;
	}

	public void setAiLaststep(String aiLaststep) {
		this.aiLaststep = aiLaststep;
	}

	public Long getAiSubpiid() {
		return aiSubpiid;
	}

	public void setAiSubpiid(Long aiSubpiid) {
		this.aiSubpiid = aiSubpiid;
	}

	public String getAiActorId() {
		return aiActorId;
	}

	/**
	 * Independent of aiActor; setting the id leaves the name unchanged, so callers set both.
	 */
	public void setAiActorId(String aiActorId) {
		this.aiActorId = aiActorId;
	}

	public String getAiFpersonname() {
		return aiFpersonname;
	}

	public void setAiFpersonname(String aiFpersonname) {
		this.aiFpersonname = aiFpersonname;
	}

	public String getAiFpersonid() {
		return aiFpersonid;
	}

	public void setAiFpersonid(String aiFpersonid) {
		this.aiFpersonid = aiFpersonid;
	}

	public String getAiOpersonname() {
		return aiOpersonname;
	}

	public void setAiOpersonname(String aiOpersonname) {
		this.aiOpersonname = aiOpersonname;
	}

	public String getAiOpersonid() {
		return aiOpersonid;
	}

	public void setAiOpersonid(String aiOpersonid) {
		this.aiOpersonid = aiOpersonid;
	}

	public String getAiAssigntype() {
		return aiAssigntype;
	}

	public void setAiAssigntype(String aiAssigntype) {
		this.aiAssigntype = aiAssigntype;
	}

	

}
