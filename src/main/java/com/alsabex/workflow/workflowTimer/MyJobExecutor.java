/*
 * Runs a group of job executor threads that each receive a Spring ApplicationContext. The parent's
 * no-argument start is left empty, so startWithctx(ctx) is the way to start the group. Thread
 * names are built from the group name, the local host address and a 1-based index equal to the map
 * size at creation. Stopping removes threads from the highest index down, which keeps names and
 * indexes aligned. Monitored job ids are kept per thread name in a synchronized map. Configuration
 * values sit in package-level fields, and jbpmConfiguration is the only one with a setter here.
 */
package com.alsabex.workflow.workflowTimer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jbpm.JbpmConfiguration;
import org.jbpm.job.executor.JobExecutor;
import org.jbpm.job.executor.JobExecutorThread;
import org.jbpm.job.executor.LockMonitorThread;
import org.springframework.context.ApplicationContext;

public class MyJobExecutor extends JobExecutor {

	private static final long serialVersionUID = 1L;
	JbpmConfiguration jbpmConfiguration;
	  String name;
	  int nbrOfThreads;
	  int idleInterval;
	  int maxIdleInterval;
	  int historyMaxSize;
	  int maxLockTime;
	  int lockMonitorInterval;
	  int lockBufferTime;
	  /**
	   * Maps each thread name to its thread; the map's size gives both the next and the last
	   * thread name.
	   */
	  Map threads = new HashMap();
	  LockMonitorThread lockMonitorThread;
	  /**
	   * A synchronized map, since entries are added and removed per thread name and
	   * getMonitoredJobIds reads it as a whole.
	   */
	  Map monitoredJobIds = Collections.synchronizedMap(new HashMap());
	  boolean isStarted = false;
	  
	/**
	 * Constructs a job executor.
	 */
	public MyJobExecutor() {
	  
	}

	// threads are only started through startWithctx
	@Override
	public synchronized void start() {
	}
	
	public synchronized void startWithctx(ApplicationContext ctx) {
		
		// A second call adds no threads, because isStarted keeps the group from doubling.
		if (!isStarted) {
			
			log.debug("starting thread group '"+name+"'...");
			for (int i=0; i<nbrOfThreads; i++) {
				startThread(ctx);
			}
			isStarted = true;
			
		} else {
			log.debug("ignoring start: thread group '"+name+"' is already started'");
		}
		
		// This line sits after the started check, so it runs on every call and replaces the stored
		// lock monitor each time.
		lockMonitorThread = new MyLockMonitorThread(jbpmConfiguration, lockMonitorInterval, maxLockTime, lockBufferTime);
	}

	@Override
	public synchronized List stop() {
		
	  List stoppedThreads = new ArrayList(this.threads.size());
	  
	  if (isStarted) {
		 
		log.debug("stopping thread group '"+name+"'...");
		
		// Stops exactly nbrOfThreads threads, each time the one with the highest index: with 3
		// threads, the names ending :3, :2 and :1 are removed in turn.
		for (int i=0; i<nbrOfThreads; i++) {
		  stoppedThreads.add(stopThread());
		}
		
		isStarted = false;
				
	  } else {
		log.debug("ignoring stop: thread group '"+name+"' not started");
	  }
	  
	  return stoppedThreads;
	}
	  
	@Override
	public void stopAndJoin() throws InterruptedException {
	    // Joins each stopped thread, so the call returns only after all of them have ended.
	    for (Iterator iter = stop().iterator(); iter.hasNext();) {
	      Thread thread = (Thread) iter.next();
	      thread.join();
	    }
	}

	protected synchronized void startThread(ApplicationContext ctx) {
		
	  // With two threads already in the map, the new thread is named name:host:3.
	  String threadName = getNextThreadName();
	  Thread thread = new MyJobExecutorThread(threadName, this, jbpmConfiguration, idleInterval, maxIdleInterval,
	                                        maxLockTime, historyMaxSize,ctx);
	  this.threads.put(threadName, thread);
	  log.debug("starting new job executor thread '"+threadName+"'");
	  thread.start();
	}
	/**
	 * Does nothing: threads need a context and are created only by the overload above.
	 */
	@Override
	protected synchronized void startThread(){
		
	}

	@Override
	protected String getNextThreadName() {
	  return getThreadName(this.threads.size()+1);
	}

	@Override
	protected String getLastThreadName() {
	  return getThreadName(this.threads.size());
	}
	  
	private String getThreadName(int index) {
	  return name+":"+getHostName()+":"+index;
	}

	private String getHostName() {
	  try {
	    // Any lookup failure falls back to "unknown", so building a thread name never throws.
	    return InetAddress.getLocalHost().getHostAddress();
	  } catch (Exception e) {
	    return "unknown";
	  }
	}
	  
	@Override
	protected synchronized Thread stopThread() {
	  String threadName = getLastThreadName();
	  // A thread must be stored under the last name: if the map is empty, remove returns null and
	  // setActive throws. The interrupt wakes the thread from any sleep or wait.
	  JobExecutorThread thread = (JobExecutorThread) this.threads.remove(threadName);
	  log.debug("removing job executor thread '"+threadName+"'");
	  thread.setActive(false);
	  thread.interrupt();
	  return thread;
	}
	  
	@Override
	public Set getMonitoredJobIds() {
	  // Returns a new set of the job ids, so equal ids collapse and changing the result does not
	  // touch the map.
	  return new HashSet(this.monitoredJobIds.values());
	}

	@Override
	public void addMonitoredJobId(String threadName, long jobId) {
	  // One entry per thread: a later id for the same thread replaces the earlier one.
	  this.monitoredJobIds.put(threadName, new Long(jobId));
	}

	@Override
	public void removeMonitoredJobId(String threadName) {
	  this.monitoredJobIds.remove(threadName);
	}

	  // getters and setters //////////////////////////////////////////////////////
	  
	@Override
	public int getHistoryMaxSize() {
	  return historyMaxSize;
	}

	@Override
	public int getIdleInterval() {
	  return idleInterval;
	}
	  
	@Override
	public boolean isStarted() {
	  return isStarted;
	}
	  
	@Override
	public JbpmConfiguration getJbpmConfiguration() {
	  return jbpmConfiguration;
	}
	  
	@Override
	public int getMaxIdleInterval() {
	  return maxIdleInterval;
	}
	  
	@Override
	public String getName() {
	  return name;
	}
	  
	@Override
	public int getSize() {
	  // Reports the configured thread count, not the number of threads currently in the map.
	  return nbrOfThreads;
	}
	  
	@Override
	public Map getThreads() {
	  return threads;
	}
	  
	@Override
	public int getMaxLockTime() {
	  return maxLockTime;
	}
	  
	@Override
	public int getLockBufferTime() {
	  return lockBufferTime;
	}
	  
	@Override
	public int getLockMonitorInterval() {
	  return lockMonitorInterval;
	}

	@Override
	public int getNbrOfThreads() {
	  return nbrOfThreads;
	}
	  
	// logger ////////////////////////////////////////////////////////////////////
	  
	private static Log log = LogFactory.getLog(JobExecutor.class);

	public void setJbpmConfiguration(JbpmConfiguration jbpmConfiguration) {
		this.jbpmConfiguration = jbpmConfiguration;
	}

}
