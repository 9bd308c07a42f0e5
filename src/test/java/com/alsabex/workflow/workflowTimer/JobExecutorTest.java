/*
 * Runs the job executor of the jBPM configuration against a task timer due in one second and a
 * delegation from zhangsan to lisi that starts after one second and ends after two. The test polls
 * until both have been handled, then stops the executor and checks that its threads end. It also
 * checks that the timer took its next due time from app.nextDue and that the process log shows the
 * task delegated and taken back.
 */
package com.alsabex.workflow.workflowTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.ToaInfoDelegation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jbpm.JbpmConfiguration;
import org.jbpm.job.Timer;
import org.junit.Before;
import org.junit.Test;

/**
 * job执行器：运行中的执行线程执行到期的定时器和委托的开始、结束，停止后线程结束
 */
public class JobExecutorTest extends WorkflowTestBase {

	private static String process;

	private String business;

	private String piId;

	private String taskId;

	@Before
	public void setUp() {
		if (process == null) {
			process = deploy("timer.xml");
		}
		business = unique("执行");
		pis.startProcessToFistNode(7L, process, business, "zhangsan", business, null, null, OPINION);
		Object[] row = todo("zhangsan", business).get(0);
		taskId = String.valueOf(row[0]);
		piId = String.valueOf(row[3]);
	}

	private Timer timer(String name) {
		return (Timer) rows("from org.jbpm.job.Timer t where t.name = ? and t.processInstance.id = ?", name,
				Long.valueOf(piId)).get(0);
	}

	private List<Object> actions() {
		List<Object> actions = new ArrayList<Object>();
		for (Object[] log : pis.getProcessLogByProcessInstanceId(piId)) {
			actions.add(log[5]);
		}
		return actions;
	}

	@Test
	public void theRunningExecutorActsOnDueTimersAndDelegationsUntilStopped() throws Exception {
		long now = System.currentTimeMillis();
		ts.reSetTaskTimer(taskId, new Object[] { new Date(now + 1000L), "1 hour" });
		Date next = new Date(now + 86400000L);
		app.nextDue = new Object[] { next, "1 day" };
		ToaInfoDelegation delegation = new ToaInfoDelegation();
		delegation.setDeUserId("zhangsan");
		delegation.setDeDeleId("lisi");
		delegation.setDeIsStart("0");
		delegation.setDeIsOuttime("0");
		delegation.setDeRest1("0");
		delegation.setDeStartDate(new Date(now + 1000L));
		delegation.setDeEndDate(new Date(now + 2000L));
		Object pfId = rows("select t.pfId from TwfBaseProcessfile t where t.pfName = ?", process).get(0);
		// The process is named as "pfId,name" of its process file.
		pds.addDelegationDetail(delegation, new String[] { pfId + "," + process });

		MyJobExecutor executor = (MyJobExecutor) ctx.getBean(JbpmConfiguration.class).getJobExecutor();
		// A short idle interval makes the threads look for due jobs every 100 ms.
		MyJobExecutorThread.setActiveIdleInterval(100);
		executor.startWithctx(ctx);
		List threads;
		try {
			String deId = String.valueOf(delegation.getDeId());
			// Polls up to 100 times at 100 ms, about ten seconds, until the timer holds the new
			// due date and the delegation is marked out of time.
			for (int i = 0; i < 100 && (timer("com.alsabex.timer").getDueDate().getTime() != next.getTime()
					|| !"1".equals(pds.getDelegationInfoById(deId).getDeIsOuttime())); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Stopping in finally ends the threads even when the wait fails, and returns them so
			// they can be joined.
			threads = executor.stop();
			app.nextDue = null;
			pds.setJobExecutorTime(executor.getIdleInterval());
		}
		for (Object thread : threads) {
			((Thread) thread).join(5000);
			assertFalse(((Thread) thread).isAlive());
		}
		assertEquals(next, timer("com.alsabex.timer").getDueDate());
		assertTrue(actions().contains("系统根据委托规则，自动将任务委托至[李四]处理"));
		assertTrue(actions().contains("系统根据委托规则，将任务收回至[张三]处"));
		assertEquals(taskId, String.valueOf(todo("zhangsan", business).get(0)[0]));
		assertTrue(todo("lisi", business).isEmpty());
	}
}
