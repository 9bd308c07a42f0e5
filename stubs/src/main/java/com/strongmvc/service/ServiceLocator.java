/*
 * 内部框架 com.strongmvc 的替身（stand-in）：原框架无处可得，这里只有本项目调用到的成员。
 */
package com.strongmvc.service;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 按名称取Spring bean；在Spring配置中声明为bean后即持有应用上下文
 */
public class ServiceLocator implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		context = applicationContext;
	}

	public static Object getService(String beanName) {
		return context.getBean(beanName);
	}
}
