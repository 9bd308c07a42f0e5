package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.List;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * 
 * @desc 流程任务节点【任务完成】前处理类型
 *
 */
public class TaskPreTranType implements ActionHandler {
	
	/*工作流相关服务层*/
	private ITaskService taskService							=   null;
	
	/**
	 * @desc 获取工作流服务类对象
	 * @return 工作流服务类对象
	 */
	private ITaskService getTaskService(){
		if(taskService ==null){
			taskService = (ITaskService)ServiceLocator.getService("taskService");		
		}
		return taskService;
	}
	/**
	 * 查找任务节点保持前处理类型
	 * @desc [获取任务节点类型]（备注）
	 * @param nodeId 节点ID
	 * @return String
	 */
	private String getTaskNodePreTranType(Long nodeId){
		StringBuffer sql = new StringBuffer("select t.preTranType from TwfBaseNodesetting t where t.nsNodeId=?");
		List list = getTaskService().getDataByHql(sql.toString(), new Object[]{nodeId});
		// Only the first matching row is used.
		if(!list.isEmpty()){
			return String.valueOf(list.get(0));
		}
		// The result is an empty string, not null, when the node has no settings row, so the
		// variable is always set.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.ExecutionContext)
	 */
	public void execute(ExecutionContext context) throws WorkflowException {
		// The setting is read from the target node of the transition, not from the current node.
		// It is stored under a key per node, so node 42 gives "com.alsabex.task.preTranType_42".
		Transition tran = context.getTransition();
		Node to = tran.getTo();
		String preTranType = getTaskNodePreTranType(to.getId());
		context.getProcessInstance().getContextInstance().setVariable(
				"com.alsabex.task.preTranType" + "_" + to.getId(), preTranType);
	}

}
