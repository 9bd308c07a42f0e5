/*
 * Spring service that forwards every call, for mail, short messages, notices, RTX, process
 * messages, participant reordering and activity deadlines, to the IApplicationInterface bean named
 * "appInterface", adding no logic of its own. The implementation is therefore chosen by bean name
 * in the configuration.
 */
package com.alsabex.workflow.applicationInterface;

import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>同外部应用程序的接口类</p>
 *
 */
@Service
public class ApplicationUtil {
	private IApplicationInterface applicationInterface;

	/**
	 * Injection is by name: a context without an "appInterface" bean fails to create this service,
	 * and until injection has run every method here throws NullPointerException.
	 */
	@Resource(name="appInterface")
	public void setApplicationInterface(IApplicationInterface applicationInterface) {
		this.applicationInterface = applicationInterface;
	}
	
	public void sendMailAction(String sendFlag, String title, 
			List<String> userIds, String mailContent){
		applicationInterface.sendMailAction(sendFlag, title, userIds, mailContent);
	}
	
	public void sendMessageAction(String sendFlag, List<String> userIds,
			String mesContent){
		applicationInterface.sendMessageAction(sendFlag, userIds, mesContent);
	}
	
	public void sendNoticeAction(String sendFlag, String title, 
			List<String> userIds, String noticeContent){
		applicationInterface.sendNoticeAction(sendFlag, title, userIds, noticeContent);
	}
	
	public void sendRtxAction(String sendFlag, List<String> userIds, 
			String rtxContent){
		applicationInterface.sendRtxAction(sendFlag, userIds, rtxContent);
	}
	
	public void sendProcessMessage(String sendFlag, ProcessInstanceBean processInstanceBean,
			List<String> noticeGroup, List<String> noticeMethod, String isProcessUrgency, 
			DueTimerBean dueTimerBean){
		applicationInterface.sendProcessMessage(sendFlag, processInstanceBean, 
				noticeGroup, noticeMethod, isProcessUrgency, dueTimerBean);
	}
	
	public Collection<Object[]> reSortUser(Collection<Object[]> selectUsers,
			String nodeId, String taskId){
		// The collection returned by the implementation is passed back unchanged, so any filtering
		// or ordering of participants is up to that implementation.
		return applicationInterface.reSortUser(selectUsers, nodeId, taskId);
	}
	
	public Object[] activeSetTime(String flag, String processDefinitionId, String nodeId){
		// Returns the implementation's deadline array as is; its layout is defined by the
		// implementation.
		return applicationInterface.activeSetTime(flag, processDefinitionId, nodeId);
	}
	
}
