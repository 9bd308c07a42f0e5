/*
 * Drives two processes through the task service. countersign.xml has a parallel 会签 node and a
 * sequential 顺签 node, and fork.xml has branches 甲 and 乙 that join at 汇合. Both are deployed once
 * per class. Each test starts its own instance as zhangsan under a unique business name, and
 * forward switches the login to the acting user before submitting that user's task. Results are
 * checked through to-do lists, the actors recorded for a node, and whether the instance has ended.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 会签与并发分支：多任务会签、依次会签、不同意取消本轮、撤销会签任务、列出并移动并发分支
 */
public class CountersignTest extends WorkflowTestBase {

	private static String countersign;

	private static String fork;

	private String business;

	@Before
	public void setUp() {
		if (countersign == null) {
			countersign = deploy("countersign.xml");
			fork = deploy("fork.xml");
		}
		business = unique("会签");
	}

	/**
	 * 张三发起并沿给定路径提交申请，返回流程实例ID
	 */
	private String start(String process, String transition) {
		// 7L is the form ID that getFormIdAndBusinessIdByTaskInstanceId later returns as "7".
		return pis.startProcess(7L, process, business, "zhangsan", business, null, transition, OPINION);
	}

	private String taskOf(String userId) {
		// Scoped to the current business, so reassigning business moves later lookups to the new
		// instance.
		return taskOf(userId, business);
	}

	/**
	 * 用户提交自己在该业务上的任务
	 */
	private void forward(String userId, String transition) {
		uup.setUserInfoByLogin(userId);
		ts.forwardProcess(taskOf(userId), transition, null, null);
	}

	@Test
	public void multiTaskRoundGivesEachActorATaskAndARejectionCancelsTheRound() {
		String piId = start(countersign, "送会签");
		assertEquals(Arrays.asList("lisi", "wangwu"),
				ts.getTaskLastActorIdByPiIdAndNodeId(piId, nodeId(countersign, "会签")));
		String other = taskOf("wangwu");
		assertEquals("action,sign.do,," + business + ",7", ts.getProcessNodeSettingInfo(other));
		assertArrayEquals(new Object[] { "7", business }, ts.getFormIdAndBusinessIdByTaskInstanceId(other).get(0));

		// One disagreement cancels wangwu's parallel task and sends the instance back to 申请.
		forward("lisi", "不同意");
		assertTrue(todo("wangwu", business).isEmpty());
		assertEquals("申请", todo("zhangsan", business).get(0)[2]);
	}

	@Test
	public void movingTheTokenOfARoundCancelsAllItsTasks() {
		start(countersign, "送会签");
		// The round's tasks share one token, so moving the token found through lisi's task also
		// cancels wangwu's task.
		ts.moveTokenToNodeAndEnd(String.valueOf(rows("select t.token.id from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.id = ?", Long.valueOf(taskOf("lisi"))).get(0)), nodeId(countersign, "结束"));
		assertTrue(todo("lisi", business).isEmpty());
		assertTrue(todo("wangwu", business).isEmpty());
		assertTrue(ended(business));
	}

	@Test
	public void sequentialRoundHandsTheTaskFromActorToActor() {
		String piId = start(countersign, "送顺签");
		// A sequential round hands out one task at a time, although all three actors are recorded
		// from the start.
		assertTrue(todo("wangwu", business).isEmpty());
		assertEquals(Arrays.asList("lisi", "wangwu", "zhaoliu"),
				ts.getTaskLastActorIdByPiIdAndNodeId(piId, nodeId(countersign, "顺签")));
		forward("lisi", "同意");
		forward("wangwu", "同意");
		assertEquals("顺签", todo("zhaoliu", business).get(0)[2]);
		forward("zhaoliu", "同意");
		assertTrue(ended(business));
	}

	@Test
	public void cancellingATaskOfTheRoundPassesItToTheNextActor() {
		String piId = start(countersign, "送顺签");
		forward("lisi", "同意");
		// Cancelling the pending task skips wangwu and drops him from the node's actor list.
		ts.cancelTaskByTaskInstanceId(taskOf("wangwu"));
		assertTrue(todo("wangwu", business).isEmpty());
		assertEquals("顺签", todo("zhaoliu", business).get(0)[2]);
		assertEquals(Arrays.asList("lisi", "zhaoliu"),
				ts.getTaskLastActorIdByPiIdAndNodeId(piId, nodeId(countersign, "顺签")));

		// 撤销本轮唯一的任务
		business = unique("会签");
		start(countersign, "送顺签");
		ts.cancelTaskByTaskInstanceId(taskOf("lisi"));
		assertEquals("顺签", todo("wangwu", business).get(0)[2]);
	}

	@Test
	public void concurrentBranchesAreListedAndMovedOn() {
		String piId = start(fork, "送出");
		// Row holding zhangsan's submitted task ID and its token; sent[1] is later moved to end
		// the whole instance.
		Object[] sent = (Object[]) rows("select t.id, t.token.id from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.processInstance.id = ? and t.name = ?", Long.valueOf(piId), "申请").get(0);
		List<Object[]> branches = ts.getCancelConcurrencyTaskByTiId(String.valueOf(sent[0]));
		// Branch order is not fixed, so the 甲 row is picked by its name. Column 0 is the branch
		// token, column 2 its task ID.
		Object[] first = branches.get("甲".equals(branches.get(0)[1]) ? 0 : 1);
		assertEquals(Arrays.asList("甲", taskOf("lisi"), "甲", "1"), Arrays.asList(first[1], String.valueOf(first[2]),
				first[4], first[5]));
		assertEquals(2, branches.size());
		// Moving 甲 to the join leaves 乙 still waiting with wangwu.
		ts.moveTokenToNodeAndEnd(String.valueOf(first[0]), nodeId(fork, "汇合"));
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals("乙", todo("wangwu", business).get(0)[2]);

		ts.moveTokenToNodeAndEnd(String.valueOf(sent[1]), nodeId(fork, "结束"));
		assertTrue(todo("wangwu", business).isEmpty());
		assertTrue(ended(business));
	}

	@Test
	public void theSenderFetchesBackTheBranchTasks() {
		String piId = start(fork, "送出");
		String sent = String.valueOf(rows("select t.id from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.processInstance.id = ? and t.name = ?", Long.valueOf(piId), "申请").get(0));
		assertEquals("1|0|0|0", ts.checkTaskCanReturn(taskOf("lisi")));
		// Fetching back cancels both branch tasks and returns the original task to zhangsan.
		assertEquals("2", ts.fetchTask(sent));
		assertTrue(todo("lisi", business).isEmpty());
		assertTrue(todo("wangwu", business).isEmpty());
		assertEquals(sent, taskOf("zhangsan"));
	}
}
