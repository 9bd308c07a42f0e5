package com.alsabex.workflow.workflowTimer;

import com.strongmvc.service.ServiceLocator;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jbpm.JbpmConfiguration;
import org.jbpm.JbpmContext;
import org.jbpm.job.Job;
import org.jbpm.job.executor.LockMonitorThread;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 锁监控线程：释放锁定超时的job；jbpm在Spring事务的session中工作，所以在事务内执行。
 * jbpm 3.2.3的映射中没有基类所用的命名查询，超时的job在这里直接查询
 */
public class MyLockMonitorThread extends LockMonitorThread {

	private JbpmConfiguration jbpmConfiguration;

	private int maxLockTime;

	private int lockBufferTime;

	public MyLockMonitorThread(JbpmConfiguration jbpmConfiguration,
			int lockMonitorInterval, int maxLockTime, int lockBufferTime) {
		super(jbpmConfiguration, lockMonitorInterval, maxLockTime, lockBufferTime);
		this.jbpmConfiguration = jbpmConfiguration;
		this.maxLockTime = maxLockTime;
		this.lockBufferTime = lockBufferTime;
	}

	protected void unlockOverdueJobs() {
		new TransactionTemplate((PlatformTransactionManager) ServiceLocator
				.getService("transactionManager"))
				.execute(new TransactionCallback() {
					public Object doInTransaction(TransactionStatus status) {
						JbpmContext jbpmContext = jbpmConfiguration.createJbpmContext();
						try {
							Date threshold = new Date(System.currentTimeMillis() - maxLockTime - lockBufferTime);
							List jobs = jbpmContext.getSession().createQuery(
									"select job from org.jbpm.job.Job as job where job.lockTime < ?")
									.setTimestamp(0, threshold).list();
							for (Iterator iter = jobs.iterator(); iter.hasNext();) {
								Job job = (Job) iter.next();
								job.setLockOwner(null);
								job.setLockTime(null);
								jbpmContext.getJobSession().saveJob(job);
							}
						} finally {
							jbpmContext.close();
						}
						return null;
					}
				});
	}
}
