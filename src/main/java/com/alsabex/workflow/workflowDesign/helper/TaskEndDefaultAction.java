/*
 * Runs when a jBPM task ends and, unless the task was cancelled, sends a notice to the process
 * starter through the task service. execute reads the node's comma-separated event tag; positions
 * 1 and 3 choose the notice and mail methods. It then packs the process id, definition name and
 * business name into a ProcessInstanceBean and passes it to urgencyUsers with the sender "system".
 * Both services are fetched lazily.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * @desc 任务结束事件时执行的方法
 *
 */
public class TaskEndDefaultAction implements ActionHandler {
    /*用户接口*/
    private UupUtil uupInterface 						= 	null;
    /**
     * Both services start null and are fetched from ServiceLocator on first use, then kept for the
     * life of this handler instance.
     */
    private ITaskService taskService					=   null;
    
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
     * @desc 获取用户接口对象
     * @return 用户接口对象
     */
    private UupUtil getUupInterface(){
    	if(uupInterface ==null){
    		uupInterface = (UupUtil)ServiceLocator.getService("uupUtil");		
    	}
    	return uupInterface;
    }
    
    /**
     * @desc 获取事件标记
     * @param nodeId 节点ID
     * @return 事件标记
     */
    private String getEventTag(Long nodeId){
    	
    	// HQL over the TwfBaseNodesetting entity, filtered by the node id bound to the single
    	// parameter.
    	String sql = "select t.nsTaskEventTag from TwfBaseNodesetting t where t.nsNodeId = ?";
    	
    	List list = getTaskService().getDataByHql(sql, new Object[]{nodeId});
    	
    	// Only the first matching row is used. With no row every flag is off.
    	if(!list.isEmpty()){
    		return String.valueOf(list.get(0));
    	}
    	return "0,0,0,0";
    }

    public void execute(ExecutionContext context) throws WorkflowException {
    	TaskInstance ti = context.getTaskInstance();
    	// A cancelled task sends nothing, and the check comes first so no query runs for it.
    	if(ti.isCancelled()){
    		return ;
    	}
    	
    	//流程节点ID
    	long nodeId = context.getNode().getId();
    	//事件标记
    	String eventTag = getEventTag(nodeId);
    	
    	//获得事件标记
    	String[] eventTags = eventTag.split(",");
    	
    	//流程实例名称
    	String businessName = String.valueOf(ti.getProcessInstance()
        		.getContextInstance().getVariable("businessName"));
    	
    			//流程发起人
    	        String processStartor = String.valueOf(ti.getProcessInstance()
	        		.getContextInstance().getVariable("processStarter"));
	    		// execute reads index 3, so the tag needs at least four parts. For example,
	    		// "0,1,0,1" gives notice and mail, while the default "0,0,0,0" leaves the method
	    		// list empty. The starter and business name go through String.valueOf, so an unset
	    		// variable becomes the text "null".
	    		List<String> processStartorList = new ArrayList<String>();
	    		List<String> noticeGroup = new ArrayList<String>();
	    		List<String> noticeMethod = new ArrayList<String>();
	    		//流程发起人的通知方式
	    		processStartorList.add(processStartor);
	    		//待办事宜
	            if("1".equals(eventTags[1])){
	            	noticeMethod.add("notice");
	            }
	            //邮件
	            if("1".equals(eventTags[3])){
	            	noticeMethod.add("mail");
	            }
	    		// The single group "startor" is paired with the one-element starter id list set on
	    		// the bean below.
	    		noticeGroup.add("startor");
	    		
	            ProcessInstanceBean processInstanceBean = new ProcessInstanceBean();
	    		processInstanceBean.setProcessInstanceId(ti.getProcessInstance().getId());
	    		processInstanceBean.setProcessName(ti.getProcessInstance().getProcessDefinition().getName());
	    		processInstanceBean.setBusinessName(businessName);
	    		processInstanceBean.setProcessStartorIdLst(processStartorList);
	    		
	    		//通知设置参数
	    		getTaskService().urgencyUsers("system", processInstanceBean, noticeGroup, noticeMethod, "0", null);
    }
}
