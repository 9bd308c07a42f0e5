/*
 * Action on a countersign task node that either tears down or extends its set of countersign task
 * instances, using settings read from TwfBaseNodesetting by node id. If the task leaves through
 * the node's configured reject transition or a rollback transition, every open task sharing its
 * countersign tag is cancelled. Otherwise, for counter type "0", it creates a task for the next
 * actor listed in the process variable "com.alsabex.taskPoint_<nodeId>" and records created task
 * ids in "com.alsabex.conSignTasks_<nodeId>", so each call adds at most one task.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.Collection;
import java.util.List;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.def.Task;

/**
 * 此类作为会签节点的ExecutionHandler和ActionHandler，防止用户退回时继续产生会签任务
 *
 */
public class CounterSignAction implements ActionHandler  {
	
	private ITaskService taskService = null;
	private ITaskService getTaskService(){
		if (taskService == null) {
			taskService = (ITaskService)ServiceLocator.getService("taskService");
		}	
		return taskService;
	}
	/**
	 * 功能：获取节点信息，取回其会签设置类型
	 * @param nodeId 节点Id
	 * @return
	 * @throws WorkflowException 
	 */
	private Object[] getNodeInfo(Long nodeId) throws WorkflowException{
		// Columns, by position: countersign setting (compared with the current transition name),
		// counter type, doc-edit flag, node form id, main-form flag.
		String sql = new String("select t.nsCountersignSetting, t.counterType, t.nsTaskIsDocEdit, t.nsNodeFormId, t.nsIsMainform from TwfBaseNodesetting t where t.nsNodeId=?");
		List typeList = getTaskService().getDataByHql(sql, new Object[]{nodeId});
		// Only the first row is used; no row makes the action fail with WorkflowException.
		if(!typeList.isEmpty()) {
			return (Object[])typeList.get(0);
		}
		else {
			throw new WorkflowException("不存在该节点记录！");
		}
	}
	
	public void execute(ExecutionContext context) throws WorkflowException {
		// String.valueOf turns a missing variable into "null", so it matches neither "1" nor any
		// transition name below.
		String cancelFlag = String.valueOf(context.getTaskInstance().getVariable("com.alsabex.consigncancel.flag"));//会签意外结束，删除会签任务的标识。
		
		String currentTransition = String.valueOf(context.getTaskInstance().getVariableLocally("currentTransition"));
		Object[] nodeInfo = getNodeInfo(new Long(context.getNode().getId()));
		String notApprove = String.valueOf(nodeInfo[0]);	
		// Rollback path: every task with the current tag is marked as having no assigned actors.
		// Those not yet ended also lose their actor and signalling before being cancelled, so
		// cancelling them does not move the token on. The return skips task creation.
		if(notApprove.equals(currentTransition)||currentTransition.equals("回退到上一步")||currentTransition.equals("回退")){//如果时会签回退，则不执行动态产生会签任务
			org.jbpm.taskmgmt.exe.TaskMgmtInstance tmi = context.getTaskMgmtInstance();
			org.jbpm.taskmgmt.exe.TaskInstance ti = context.getTaskInstance();
			Collection c = tmi.getTaskInstances();
			ti.setIsSetActors("0");
			for(java.util.Iterator it=c.iterator();it.hasNext();){
				org.jbpm.taskmgmt.exe.TaskInstance task = (org.jbpm.taskmgmt.exe.TaskInstance)it.next();
				if(!task.hasEnded()&&ti.getCountSignTag().equals(task.getCountSignTag())){
					task.setSignalling(false);
					task.setActorId("");
					task.setIsSetActors("0");
					task.cancel();
				}else if(ti.getCountSignTag().equals(task.getCountSignTag())){
					task.setIsSetActors("0");
				}
			}
			return;
		}
		// Runs for counter type "0" when the current task was not cancelled, or when the cancel
		// flag is "1".
		if("0".equals(String.valueOf(nodeInfo[1]))&&(!context.getTaskInstance().isCancelled()||"1".equals(cancelFlag))){//并发会签且当前任务没有取消，或者会签意外结束，则动态设置任务产生新实例。
			Token token = context.getToken();
			org.jbpm.taskmgmt.exe.TaskMgmtInstance tmi = context.getTaskMgmtInstance();	
			Node tasknode = context.getNode();	
			Task task  = context.getTaskInstance().getTask();
			String conSignTask = String.valueOf(token.getProcessInstance().getContextInstance().getVariable("com.alsabex.conSignTasks_"+tasknode.getId()));
			String oriActor = String.valueOf(token.getProcessInstance().getContextInstance().getVariable("com.alsabex.taskPoint_"+tasknode.getId())); 
			// Example: taskPoint "a,b,c" and conSignTasks "11,12" give i=2, so a task is created
			// and pooled to the user getTaskDelegationUser returns for "c", and its id is appended
			// to make "11,12,<newId>"; once i reaches 3 the list is complete.
			if(!"".equals(oriActor)&&!"null".equals(oriActor)){
				
				int i=0;
				if(!"".equals(conSignTask)&&!"null".equals(conSignTask)){
					i=conSignTask.split(",").length;
				}
				String oriActors[]=oriActor.split(",");
				if(i<oriActors.length){//还有会签未产生，则继续产生
					String conSignTag = context.getTaskInstance().getCountSignTag(); 
					org.jbpm.taskmgmt.exe.TaskInstance ti = tmi.createTaskInstance(task, token);
					ti.setNodeId(tasknode.getId());
					ti.setNodeName(tasknode.getName());
					// Form choice: main-form flag "0" takes the node's own form, "1" the process
					// main form, and any other value leaves it unset.
					if("0".equals(nodeInfo[4])){				
						ti.setFormId(String.valueOf(nodeInfo[3]));
					}else if("1".equals(nodeInfo[4])){
						ti.setFormId(token.getProcessInstance().getMainFormId());
					}		
					ti.setIsCountSign("2");
					ti.setCountSignTag(conSignTag); 
					ti.setPooledActors(new String[]{getTaskService().getTaskDelegationUser(new Long(ti.getId()),oriActors[i],oriActors[i],ti.getProcessInstance().getProcessDefinition().getName(),context.getJbpmContext())});
					ti.setReAssign(context.getTaskInstance().getReAssign());						
					ti.setReAssignmore(context.getTaskInstance().getReAssignmore());
					ti.setPreTaskInstance(context.getTaskInstance().getPreTaskInstance());
					// After an abnormal countersign end the fetch list is inherited from the
					// current task; otherwise it holds only the current task id wrapped in commas,
					// such as ",42,".
					if ("1".equals(cancelFlag)) {
						ti.setFetchTasks(context.getTaskInstance().getFetchTasks());
					}
					else {
						ti.setFetchTasks(","+context.getTaskInstance().getId()+",");
					}
					ti.start();	
					if(!"".equals(conSignTask)&&!"null".equals(conSignTask)){
						conSignTask =conSignTask+","+ti.getId();
					}else{
						conSignTask =String.valueOf(ti.getId());
					}
					token.getProcessInstance().getContextInstance().setVariable("com.alsabex.conSignTasks_"+tasknode.getId(), conSignTask);				
				}else if(i==oriActors.length){
					String consignTasks=String.valueOf(token.getProcessInstance().getContextInstance().getVariable("com.alsabex.conSignTasks_"+tasknode.getId()));
					if(!"null".equalsIgnoreCase(consignTasks)){
						token.getProcessInstance().getContextInstance().setVariableLocally("com.alsabex.truePretask", consignTasks, token);
					}
				}
			}
		}
	}
}
