package com.alsabex.workflow.applicationInterface;

import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;

import java.util.Collection;
import java.util.List;

/**
 * <p>同外部应用程序的接口类</p>
 *
 */
public interface IApplicationInterface {
	
	/**
	 * 发送邮件
	 */
	public void sendMailAction(String sendFlag, String title, 
			List<String> userIds, String mailContent);
	
	/**
	 * 发送短信
	 */
	public void sendMessageAction(String sendFlag, List<String> userIds,
			String mesContent);
	
	/**
	 * 发送公告
	 */
	public void sendNoticeAction(String sendFlag, String title, 
			List<String> userIds, String noticeContent);
	
	/**
	 * 发送rtx
	 */
	public void sendRtxAction(String sendFlag, List<String> userIds, 
			String rtxContent);
	
	/**
	 * 发送流程消息
	 */
	public void sendProcessMessage(String sendFlag, ProcessInstanceBean processInstanceBean,
			List<String> noticeGroup, List<String> noticeMethod, String isProcessUrgency, 
			DueTimerBean dueTimerBean);
	
	/**
	 * 处理参与者（需要控制参与者范围等）
	 */
	public Collection<Object[]> reSortUser(Collection<Object[]> selectUsers,
			String nodeId, String taskId);
	
	/**
	 * 处理活动安排任务的期限时间
	 */
	public Object[] activeSetTime(String flag, String processDefinitionId, String nodeId);
	
}
