/*
 * Tests suspending, resuming, ending and deleting instances of the leave process, which is
 * deployed once and kept in a static field. Each test gets a fresh business title from setUp and
 * starts an instance that zhangsan submits to lisi's approval. Results are read back through the
 * monitor status text, lisi's cancelled tasks and the process log, whose column 5 holds the action
 * text.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jbpm.JbpmContext;
import org.junit.Before;
import org.junit.Test;

/**
 * 流程实例管理：挂起、恢复、结束、删除
 */
public class ProcessInstanceManageTest extends WorkflowTestBase {

	/**
	 * Static so the deployment happens only once for the whole class.
	 */
	private static String leave;

	private String business;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
		}
		business = unique("管理");
	}

	/**
	 * 张三发起请假并提交到李四审批，返回流程实例ID
	 */
	private String start() {
		return pis.startProcess(7L, leave, business, "zhangsan", business, null, "送审批", OPINION);
	}

	private String status(String piId) {
		// The status is display text; these tests see 执行, 暂停 and 结束.
		return pis.getMonitorProcessData(Long.valueOf(piId)).getStatus();
	}

	private List<Object> actions(String piId) {
		List<Object> actions = new ArrayList<Object>();
		for (Object[] log : pis.getProcessLogByProcessInstanceId(piId)) {
			actions.add(log[5]);
		}
		return actions;
	}

	private Object[] cancelled(String userId) {
		// First row of the user's cancelled tasks: column 2 is the business title and column 3 the
		// cancel reason.
		return (Object[]) ts.getCancelTasks(new Page(10), userId).getResult().get(0);
	}

	@Test
	public void changeProcessInstanceStatusSuspendsResumesAndEnds() {
		String piId = start();
		// Code 1 suspends, 2 resumes and 3 ends; 4 returns false and leaves the status unchanged.
		assertTrue(pis.changeProcessInstanceStatus(piId, "1"));
		assertEquals("暂停", status(piId));
		assertTrue(pis.changeProcessInstanceStatus(piId, "2"));
		assertEquals("执行", status(piId));
		assertFalse(pis.changeProcessInstanceStatus(piId, "4"));
		assertEquals("执行", status(piId));

		assertTrue(pis.changeProcessInstanceStatus(piId, "3"));
		assertEquals("结束", status(piId));
		assertTrue(todo("lisi", business).isEmpty());
		// Ending cancels lisi's open task with a reason stating that zhangsan ended the process.
		assertEquals(Arrays.asList(business, "流程被张三强制结束，该任务被取消。"),
				Arrays.asList(cancelled("lisi")[2], cancelled("lisi")[3]));
		// Log entries 2 to 4 are the three status changes; entries 0 and 1 precede them.
		assertEquals(Arrays.asList("流程[" + business + "]由[张三]挂起", "流程[" + business + "]由[张三]恢复",
				"流程[" + business + "]由[张三]结束"), actions(piId).subList(2, 5));
	}

	@Test
	public void endingASuspendedInstanceCancelsItsTasks() {
		// Ending also works from the suspended state and still cancels lisi's task.
		String piId = start();
		pis.changeProcessInstanceStatus(piId, "1");
		assertTrue(pis.changeProcessInstanceStatus(piId, "3"));
		assertEquals("结束", status(piId));
		assertEquals(business, cancelled("lisi")[2]);
	}

	@Test
	public void loopEndProcessCancelsTheOpenTasksWithTheReasonOnce() {
		String piId = start();
		// Running loopEndProcess twice, each time in its own context, must still leave one cancel
		// reason and one end entry in the log.
		for (int i = 0; i < 2; i++) {
			JbpmContext context = pis.getJbpmContext();
			try {
				pis.loopEndProcess(context, piId, "请假取消。");
			} finally {
				// The context is closed in finally, so it is released even when the call fails.
				context.close();
			}
		}
		assertEquals("结束", status(piId));
		assertEquals(Arrays.asList(business, "请假取消。"), Arrays.asList(cancelled("lisi")[2], cancelled("lisi")[3]));
		assertEquals(Arrays.asList("流程[" + business + "]由[张三]结束"), actions(piId).subList(2, actions(piId).size()));
	}

	@Test
	public void deleteRemovesTheInstancesAndTheirRecords() {
		List<String> piIds = new ArrayList<String>();
		// business changes before each start, so every instance gets its own title.
		for (int i = 0; i < 3; i++) {
			business = unique("管理");
			piIds.add(start());
		}
		// kept is started after the loop and so reuses the third instance's title; it must survive
		// the deletions.
		String kept = start();
		// Two instances go through the comma-separated delete, and the third through
		// loopDeleteProcessInstance with a context owned by the test.
		pis.delProcessInstances(piIds.get(0) + "," + piIds.get(1));
		JbpmContext context = pis.getJbpmContext();
		try {
			pis.loopDeleteProcessInstance(context, piIds.get(2));
		} finally {
			context.close();
		}
		for (String piId : piIds) {
			// Monitor data, the instance and its approval records are gone, but the log stays and
			// ends its entry at index 2 with a delete note.
			assertNull(pis.getMonitorProcessData(Long.valueOf(piId)));
			assertNull(pis.getProcessInstanceByPiId(piId));
			assertTrue(pis.getApproveInfosByPIId(piId).isEmpty());
			assertTrue(actions(piId).get(2).toString().endsWith("由[张三]删除"));
		}
		assertEquals("执行", status(kept));
		// The kept instance is still running and has its single approval record.
		assertEquals(1, pis.getApproveInfosByPIId(kept).size());
	}
}
