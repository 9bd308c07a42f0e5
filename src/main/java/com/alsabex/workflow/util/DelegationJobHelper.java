/*
 * Runs as a jBPM job that starts or ends one task delegation. It loads the delegation record by
 * deId through the taskService bean, sets one flag on it and saves it, then hands the user's tasks
 * over or takes them back. The Spring context must be set with setCtx before execute runs, and the
 * flag fields are read only at execution time.
 */
package com.alsabex.workflow.util;

import com.alsabex.workflow.bo.ToaInfoDelegation;
import com.alsabex.workflow.workflowInterface.ITaskService;

import java.io.Serializable;
import java.util.List;

import org.jbpm.JbpmContext;
import org.jbpm.job.Job;
import org.springframework.context.ApplicationContext;

/**
 * 流程任务
 */
public class DelegationJobHelper extends Job implements Serializable{
	
	private Long deId;
	private String deIsOuttime;
	private String deIsStart;
	private String deUserId;
	private String deIsDoingRece;
	private String deIsEndRece;
	private String deIsDoingDele;
	/**
	 * Source of the taskService bean; execute throws NullPointerException if this was never set.
	 */
	private ApplicationContext ctx;
	/**
	 * 返回任务号
	 */
	public Long getDeId(){
		return deId;
	}
	/**
	 * 设置任务号
	 */
	public void setDeId(Long deId){
		this.deId = deId;
	}
	/**
	 * 获取是否定时任务已经执行过
	 */
	public String getDeIsOuttime(){
		return deIsOuttime;
	}
	/**
	 * 设置是否定时任务已经执行过
	 */
	public void setDeIsOuttime(String deIsOuttime){
		this.deIsOuttime = deIsOuttime;
	}
	/**
	 * 获取是否接受
	 */
	public String getDeIsStart(){
		return deIsStart;
	}
	/**
	 * 设置是否接收
	 */
	public void setDeIsStart(String deIsStart){
		this.deIsStart = deIsStart;
	}
	

	public boolean execute(JbpmContext jbpmContext) throws Exception {
		ITaskService taskService = (ITaskService)this.ctx.getBean("taskService");
		List<ToaInfoDelegation> deleList =  taskService.getDataByHql("from ToaInfoDelegation t where t.deId = ?", new Object[]{this.deId});
		// When no record matches, nothing is changed; when several match, only the first is used.
		if(deleList != null && !deleList.isEmpty()){
			ToaInfoDelegation delegation = deleList.get(0);
			// A deIsStart of "1" means the delegation has already started, so this run ends it;
			// any other value, null included, starts it.
			if("1".equals(deIsStart)){
				//到期则将任务转回
				delegation.setDeIsOuttime("1");
				taskService.saveObject(delegation);
				// Flags equal to "1" pass through and anything else becomes "nodoing" or "noend";
				// String.valueOf turns a null user id into the text "null".
				taskService.cancelAssignTasks(String.valueOf(deUserId), "1".equals(deIsDoingRece) ? deIsDoingRece : "nodoing", "1".equals(deIsEndRece) ? deIsEndRece : "noend", String.valueOf(this.deId));
			}else{
				//到开始时间则将任务转交
				delegation.setDeIsStart("1");
				taskService.saveObject(delegation);
				// A deIsDoingDele of "1" hands over all tasks, any other value only the to-do
				// ones.
				taskService.assignTasks(String.valueOf(deUserId), "1".equals(deIsDoingDele) ? "all" : "todo", String.valueOf(this.deId));
			}
		}

		return false;
	}
	public ApplicationContext getCtx() {
		return ctx;
	}
	public void setCtx(ApplicationContext ctx) {
		this.ctx = ctx;
	}
	public String getDeIsDoingRece() {
		return deIsDoingRece;
	}
	public void setDeIsDoingRece(String deIsDoingRece) {
		this.deIsDoingRece = deIsDoingRece;
	}
	public String getDeIsEndRece() {
		return deIsEndRece;
	}
	public void setDeIsEndRece(String deIsEndRece) {
		this.deIsEndRece = deIsEndRece;
	}
	public String getDeUserId() {
		return deUserId;
	}
	public void setDeUserId(String deUserId) {
		this.deUserId = deUserId;
	}
	public String getDeIsDoingDele() {
		return deIsDoingDele;
	}
	public void setDeIsDoingDele(String deIsDoingDele) {
		this.deIsDoingDele = deIsDoingDele;
	}
	

}
