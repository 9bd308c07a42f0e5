/*
 * 内部框架 com.strongmvc 的替身（stand-in）：原框架无处可得，这里只有本项目调用到的成员。
 */
package com.strongmvc.exception;

/**
 * 服务层异常（非受检）
 */
public class ServiceException extends RuntimeException {

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
