/*
 * Serializable bean for one plugin setting on a transition. It holds a plugin name and string
 * value together with paired ids and names (tsId/tsName, fnId/fnName, tnId/tnName) and pdId. It
 * has only the implicit no-argument constructor, so every field starts null.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

public class TwfBaseTransitionPlugin implements Serializable {
	private Long tspId;
	/**
	 * Each id has a matching name field; they are set by separate setters, and nothing here checks
	 * that they agree.
	 */
	private Long fnId;
	private Long tnId;
	private Long tsId;
	private Long pdId;
	private String tsName;
	private String fnName;
	private String tnName;
	/**
	 * The getter and setter spell this property tspPluginame, so any mapping by property name must
	 * use that exact spelling.
	 */
	private String tspPluginame;
	private String value;

	public Long getTspId() {
		return tspId;
	}

	public void setTspId(Long tspId) {
		this.tspId = tspId;
	}

	public Long getFnId() {
		return fnId;
	}

	public void setFnId(Long fnId) {
		this.fnId = fnId;
	}

	public Long getTnId() {
		return tnId;
	}

	public void setTnId(Long tnId) {
		this.tnId = tnId;
	}

	public Long getTsId() {
		return tsId;
	}

	public void setTsId(Long tsId) {
		this.tsId = tsId;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public String getFnName() {
		return fnName;
	}

	public void setFnName(String fnName) {
		this.fnName = fnName;
	}

	public String getTnName() {
		return tnName;
	}

	public void setTnName(String tnName) {
		this.tnName = tnName;
	}

	public String getTspPluginame() {
		return tspPluginame;
	}

	public void setTspPluginame(String tspPluginame) {
		this.tspPluginame = tspPluginame;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Long getPdId() {
		return pdId;
	}

	public void setPdId(Long pdId) {
		this.pdId = pdId;
	}

}
