/*
 * Runs when a jBPM task starts and sends a notice to the task's pooled actors through the task
 * service. execute reads the node's comma-separated event tag, whose positions 0 and 2 choose the
 * notice and mail methods, and collects every pooled actor id. It wraps the task and its process
 * in a TaskInstanceBean inside a ProcessInstanceBean and passes them to urgencyUsers with the
 * sender "system".
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * @desc 任务开始事件时执行的方法
 *
 */
public class TaskStartDefaultAction implements ActionHandler {
    
	/**
	 * Fetched from ServiceLocator on first use by getTaskService and kept for this handler
	 * instance.
	 */
	private ITaskService taskService					=   null;
	
	/**
	 * 获取工作流服务类对象
     * @return 工作流服务类对象
     */
    private ITaskService getTaskService(){
    	if(taskService ==null){	
    		taskService = (ITaskService)ServiceLocator.getService("taskService");
    	}
    	return taskService;
    }
    
    /**
     * 获取事件标记
     * @param nodeId 节点ID
     * @return 事件标记
     */
    private String getEventTag(Long nodeId){
    	String sql = "select t.nsTaskEventTag from TwfBaseNodesetting t where t.nsNodeId = ?";
    	List list = getTaskService().getDataByHql(sql, new Object[]{nodeId});
    	// Only the first matching row is used. With no row every flag is off.
    	if(!list.isEmpty()){
    		return String.valueOf(list.get(0));
    	}
    	return "0,0,0,0";
    }

    /**
     * 任务节点办理时提醒相关操作人
     * @param context ExecutionContext
     */
    public void execute(ExecutionContext context) throws WorkflowException {
    	TaskInstance ti = context.getTaskInstance();
    	// Unlike the end handler, cancelled tasks are not skipped here. Only pooled actors are
    	// read, so an actor assigned directly to the task is not added to the handler list.
    	Set actorSet = ti.getPooledActors();
    	//流程节点ID
    	long nodeId = context.getNode().getId();
    	//事件标记
    	String eventTag = getEventTag(nodeId);
    	//获得事件标记
    	String[] eventTags = eventTag.split(",");
    	//流程实例名称
    	String businessName = String.valueOf(ti.getProcessInstance()
        		.getContextInstance().getVariable("businessName"));
    	//操作员的Id
		List<String> handlerList = new ArrayList<String>();
		//谁将接收通知
		List<String> noticeGroup = new ArrayList<String>();
		//通知消息的方式
		List<String> noticeMethod = new ArrayList<String>();
		// With no pooled actors the id list stays empty, but the notification call below still
		// runs.
		if(!actorSet.isEmpty()){
    		for(Iterator it = actorSet.iterator(); it.hasNext();){
    			PooledActor pa = (PooledActor)it.next();
    			//所有操作员ID。
    			handlerList.add(pa.getActorId());
    		}
    	}
    	//待办事宜
        if("1".equals(eventTags[0])){
        	noticeMethod.add("notice");
        }
        //邮件
        if("1".equals(eventTags[2])){
        	noticeMethod.add("mail");
        }
		// The methods come from positions 0 and 2, so "1,0,1,0" yields notice and mail and the
		// default yields none. A tag with fewer than three parts throws at the index read.
		noticeGroup.add("handler");		
		
		ProcessInstanceBean processInstanceBean = new ProcessInstanceBean();
		processInstanceBean.setProcessInstanceId(ti.getProcessInstance().getId());
		processInstanceBean.setProcessName(ti.getProcessInstance().getProcessDefinition().getName());
		processInstanceBean.setBusinessName(businessName);
		TaskInstanceBean taskInstanceBean = new TaskInstanceBean();
		taskInstanceBean.setTaskId(ti.getId());
		taskInstanceBean.setTaskName(ti.getName());
		taskInstanceBean.setActorIdLst(handlerList);
		// The list holds only this one task, and its actor ids pair with the "handler" group.
		List<TaskInstanceBean> taskInstanceLst = new ArrayList<TaskInstanceBean>(0);
		taskInstanceLst.add(taskInstanceBean);
		processInstanceBean.setTaskLst(taskInstanceLst);
		getTaskService().urgencyUsers("system", processInstanceBean, noticeGroup, noticeMethod, "0", null);
    }
}
