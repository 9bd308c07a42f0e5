package com.alsabex.workflow.workflowTimer;

import com.strongmvc.service.ServiceLocator;

import org.jbpm.JbpmConfiguration;
import org.jbpm.job.executor.LockMonitorThread;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 锁监控线程：释放锁定超时的job；jbpm在Spring事务的session中工作，所以在事务内执行
 */
public class MyLockMonitorThread extends LockMonitorThread {

	public MyLockMonitorThread(JbpmConfiguration jbpmConfiguration,
			int lockMonitorInterval, int maxLockTime, int lockBufferTime) {
		super(jbpmConfiguration, lockMonitorInterval, maxLockTime, lockBufferTime);
	}

	protected void unlockOverdueJobs() {
		new TransactionTemplate((PlatformTransactionManager) ServiceLocator
				.getService("transactionManager"))
				.execute(new TransactionCallback() {
					public Object doInTransaction(TransactionStatus status) {
						MyLockMonitorThread.super.unlockOverdueJobs();
						return null;
					}
				});
	}
}
