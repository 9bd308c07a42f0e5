/*
 * Workflow-specific service exception whose constructors pass a message, a cause, or both up to
 * ServiceException.
 */
package com.alsabex.workflow.exception;

import com.strongmvc.exception.ServiceException;

/**
 * 工作流异常
 */
public class WorkflowException extends ServiceException {

	public WorkflowException() {
		super();
	}

	public WorkflowException(String msg) {
		super(msg);
	}

	/**
	 * Only the cause's message is passed up; a null ex throws NullPointerException here.
	 */
	public WorkflowException(Throwable ex) {
		super(ex.getMessage());
	}

	public WorkflowException(String msg, Throwable ex) {
		super(msg, ex);
	}
}
