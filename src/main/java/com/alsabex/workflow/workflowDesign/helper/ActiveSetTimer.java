/*
 * Timer action that, when a jBPM timer fires, asks ApplicationUtil for a configured due date and
 * repeat interval and applies them to the timer. A timer tied to a task is looked up under "node"
 * by process definition id and task node id. One with only a process instance is looked up under
 * "process" with no node id. With neither, the timer is left as it is.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.applicationInterface.ApplicationUtil;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.service.ServiceLocator;

import java.util.Date;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.job.Timer;
import org.jbpm.taskmgmt.exe.TaskInstance;

public class ActiveSetTimer implements ActionHandler{

	private ApplicationUtil applicationUtil = null;
	/**
	 * Looked up from ServiceLocator on first use and then kept in the field for later calls.
	 */
	private ApplicationUtil getApplicationUtil(){
		if (applicationUtil == null) {
			applicationUtil = (ApplicationUtil)ServiceLocator.getService("applicationUtil");
		}
		return applicationUtil;
	}
	
	public void execute(ExecutionContext context) throws WorkflowException {		
		Timer timer = context.getTimer();
		TaskInstance ti=timer.getTaskInstance();
		ProcessInstance pi = timer.getProcessInstance();
		Object[] userSet = null;
		if(pi!=null && ti!=null){
			userSet = getApplicationUtil().activeSetTime("node", String.valueOf(pi.getProcessDefinition().getId()),String.valueOf(ti.getTask().getTaskNode().getId()));
		}else if(pi!=null){
			userSet = getApplicationUtil().activeSetTime("process", String.valueOf(pi.getProcessDefinition().getId()),null);
		}
		// Element 0 must be a Date and becomes the due date. Element 1, if present, is a repeat
		// string such as "2 hour". A zero amount in day, hour or minute ("0 day") clears the
		// repeat so the timer fires once; any other value is passed through as given.
		if(userSet!=null && userSet.length>0){
			timer.setDueDate((Date)userSet[0]);
			if(userSet.length>1){
				if("0 day".equalsIgnoreCase(String.valueOf(userSet[1]))
						|| "0 hour".equalsIgnoreCase(String.valueOf(userSet[1]))
						|| "0 minute".equalsIgnoreCase(String.valueOf(userSet[1]))){
					timer.setRepeat(null);
				}else{
					timer.setRepeat(String.valueOf(userSet[1]));					
				}
			}
		}
	}

}
