/*
 * Model node with an ID, a name, an order index and a successor list that is created lazily, so
 * successors can only be added one at a time.
 */
package com.alsabex.workflow.po;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程模型中的节点
 */
public class NodeModelBean {
	private String nodeId; // 节点ID
	private String nodeName; // 节点名称
	private int squalPos; // 节点在文档中的顺序
	private List<String> nextNodeId; // 后继节点ID，没有时为null

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getSqualPos() {
		return squalPos;
	}

	public void setSqualPos(int squalPos) {
		this.squalPos = squalPos;
	}

	/**
	 * Returns the live list itself, or null if addNextNodeId was never called, so callers must
	 * check for null.
	 */
	public List<String> getNextNodeId() {
		return nextNodeId;
	}

	/**
	 * 添加一个后继节点ID
	 */
	public void addNextNodeId(String id) {
		// The list is created on the first add, so a node with no successors keeps null rather
		// than an empty list.
		if (nextNodeId == null) {
			nextNodeId = new ArrayList<String>();
		}
		nextNodeId.add(id);
	}
}
