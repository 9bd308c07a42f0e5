/*
 * Serializable bean that pairs a plugin name and a string value with a node setting, held both as
 * the id nspNodeId and as a TwfBaseNodesetting reference; every field starts null until a setter
 * fills it.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

public class TwfBaseNodesettingPlugin implements Serializable {

	private Long nspId;
	private Long nspNodeId;
	private String nspPluginName;
	private String value;
	/**
	 * Set apart from nspNodeId; changing one never updates the other, so callers must keep the two
	 * in step.
	 */
	private TwfBaseNodesetting twfBaseNodesetting;

	public TwfBaseNodesettingPlugin() {
	}

	public Long getNspId() {
		return this.nspId;
	}

	public void setNspId(Long nspId) {
		this.nspId = nspId;
	}

	public Long getNspNodeId() {
		return this.nspNodeId;
	}

	public void setNspNodeId(Long nspNodeId) {
		this.nspNodeId = nspNodeId;
	}

	public String getNspPluginName() {
		return this.nspPluginName;
	}

	public void setNspPluginName(String nspPluginName) {
		this.nspPluginName = nspPluginName;
	}

	public TwfBaseNodesetting getTwfBaseNodesetting() {
		return twfBaseNodesetting;
	}

	public void setTwfBaseNodesetting(TwfBaseNodesetting twfBaseNodesetting) {
		this.twfBaseNodesetting = twfBaseNodesetting;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	

	
}
