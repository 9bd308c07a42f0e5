/*
 * Checks actor selection against the actors.xml and leave.xml example processes. The first setUp
 * deploys actors.xml, starts it and keeps the first to-do task ID in static fields, so every test
 * queries candidates for the same task. The last test runs its own leave process through two
 * forwards, changing the login user between them.
 */
package com.alsabex.workflow.actorSettingInterface;

import static org.junit.Assert.assertEquals;

import com.alsabex.workflow.WorkflowTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 选人：部门、人员、岗位和发起人相关的设置项，经 getToSelectActorsForTasknode 解析为候选人
 */
public class ActorSettingTest extends WorkflowTestBase {

	private static String process;

	private static String taskId;

	/**
	 * 张三发起选人流程，停在申请环节
	 */
	@Before
	public void setUp() {
		// Static fields survive across the test methods of one class run, so the deploy and start
		// happen only before the first test.
		if (process == null) {
			process = deploy("actors.xml");
			String business = unique("选人");
			pis.startProcessToFistNode(7L, process, business, "zhangsan", business, null, null, OPINION);
			taskId = String.valueOf(todo("zhangsan", business).get(0)[0]);
		}
	}

	/**
	 * 候选人，每人为其信息数组拼成的一个列表
	 */
	private List<List<Object>> actors(String node) {
		List<List<Object>> list = new ArrayList<List<Object>>();
		for (Object actor : ts.getToSelectActorsForTasknode(node, taskId)) {
			// Each candidate Object[] is turned into a List so that assertEquals compares
			// contents; arrays would be compared by identity.
			list.add(Arrays.asList((Object[]) actor));
		}
		return list;
	}

	@Test
	public void entriesOfEachKindResolveToTheirUsers() {
		assertEquals(Arrays.asList(Arrays.asList("zhangsan", "张三", "office"), Arrays.asList("zhaoliu", "赵六"),
				Arrays.asList("wangwu", "王五", "company"), Arrays.asList("lisi", "李四", "office")),
				actors(nodeId(process, "选人")));
		assertEquals(Arrays.asList(Arrays.asList("wangwu", "王五", "company")), actors("0"));
	}

	@Test
	public void otherEntriesResolveFromTheCurrentHandlers() {
		assertEquals(Arrays.asList(Arrays.asList("zhangsan", "张三"), Arrays.asList("lisi", "李四"),
				Arrays.asList("wangwu", "王五")), actors(nodeId(process, "经办")));
	}

	@Test
	public void managersOfAnInstanceWithoutStarterComeFromTheLoggedInUser() {
		String leave = deploy("leave.xml");
		String business = unique("选人");
		pis.startProcessToFistNode(7L, leave, business, null, business, null, null, null);
		ts.forwardProcess(taskOf("zhangsan", business), "送审批", null, null);
		uup.setUserInfoByLogin("lisi");
		// The second forward runs under the newly set login, because the instance was started
		// without a starter.
		ts.forwardProcess(taskOf("lisi", business), "送复核", null, null);
		assertEquals("复核", todo("wangwu", business).get(0)[2]);
	}
}
