/*
 * Defines a jBPM job that keeps its state in its own fields. Every persistence accessor of Job is
 * overridden to read or write these fields, and three extra string flags carry a start type, a
 * continue marker and an end marker. Running the job only prints a line with the current time and
 * returns false. The Token constructor hands the token to the parent and also stores the token and
 * its process instance locally, so getToken and getProcessInstance return them at once.
 */
package com.alsabex.workflow.workflowTimer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jbpm.JbpmContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.job.Job;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.context.ApplicationContext;

public class MyJob extends Job {

	private static final long serialVersionUID = 1L;
   /**
    * SimpleDateFormat is not thread-safe, so toStringLongFormat clones this shared instance before
    * each use.
    */
   private static final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss,SSS");
	 
  long id;
  String startType;  //开始类型
  String isDoing;  //是否继续做
  String isEnd;    //是否结束
  int version;
  Date dueDate;
  ProcessInstance processInstance;
  Token token;
  TaskInstance taskInstance;
  boolean isSuspended;
  boolean isExclusive;
  String lockOwner;
  Date lockTime;
  String exception;
  /**
   * A new job starts with one retry.
   */
  int retries = 1;
  String configuration;
  /**
   * Set only by the ApplicationContext constructor; it is null for objects built by the other two
   * constructors.
   */
  ApplicationContext ctx=null;
  
  public MyJob(){}
  public MyJob(ApplicationContext ctx){
	  this.ctx = ctx;
  }
  public MyJob(Token token) {
    super(token);
    // Stored here as well because getToken reads this field, not the parent's.
    this.token = token;
    this.processInstance = token.getProcessInstance();
  }

  
  @Override
  public boolean execute(JbpmContext jbpmContext) throws Exception {
	  System.out.println("this is my own job "+new Date());
	  return false;
  }
  
  @Override
  public String toString() {
    // The short form shows only the id, for example "job[42]".
    return "job["+id+"]";
  }
  
  @Override
  public String toStringLongFormat() {
    // The three extra flags, the context and the linked token, process instance and task are left
    // out of this description.
    return "id="+id
         + ", version="+version
         + ", dueDate=" + (dueDate!=null ? ((DateFormat) dateFormat.clone()).format(dueDate) : null)
         + ", isSuspended=" + isSuspended
         + ", isExclusive=" + isExclusive
         + ", lockOwner=" + lockOwner          
         + ", lockTime=" + lockTime
         + ", exception=" + exception
         + ", retries=" + retries
         + ", configuration=" + configuration
         ;
  }

  // persistence /////////////////////////////////////////////////////////////

  @Override
  public ProcessInstance getProcessInstance() {
    return processInstance;
  }
  @Override
  public void setProcessInstance(ProcessInstance processInstance) {
    this.processInstance = processInstance;
  }

  @Override
  public Token getToken() {
    return token;
  }
  @Override
  public void setToken(Token token) {
    this.token = token;
  }

  @Override
  public long getId() {
    return id;
  }
  
  @Override
  public Date getAqcuireDate() {
    // The acquire date is the lock time, and setLockTime writes that same field.
    return lockTime;
  }
  
  @Override
  public void setLockTime(Date aqcuireDate) {
    this.lockTime = aqcuireDate;
  }
  
  @Override
  public Date getDueDate() {
    return dueDate;
  }
  @Override
  public void setDueDate(Date dueDate) {
    this.dueDate = dueDate;
  }
  
  @Override
  public String getException() {
    return exception;
  }
  
  @Override
  public void setException(String exception) {
    this.exception = exception;
  }
  
  @Override
  public boolean isExclusive() {
    return isExclusive;
  }
  
  @Override
  public void setExclusive(boolean isExclusive) {
    this.isExclusive = isExclusive;
  }
  
  @Override
  public String getJobExecutorName() {
    // The executor name and the lock owner are one field, so getJobExecutorName and getLockOwner
    // always return the same value.
    return lockOwner;
  }
  
  @Override
  public void setLockOwner(String jobExecutorName) {
    this.lockOwner = jobExecutorName;
  }
  
  @Override
  public int getRetries() {
    return retries;
  }
  
  @Override
  public void setRetries(int retries) {
    this.retries = retries;
  }
  
  @Override
  public TaskInstance getTaskInstance() {
    return taskInstance;
  }
  @Override
  public void setTaskInstance(TaskInstance taskInstance) {
    this.taskInstance = taskInstance;
  }
  
  @Override
  public String getConfiguration() {
    return configuration;
  }
  
  @Override
  public void setConfiguration(String configuration) {
    this.configuration = configuration;
  }
  
  @Override
  public String getLockOwner() {
    return lockOwner;
  }
  
  @Override
  public Date getLockTime() {
    return lockTime;
  }
  
  @Override
  public boolean isSuspended() {
    return isSuspended;
  }
  
  @Override
  public void setSuspended(boolean isSuspended) {
    this.isSuspended = isSuspended;
  }

  @Override
  public int getVersion() {
    // No method in this class assigns version.
    return version;
  }
  public void setId(long id) {
	  this.id = id;
  }
  /**
   * The three string flags below have plain accessors and carry no logic in this class.
   */
  public String getIsDoing() {
	  return this.isDoing;
  }
  public void setIsDoing(String isDoing) {
	  this.isDoing = isDoing;
  }
  public String getIsEnd() {
	  return this.isEnd;
  }
  public void setIsEnd(String isEnd) {
	  this.isEnd = isEnd;
  }
  public String getStartType(){
	  return this.startType;
  }
  public void setStartType(String startType){
	  this.startType = startType;
  }
  
 
}
