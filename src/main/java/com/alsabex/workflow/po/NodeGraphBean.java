/*
 * Position of one diagram node: its ID and a rect array, which the setter stores by reference
 * without copying.
 */
package com.alsabex.workflow.po;
/**
 * 流程图中节点的位置
 */
public class NodeGraphBean {
	private int[] rect; // 节点位置：x、y、宽、高
	private String nodeId; // 节点ID

	public int[] getRect() {
		return rect;
	}

	public void setRect(int[] rect) {
		this.rect = rect;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
