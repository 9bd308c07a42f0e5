/*
 * Covers moving tasks between users. Timed delegations hand open tasks over when they start and
 * back when they end, and tasks can also be delegated by hand. Resetting a task's actors follows
 * active delegations, and a task can be reassigned and returned. A task's handler, approval record
 * and token lock can be edited. The leave process is deployed once per class and its process file
 * ID kept for the delegation rules. Delegation timers are run by runDueJobs in the test thread,
 * and tests cancel still-active delegations at the end so they cannot redirect tasks in other
 * tests.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.ToaInfoDelegation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jbpm.JbpmConfiguration;
import org.jbpm.graph.exe.Token;
import org.jbpm.job.Job;
import org.junit.Before;
import org.junit.Test;

/**
 * 委托、转办、改派与办理记录的更改：任务随委托的开始与结束转出转回，指派他人并返回，更改办理人和办理记录，去除任务锁定
 */
public class DelegationTest extends WorkflowTestBase {

	private static String leave;

	private static Long pfId;

	private String business;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
			// Delegations are tied to a process through its process file ID, so it is looked up
			// once with the deployment.
			pfId = (Long) rows("select t.pfId from TwfBaseProcessfile t where t.pfName = ?", leave).get(0);
		}
		business = unique("委托");
	}

	/**
	 * 张三发起请假并提交，返回李四的审批任务ID
	 */
	private String approval() {
		pis.startProcess(7L, leave, business, "zhangsan", business, null, "送审批", OPINION);
		return taskOf("lisi");
	}

	private String taskOf(String userId) {
		return taskOf(userId, business);
	}

	/**
	 * from把请假流程委托给to，起止时间为距现在的秒数
	 */
	private ToaInfoDelegation delegate(String from, String to, String started, int start, int end) {
		ToaInfoDelegation delegation = new ToaInfoDelegation();
		delegation.setDeUserId(from);
		delegation.setDeDeleId(to);
		delegation.setDeIsStart(started);
		delegation.setDeIsOuttime("0");
		delegation.setDeRest1("0");
		// The 1000L keeps the multiplication in long: 3600 becomes 3,600,000 ms.
		delegation.setDeStartDate(new Date(System.currentTimeMillis() + start * 1000L));
		delegation.setDeEndDate(new Date(System.currentTimeMillis() + end * 1000L));
		// The rule string "pfId,name" limits the delegation to the leave process.
		pds.addDelegationDetail(delegation, new String[] { pfId + "," + leave });
		return delegation;
	}

	/**
	 * 如执行线程一样取到期的委托并执行
	 */
	private void runDueJobs() {
		for (Object job : pis.getAllDueTimer(ctx, "DelegationTest")) {
			pis.executeJob((Job) job, 0, ctx.getBean(JbpmConfiguration.class));
		}
	}

	private List<Object> actions(String piId) {
		List<Object> actions = new ArrayList<Object>();
		for (Object[] log : pis.getProcessLogByProcessInstanceId(piId)) {
			// Column 5 of a log row holds the action text.
			actions.add(log[5]);
		}
		return actions;
	}

	@Test
	public void delegationMovesOpenTasksToTheDelegateWhenItStartsAndBackWhenItEnds() {
		String taskId = approval();
		String piId = String.valueOf(todo("lisi", business).get(0)[3]);
		// wangwu already delegates to zhaoliu, so lisi's delegation to wangwu is expected to pass
		// the task on to zhaoliu.
		ToaInfoDelegation chained = delegate("wangwu", "zhaoliu", "1", -1, 3600);
		ToaInfoDelegation delegation = delegate("lisi", "wangwu", "0", -2, -1);

		// The first run executes the start of lisi's delegation. Both ends of the hand-over record
		// lisi as the original user.
		runDueJobs();
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(taskId, taskOf("zhaoliu"));
		assertEquals("lisi", ts.getDelegationIdAndOriUser(Long.valueOf(taskId), "zhaoliu", "assigned")[1]);
		assertEquals("lisi", ts.getDelegationIdAndOriUser(Long.valueOf(taskId), "lisi", "assign")[1]);

		// The second run executes the end, which is already past. The task returns through wangwu
		// to lisi, and the delegation is then flagged "1".
		runDueJobs();
		assertEquals(taskId, taskOf("lisi"));
		assertTrue(todo("zhaoliu", business).isEmpty());
		assertEquals("1", pds.getDelegationInfoById(String.valueOf(delegation.getDeId())).getDeIsOuttime());
		List<Object> actions = actions(piId);
		assertTrue(actions.contains("系统根据委托规则，将任务收回至[王五]处"));
		assertTrue(actions.contains("系统根据委托规则，将任务收回至[李四]处"));
		// Cancels the delegation that is still active so it cannot affect other tests.
		pds.cancelDelegation(String.valueOf(chained.getDeId()));
	}

	@Test
	public void aTaskIsDelegatedByHandOrGivenNewActorsThroughTheirDelegations() {
		String taskId = approval();
		ts.delegateTaskInstance(taskId, "lisi", "wangwu");
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(taskId, taskOf("wangwu"));
		assertEquals("lisi", ts.getDelegationIdAndOriUser(Long.valueOf(taskId), "wangwu", "assigned")[1]);

		ToaInfoDelegation delegation = delegate("zhaoliu", "wangwu", "1", -1, 3600);
		// zhaoliu's active delegation turns his share of the new actor list into wangwu.
		ts.setTaskInstanceActor(taskId, Arrays.asList("lisi", "zhaoliu"));
		assertEquals(taskId, taskOf("lisi"));
		assertEquals(taskId, taskOf("wangwu"));
		assertTrue(todo("zhaoliu", business).isEmpty());
		pds.cancelDelegation(String.valueOf(delegation.getDeId()));
		// Once the delegation is cancelled, the task moves back to zhaoliu.
		assertEquals(taskId, taskOf("zhaoliu"));
	}

	@Test
	public void delegationsToEachOtherOrToOneselfEndTheChain() {
		// wangwu and lisi delegate to each other, and zhaoliu delegates to himself. The task must
		// settle at wangwu and zhaoliu rather than loop.
		ToaInfoDelegation back = delegate("wangwu", "lisi", "1", -1, 3600);
		ToaInfoDelegation on = delegate("lisi", "wangwu", "1", -1, 3600);
		ToaInfoDelegation self = delegate("zhaoliu", "zhaoliu", "1", -1, 3600);
		pis.startProcess(7L, leave, business, "zhangsan", business, null, "送审批", OPINION);
		String taskId = taskOf("wangwu");
		assertTrue(todo("lisi", business).isEmpty());
		ts.setTaskInstanceActor(taskId, Arrays.asList("zhaoliu"));
		assertEquals(taskId, taskOf("zhaoliu"));
		for (ToaInfoDelegation delegation : Arrays.asList(back, on, self)) {
			pds.cancelDelegation(String.valueOf(delegation.getDeId()));
		}
	}

	@Test
	public void aReassignedTaskComesBackWhenHandled() {
		String taskId = approval();
		uup.setUserInfoByLogin("lisi");
		ts.handleReAssignTask(taskId, "zhaoliu", "1", "lisi");
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(taskId, taskOf("zhaoliu"));

		uup.setUserInfoByLogin("zhaoliu");
		// Returning records the given form 9 and business ID R9 against this business, as the
		// query checks.
		ts.returnReAssignTask(taskId, "1", 9L, "R9", "zhaoliu");
		assertTrue(todo("zhaoliu", business).isEmpty());
		assertEquals(taskId, taskOf("lisi"));
		assertEquals(Arrays.asList("R9"), rows("select t.wrBusinessId from TwfInfoProbusrelation t"
				+ " where t.twfInfoBuspdi.aiBiName = ? and t.wrFormId = 9", business));
	}

	@Test
	public void theHandlerTheRecordAndTheLockOfATaskAreChanged() {
		String taskId = approval();
		uup.setUserInfoByLogin("lisi");
		ts.receiveTask("lisi", taskId, "1");
		assertEquals(0, ts.changeTaskActor(taskId, "zhaoliu", "赵六"));
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(taskId, taskOf("zhaoliu"));

		uup.setUserInfoByLogin("zhaoliu");
		// The opinion is saved first and the task then submitted along the same transition.
		ts.handleProcess(taskId, "送复核", "1", 9L, "A9", OPINION, "zhaoliu");
		ts.forwardProcess(taskId, "送复核", null, null);
		// The record's date is compared as milliseconds, so the Date type the query returns does
		// not affect equality.
		Date date = new Date(System.currentTimeMillis() - 3600000L);
		assertEquals(1, ts.changTaskRecord(taskId, "lisi", "李四", "补记", date));
		Object[] record = (Object[]) rows("select t.aiActorId, t.aiActor, t.aiContent, t.aiDate"
				+ " from TwfInfoApproveinfo t where t.aiTaskId = ?", Long.valueOf(taskId)).get(0);
		assertEquals(Arrays.asList("lisi", "李四", "补记", date.getTime()),
				Arrays.asList(record[0], record[1], record[2], ((Date) record[3]).getTime()));

		String review = taskOf("wangwu");
		Token token = (Token) rows("select t.token from org.jbpm.taskmgmt.exe.TaskInstance t where t.id = ?",
				Long.valueOf(review)).get(0);
		// The review task's token is locked and saved so cancelTaskLock has a lock to clear.
		token.lock("卡住");
		ts.saveObject(token);
		assertEquals(1, ts.cancelTaskLock(review));
		assertNull(rows("select t.lock from org.jbpm.graph.exe.Token t where t.id = ?", token.getId()).get(0));
	}
}
