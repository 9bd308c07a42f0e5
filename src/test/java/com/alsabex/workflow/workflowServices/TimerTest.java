/*
 * Covers urging by person, by timer and by the system, and the task and process timers of
 * timer.xml. The definition is deployed once, but each setUp starts a new instance to its first
 * node under a fresh business name, so piId and taskId belong to one test. Notifications are
 * checked as text in app.sent. app.nextDue is the answer a due timer gets when it asks the host
 * for its next due time, and it is cleared in finally so it does not reach later tests.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.jbpm.JbpmConfiguration;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.job.Job;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 催办与定时器：按人和按定时器催办任务和流程，设置和重设任务、流程定时器，定时器向宿主要下次到期时间
 */
public class TimerTest extends WorkflowTestBase {

	/**
	 * Job names under which the task and process timers of an instance are stored.
	 */
	private static final String TASK_TIMER = "com.alsabex.timer";

	private static final String PROCESS_TIMER = "com.alsabex.processCreateTimer";

	private static String timer;

	private String business;

	private String piId;

	private String taskId;

	@Before
	public void setUp() {
		if (timer == null) {
			timer = deploy("timer.xml");
		}
		business = unique("定时");
		pis.startProcessToFistNode(7L, timer, business, "zhangsan", business, null, null, OPINION);
		Object[] row = todo("zhangsan", business).get(0);
		taskId = String.valueOf(row[0]);
		piId = String.valueOf(row[3]);
	}

	/**
	 * 本流程实例的定时器：到期时间、重复间隔
	 */
	private Object[] timer(String name) {
		// get(0) throws if the instance has no timer of that name.
		return (Object[]) rows("select t.dueDate, t.repeat from org.jbpm.job.Timer t"
				+ " where t.name = ? and t.processInstance.id = ?", name, Long.valueOf(piId)).get(0);
	}

	/**
	 * Task and process timer settings land in the same string variable, so the process setting
	 * below overwrites the task setting.
	 */
	private Object timerSet() {
		return rows("select v.value from org.jbpm.context.exe.variableinstance.StringInstance v"
				+ " where v.name = ? and v.processInstance.id = ?", "com.alsabex.taskTimerSet", Long.valueOf(piId))
				.get(0);
	}

	/**
	 * 如执行线程一样取到期的job并执行
	 */
	private void runDueJobs() {
		// Runs each due job in the test thread, as an executor thread would, so no executor has to
		// be started.
		for (Object job : pis.getAllDueTimer(ctx, "TimerTest")) {
			pis.executeJob((Job) job, 0, ctx.getBean(JbpmConfiguration.class));
		}
	}

	private ProcessInstanceBean bean() {
		ProcessInstanceBean bean = new ProcessInstanceBean();
		bean.setBusinessName(business);
		return bean;
	}

	@Test
	public void urgingATaskOrAProcessNotifiesItsPeople() {
		ts.urgencyTaskInstanceByPerson(taskId, null, Arrays.asList("mail"), "请尽快办理");
		assertTrue(app.sent.contains("person [mail] [zhangsan] [" + business + "] urgency=1"));
		pis.urgencyProcessByPerson(piId, null, Arrays.asList("notice"), "请尽快办理");
		assertTrue(app.sent.contains("person [notice] [zhangsan] [" + business + "] urgency=1"));

		// 定时器在执行job的事务中催办
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
			TaskInstance ti = (TaskInstance) rows("from org.jbpm.taskmgmt.exe.TaskInstance t where t.id = ?",
					Long.valueOf(taskId)).get(0);
			ts.urgencyTaskInstanceByTimer("timer", bean(), ti, Arrays.asList("handler", "startor"),
					Arrays.asList("mail"), new DueTimerBean());
			pis.urgencyProcessByTimer("timer", bean(), (ProcessInstance) rows(
					"from org.jbpm.graph.exe.ProcessInstance p where p.id = ?", Long.valueOf(piId)).get(0),
					Arrays.asList("handler"), Arrays.asList("rtx"), new DueTimerBean());
			return null;
		});
		// handler and startor both resolve to zhangsan, so the timer sends to him twice.
		assertTrue(app.sent.contains("timer [mail] [zhangsan, zhangsan] [" + business + "] urgency=1"));
		assertTrue(app.sent.contains("timer [rtx] [zhangsan] [" + business + "] urgency=1"));

		ProcessInstanceBean bean = bean();
		bean.setProcessStartorIdLst(Collections.singletonList("wangwu"));
		// The startor list comes from the bean, so wangwu is notified instead of the real starter,
		// and "0" appears as urgency=0.
		pis.urgencyUsers("system", bean, Arrays.asList("startor"), Arrays.asList("notice"), "0", null);
		assertTrue(app.sent.contains("system [notice] [wangwu] [" + business + "] urgency=0"));
	}

	@Test
	public void timersAreSetAndResetAndAskTheHostWhenDue() {
		Object[] task = (Object[]) rows("select t.processInstance.processDefinition.id, t.task.taskNode.id"
				+ " from org.jbpm.taskmgmt.exe.TaskInstance t where t.id = ?", Long.valueOf(taskId)).get(0);
		String pdId = String.valueOf(task[0]);
		String nodeId = String.valueOf(task[1]);
		ts.setActiveTaskTimerSet("2 days", "1 day", piId, nodeId);
		assertEquals("2 days,1 day", timerSet());
		pis.setActiveProcessTimerSet("3 days", "0 day", piId);
		assertEquals("3 days,0 day", timerSet());

		// Two hours ahead; a repeat of "0 day" is stored as null, while "2 hours" is kept.
		Date due = new Date(System.currentTimeMillis() + 7200000L);
		assertTrue(ts.reSetTaskTimer(taskId, new Object[] { due, "0 day" }));
		assertEquals(Arrays.asList(due.getTime(), null), Arrays.asList(((Date) timer(TASK_TIMER)[0]).getTime(),
				timer(TASK_TIMER)[1]));
		assertTrue(pis.reSetProcessTimer(piId, new Object[] { due, "2 hours" }));
		assertEquals(Arrays.asList(due.getTime(), "2 hours"), Arrays.asList(((Date) timer(PROCESS_TIMER)[0])
				.getTime(), timer(PROCESS_TIMER)[1]));

		// 到期的定时器向宿主要下次到期时间
		Date next = new Date(System.currentTimeMillis() + 86400000L);
		app.nextDue = new Object[] { next, "1 day" };
		try {
			// One second in the past makes the job due at once; after it runs, date and repeat
			// come from app.nextDue, not from the "1 hour" just set.
			Date past = new Date(System.currentTimeMillis() - 1000L);
			ts.reSetTaskTimer(taskId, new Object[] { past, "1 hour" });
			runDueJobs();
			assertEquals(Arrays.asList(next.getTime(), "1 day"), Arrays.asList(((Date) timer(TASK_TIMER)[0])
					.getTime(), timer(TASK_TIMER)[1]));
			pis.reSetProcessTimer(piId, new Object[] { past, "1 hour" });
			runDueJobs();
			assertEquals(next.getTime(), ((Date) timer(PROCESS_TIMER)[0]).getTime());
		} finally {
			app.nextDue = null;
		}
		// The host was asked with the node id for the task timer and with null for the process
		// timer.
		assertTrue(app.sent.contains("activeSetTime node " + pdId + " " + nodeId));
		assertTrue(app.sent.contains("activeSetTime process " + pdId + " null"));
	}
}
