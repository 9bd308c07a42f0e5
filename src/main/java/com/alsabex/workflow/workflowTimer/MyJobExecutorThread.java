/*
 * jBPM executor thread that acquires due jobs and runs them through the process instance service
 * instead of through the base class. It sizes its sleep from both the earliest jBPM job and the
 * service's delegation time. The idle interval is static and shared by all threads: the first
 * thread constructed sets it, and setActiveIdleInterval can replace it at any time.
 */
package com.alsabex.workflow.workflowTimer;

import com.alsabex.workflow.workflowInterface.IProcessInstanceService;

import java.util.Collection;
import java.util.Date;

import org.jbpm.JbpmConfiguration;
import org.jbpm.job.Job;
import org.jbpm.job.executor.JobExecutor;
import org.jbpm.job.executor.JobExecutorThread;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * job执行线程：通过流程实例服务取到期的jbpm定时任务和到期的委托，逐个执行，
 * 没有到期任务时等待到下一个到期时间（最长为空闲时间）
 */
public class MyJobExecutorThread extends JobExecutorThread {

	// 所有执行线程共用的空闲时间（毫秒）
	private static volatile long activeIdleInterval;

	private JbpmConfiguration jbpmConfiguration;

	/**
	 * Kept from the constructor because executeJob passes it to the service with each job.
	 */
	private long maxLockTime;

	private ApplicationContext ctx;

	private IProcessInstanceService processInstanceService;

	public MyJobExecutorThread(String name, JobExecutor jobExecutor,
			JbpmConfiguration jbpmConfiguration, int idleInterval,
			int maxIdleInterval, long maxLockTime, int historyMaxSize,
			ApplicationContext ctx) {
		super(name, jobExecutor, jbpmConfiguration, idleInterval,
				maxIdleInterval, maxLockTime, historyMaxSize);
		this.jbpmConfiguration = jbpmConfiguration;
		this.maxLockTime = maxLockTime;
		this.ctx = ctx;
		// The service is taken from the Spring context once, at construction, so the bean must
		// already exist when the thread is created.
		this.processInstanceService = (IProcessInstanceService) ctx
				.getBean("processInstanceService");
		// Only the first thread sets the shared interval, or a thread built after a non-positive
		// value was set. Later constructors keep the current value even if their own idleInterval
		// differs.
		if (activeIdleInterval <= 0) {
			activeIdleInterval = idleInterval;
		}
	}

	/**
	 * 设置执行线程的空闲时间，下次等待时生效
	 */
	public static void setActiveIdleInterval(long idleInterval) {
		activeIdleInterval = idleInterval;
	}

	protected Collection acquireJobs() {
		return processInstanceService.getAllDueTimer(ctx, getName());
	}

	protected void executeJob(Job job) {
		processInstanceService.executeJob(job, maxLockTime, jbpmConfiguration);
	}

	/**
	 * 最早到期的jbpm任务与最早的委托开始/截止时间
	 */
	protected Date getNextDueDate() {
		// The base-class lookup runs inside a Spring transaction from the context's single
		// PlatformTransactionManager bean. Looking it up by type fails if there is no such bean or
		// more than one.
		Date jobDate = (Date) new TransactionTemplate(
				ctx.getBean(PlatformTransactionManager.class))
				.execute(new TransactionCallback() {
					public Object doInTransaction(TransactionStatus status) {
						return MyJobExecutorThread.super.getNextDueDate();
					}
				});
		Date delegationDate = processInstanceService.getLastestJobTime();
		// Returns the earlier of the two dates, where null means none. Example: a job at 10:05 and
		// a delegation at 10:02 give 10:02. A null job date returns the delegation date, which may
		// itself be null.
		if (jobDate == null || (delegationDate != null && delegationDate.before(jobDate))) {
			return delegationDate;
		}
		return jobDate;
	}

	/**
	 * 等待空闲时间，下一个到期时间更早时只等到那时；已过去的时间不算
	 */
	protected long getWaitPeriod() {
		// Read once, so a concurrent setActiveIdleInterval takes effect on the next call, not this
		// one.
		long waitPeriod = activeIdleInterval;
		Date nextDueDate = getNextDueDate();
		if (nextDueDate != null) {
			// Example: with an idle interval of 5000 ms and the next due date 1200 ms away, the
			// thread waits 1200 ms. A due date that has already passed gives a negative value, so
			// the full interval is kept.
			long untilDue = nextDueDate.getTime() - System.currentTimeMillis();
			if (untilDue > 0 && untilDue < waitPeriod) {
				waitPeriod = untilDue;
			}
		}
		return waitPeriod;
	}
}
