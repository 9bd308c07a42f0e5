/*
 * Transition action that records each move through a process instance as a TwfBaseFlowtrack row
 * and saves it through the task service. The row holds the source and target node ids and names,
 * the transition id and name, and the process instance id. The transition comes from the execution
 * context, which jBPM fills in while a transition is being taken, giving flow-tracking views one
 * row per step.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;

/**
 * 流程跟踪记录行为，为流程跟踪提供数据来源。
 *
 */
public class FlowTrackAction implements ActionHandler {

	private ITaskService taskService = null;
	private ITaskService getTaskService(){
		if (taskService == null) {
			taskService = (ITaskService)ServiceLocator.getService("taskService");
		}	
		return taskService;
	}
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		Transition tran = context.getTransition();
		ProcessInstance pi = context.getProcessInstance();
		Node to = tran.getTo();
		Node from = tran.getFrom();
		TwfBaseFlowtrack flowTrack = new TwfBaseFlowtrack();
		flowTrack.setFtNextid(to.getId());
		flowTrack.setFtNextname(to.getName());
		flowTrack.setFtPreid(from.getId());
		flowTrack.setFtPrename(from.getName());
		flowTrack.setFtProcessinstanceid(pi.getId());
		flowTrack.setFtTrid(tran.getId());
		flowTrack.setFtTrname(tran.getName());
		getTaskService().saveFlowTrack(flowTrack);
	}

}
