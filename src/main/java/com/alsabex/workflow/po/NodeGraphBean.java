package com.alsabex.workflow.po;
/**
 * 流程图中节点的位置
 */
public class NodeGraphBean {
	private int[] ai; // 节点位置：x、y、宽、高
	private String nodeId; // 节点ID

	public int[] getAi() {
		return ai;
	}

	public void setAi(int[] ai) {
		this.ai = ai;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
