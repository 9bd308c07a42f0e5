/*
 * Test double for the host application. Each send method turns its arguments into one text line,
 * appends it to the public sent list and prints it, so tests can assert on what would have been
 * sent. reSortUser keeps the given order, and activeSetTime records the call and returns whatever
 * a test placed in nextDue.
 */
package com.alsabex.workflow.example;

import com.alsabex.workflow.applicationInterface.IApplicationInterface;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 示例宿主的应用接口：要求发送的消息只记录并打印
 */
public class ExampleAppInterface implements IApplicationInterface {

	// 已发送的消息
	public final List<String> sent = new ArrayList<String>();

	// activeSetTime 返回的下一次到期时间与重复间隔，为null时不改定时器
	public Object[] nextDue;

	private void send(String text) {
		sent.add(text);
		System.out.println("[发送] " + text);
	}

	/**
	 * The mail, message, notice and rtx variants ignore sendFlag; only sendProcessMessage puts it
	 * into the line.
	 */
	public void sendMailAction(String sendFlag, String title,
			List<String> userIds, String mailContent) {
		send("mail " + userIds + " " + title + ": " + mailContent);
	}

	public void sendMessageAction(String sendFlag, List<String> userIds,
			String mesContent) {
		send("message " + userIds + ": " + mesContent);
	}

	public void sendNoticeAction(String sendFlag, String title,
			List<String> userIds, String noticeContent) {
		send("notice " + userIds + " " + title + ": " + noticeContent);
	}

	public void sendRtxAction(String sendFlag, List<String> userIds,
			String rtxContent) {
		send("rtx " + userIds + ": " + rtxContent);
	}

	public void sendProcessMessage(String sendFlag,
			ProcessInstanceBean processInstanceBean, List<String> noticeGroup,
			List<String> noticeMethod, String isProcessUrgency,
			DueTimerBean dueTimerBean) {
		List<String> receivers = new ArrayList<String>();
		// Receivers are gathered in a fixed order: task handlers, then starters, then owners. Each
		// group is added only when its name is in noticeGroup and its list is not null, and
		// duplicates are kept. Example: groups [handler, owner], a task for u1 and owner u2 give
		// [u1, u2].
		if (processInstanceBean.getTaskLst() != null && noticeGroup.contains("handler")) {
			for (TaskInstanceBean task : processInstanceBean.getTaskLst()) {
				receivers.addAll(task.getActorIdLst());
			}
		}
		if (processInstanceBean.getProcessStartorIdLst() != null && noticeGroup.contains("startor")) {
			receivers.addAll(processInstanceBean.getProcessStartorIdLst());
		}
		if (processInstanceBean.getProcessOwnerIdLst() != null && noticeGroup.contains("owner")) {
			receivers.addAll(processInstanceBean.getProcessOwnerIdLst());
		}
		// noticeMethod and receivers are printed with List.toString, for example [mail] [u1, u2].
		send(sendFlag + " " + noticeMethod + " " + receivers + " ["
				+ processInstanceBean.getBusinessName() + "] urgency="
				+ isProcessUrgency);
	}

	public Collection<Object[]> reSortUser(Collection<Object[]> selectUsers,
			String nodeId, String taskId) {
		// Returns the same collection unchanged, so candidates keep the order the engine produced.
		return selectUsers;
	}

	public Object[] activeSetTime(String flag, String processDefinitionId,
			String nodeId) {
		send("activeSetTime " + flag + " " + processDefinitionId + " " + nodeId);
		return nextDue;
	}
}
