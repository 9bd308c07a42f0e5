/*
 * Holds scalar fields and two collections for one record, with a no-argument constructor and two
 * constructors that fill different subsets of the fields. Both collections are raw Set references
 * kept exactly as passed in, and toString reports biId alone.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TwfInfoBuspdi entity.
 */

public class TwfInfoBuspdi implements Serializable {

	// Fields

	private Long biId;

	private Long aiPiId;

	/**
	 * java.util.Date is mutable and neither the constructor nor setBiCreatedate copies it, so
	 * later changes to the caller's Date object show up in this field too.
	 */
	private Date biCreatedate;

	private String biState;

	private String aiBiName;

	private String biStartUser;

	private String biStartUserName;

	private String biIsDraft;

	private String biIsSub;

	private String biMainform;
	
	/**
	 * 业务逻辑流程编号
	 */
	private String biProcessCode;

	/**
	 * Raw Set type: elements are untyped, so readers must cast each element themselves.
	 */
	private Set twfInfoProbusrelations;

	private Set twfBaseSubprocesses;

	// Constructors

	/** full constructor */
	public TwfInfoBuspdi(Long biId, Long aiPiId, Date biCreatedate,
			String biState, String aiBiName, String biStartUser,
			Set twfInfoProbusrelations, Set twfBaseSubprocesses) {
		// This constructor leaves biStartUserName, biIsDraft, biIsSub, biMainform and
		// biProcessCode null; they are filled only through their setters.
		this.biId = biId;
		this.aiPiId = aiPiId;
		this.biCreatedate = biCreatedate;
		this.biState = biState;
		this.aiBiName = aiBiName;
		this.biStartUser = biStartUser;
		this.twfInfoProbusrelations = twfInfoProbusrelations;
		this.twfBaseSubprocesses = twfBaseSubprocesses;
	}

	/** default constructor */
	public TwfInfoBuspdi() {
		
	}

	/**
	 * Sets only biId and the two sets; every other field stays null.
	 */
	public TwfInfoBuspdi(Long biId,
			Set twfInfoProbusrelations, Set twfBaseSubprocesses) {
		this.biId = biId;
		this.twfInfoProbusrelations = twfInfoProbusrelations;
		this.twfBaseSubprocesses = twfBaseSubprocesses;
	}

	// Property accessors

	public Long getBiId() {
		return this.biId;
	}

	public void setBiId(Long biId) {
		this.biId = biId;
	}

	public Long getAiPiId() {
		return this.aiPiId;
	}

	public void setAiPiId(Long aiPiId) {
		this.aiPiId = aiPiId;
	}

	public Date getBiCreatedate() {
		return this.biCreatedate;
	}

	public void setBiCreatedate(Date biCreatedate) {
		this.biCreatedate = biCreatedate;
	}

	public String getBiState() {
		return this.biState;
	}

	public void setBiState(String biState) {
		this.biState = biState;
	}

	public String getAiBiName() {
		return this.aiBiName;
	}

	public void setAiBiName(String aiBiName) {
		this.aiBiName = aiBiName;
	}

	public String getBiStartUser() {
		return this.biStartUser;
	}

	public void setBiStartUser(String biStartUser) {
		this.biStartUser = biStartUser;
	}

	public Set getTwfInfoProbusrelations() {
		return this.twfInfoProbusrelations;
	}

	public void setTwfInfoProbusrelations(Set twfInfoProbusrelations) {
		this.twfInfoProbusrelations = twfInfoProbusrelations;
	}

	public Set getTwfBaseSubprocesses() {
		return this.twfBaseSubprocesses;
	}

	public void setTwfBaseSubprocesses(Set twfBaseSubprocesses) {
		this.twfBaseSubprocesses = twfBaseSubprocesses;
	}

	@Override
	public String toString() {
		// Only biId is printed, for example ending in [biId=7], or [biId=<null>] when unset, so
		// two objects that differ in other fields print the same.
		return new ToStringBuilder(this).append("biId", getBiId()).toString();
	}

	public String getBiIsDraft() {
		return biIsDraft;
	}

	public void setBiIsDraft(String biIsDraft) {
		this.biIsDraft = biIsDraft;
	}

	public String getBiIsSub() {
		return biIsSub;
	}

	public void setBiIsSub(String biIsSub) {
		this.biIsSub = biIsSub;
	}

	public String getBiStartUserName() {
		return biStartUserName;
	}

	public void setBiStartUserName(String biStartUserName) {
		this.biStartUserName = biStartUserName;
	}

	public String getBiMainform() {
		return biMainform;
	}

	public void setBiMainform(String biMainform) {
		this.biMainform = biMainform;
	}

	public String getBiProcessCode() {
		return biProcessCode;
	}

	public void setBiProcessCode(String biProcessCode) {
		this.biProcessCode = biProcessCode;
	}
	
}
