/*
 * Subclass of jBPM's LockMonitorThread that only forwards its four constructor arguments and adds
 * no behaviour of its own.
 */
package com.alsabex.workflow.workflowTimer;

import org.jbpm.JbpmConfiguration;
import org.jbpm.job.executor.LockMonitorThread;

/**
 * 锁监控线程：MyJobExecutor.startWithctx 建立它，但不启动
 */
public class MyLockMonitorThread extends LockMonitorThread {

	public MyLockMonitorThread(JbpmConfiguration jbpmConfiguration,
			int lockMonitorInterval, int maxLockTime, int lockBufferTime) {
		super(jbpmConfiguration, lockMonitorInterval, maxLockTime, lockBufferTime);
	}
}
