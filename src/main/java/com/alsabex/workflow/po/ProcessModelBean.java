/*
 * Holds a process definition: its name, its node list, and two 0/1 adjacency matrices. Callers set
 * nodeNum and add the nodes, then call createGTAndRGT. That method sets GT to 1 at [from][to] for
 * each successor link and fills RGT as its transpose, using each node's squalPos as the index. The
 * lookups by position or by id scan the node list in order.
 */
package com.alsabex.workflow.po;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程定义信息
 */
public class ProcessModelBean {
	// 流程名称
	private String processName;
	//节点数量
	private int nodeNum;
	
	/**
	 * 存放该流程下所有节点信息
	 */
	private List<NodeModelBean> nodes;
	
	 /**
     * 流程定义可达矩阵（各行与各列所表示的都是划分后方阵中各块的序号，与各节点在方阵中的位置数的顺序无关）
     */
    private int[][] GT; 
    
    /**
     *  GT矩阵转置矩阵
     */
    private int[][] RGT;
 
	public int getNodeNum() {
		return nodeNum;
	}
	public void setNodeNum(int nodeNum) {
		this.nodeNum = nodeNum;
	}
	public List<NodeModelBean> getNodes() {
		return nodes;
	}
	public void setNodes(List<NodeModelBean> nodes) {
		this.nodes = nodes;
	}

	
	/**
     * 将GT与RGT矩阵初始化
     */	
	public void createGTAndRGT(){
		/**
		 * 初始化GT和RGT矩阵
		 */
		GT = new int[nodeNum][nodeNum];
		RGT = new int[nodeNum][nodeNum];
		
		for(int i=0; i< nodeNum; i++){
			for(int j=0; j< nodeNum;j++){
				GT[i][j] = 0;
				RGT[i][j] = 0;
			}
		}
		
		// This requires nodes to be non-null and every successor id to match a node, or
		// getSqualPos throws NullPointerException. Each squalPos must lie between 0 and nodeNum-1,
		// or an ArrayIndexOutOfBoundsException is thrown. For example, a node at position 0 with a
		// successor at position 2 sets GT[0][2]=1 and RGT[2][0]=1.
		for(NodeModelBean node : nodes){			
			//对存在的后继节点，GT（vi，vj）和RGT（vj，vi）均取1
			if(node.getNextNodeId() != null){
				for(String nNodeId : node.getNextNodeId()){
					NodeModelBean nNode = this.getNodeInfoByNodeId(nNodeId);
					int nextPos = nNode.getSqualPos();
					//赋值给GT
					GT[node.getSqualPos()][nextPos] = 1;
					//赋值给RGT, 和GT刚好相反
					RGT[nextPos][node.getSqualPos()] = 1;
				}
			}
		}
		
	}
	
	/**
	 * 根据节点方阵位置获取节点信息
	 * @param squalPos
	 * @return
	 */
	public NodeModelBean getNodeInfoBySqualPos(int squalPos){
		for(NodeModelBean node : nodes){
			if(node.getSqualPos() == squalPos)
				return node;
		}
		return null;
	}
	
	/**
	 * 根据节点id获取节点信息
	 * @param nodeId
	 * @return
	 */
	public NodeModelBean getNodeInfoByNodeId(String nodeId){
		for(NodeModelBean node : nodes){
			// The first match wins if ids repeat. A null nodeId throws NullPointerException, and
			// null is returned when no node matches.
			if(nodeId.equals(node.getNodeId()))
				return node;
		}
		return null;
	}
	
	/**
	 * 添加节点信息
	 * @param node
	 */
	public void addNodeInfo(NodeModelBean node){
		if(nodes == null)
			nodes = new ArrayList<NodeModelBean>();
		nodes.add(node);
	}
	public int[][] getGT() {
		return GT;
	}
	public void setGT(int[][] gt) {
		GT = gt;
	}
	public int[][] getRGT() {
		return RGT;
	}
	public void setRGT(int[][] rgt) {
		RGT = rgt;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	
}
