/*
 * Checks the wiring of the test context: the uup fixture is the "uupInterface" bean,
 * ServiceLocator hands out the same taskService bean, and UupUtil reports the user logged in
 * through uup.
 */
package com.alsabex.workflow.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.strongmvc.service.ServiceLocator;

import org.junit.Test;

public class WorkflowExampleTest extends WorkflowTestBase {

	@Test
	public void contextComesUpWithTheHostBeans() {
		assertSame(uup, ctx.getBean("uupInterface"));
		assertSame(ctx.getBean("taskService"), ServiceLocator.getService("taskService"));
		uup.setUserInfoByLogin("lisi");
		assertEquals("李四", ctx.getBean(UupUtil.class).getCurrentUserInfo().getUserName());
	}
}
