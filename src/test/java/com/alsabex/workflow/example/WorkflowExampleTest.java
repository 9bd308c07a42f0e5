package com.alsabex.workflow.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.strongmvc.service.ServiceLocator;

import java.util.List;

import org.junit.Test;

public class WorkflowExampleTest extends WorkflowTestBase {

	@Test
	public void contextComesUpWithTheHostBeans() {
		assertSame(uup, ctx.getBean("uupInterface"));
		assertSame(ctx.getBean("taskService"), ServiceLocator.getService("taskService"));
		uup.setUserInfoByLogin("lisi");
		assertEquals("李四", ctx.getBean(UupUtil.class).getCurrentUserInfo().getUserName());
	}

	@Test
	public void deployStartListAndHandOn() {
		String process = deploy("leave.xml");
		String business = unique("请假");
		String piId = pis.startProcess(7L, process, "B1", "zhangsan", business, null, "送审批", OPINION);

		List<Object[]> rows = todo("lisi", business);
		assertEquals(1, rows.size());
		assertEquals("审批", rows.get(0)[2]);
		assertEquals(piId, String.valueOf(rows.get(0)[3]));
		assertEquals("张三", rows.get(0)[7]);

		uup.setUserInfoByLogin("lisi");
		ts.forwardProcess(String.valueOf(rows.get(0)[0]), "送复核", null, null);
		assertTrue(todo("lisi", business).isEmpty());
		rows = todo("wangwu", business);
		assertEquals(1, rows.size());
		assertEquals("复核", rows.get(0)[2]);
		assertTrue(app.sent.contains("system [notice] [wangwu] [" + business + "] urgency=0"));
	}
}
