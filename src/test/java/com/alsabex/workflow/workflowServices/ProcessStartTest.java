package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * 发起流程：提交第一个任务、停在第一个任务、带业务数据、旧接口addbusiness
 */
public class ProcessStartTest extends WorkflowTestBase {

	private static String leave;

	private static String direct;

	/**
	 * Not static, so it is renewed before each test.
	 */
	private String business;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
			direct = deploy("direct.xml");
		}
		business = unique("发起");
	}

	@Test
	public void startProcessSubmitsTheFirstTaskWithTheOpinion() {
		String piId = pis.startProcess(7L, leave, "B1", "zhangsan", business, null, "送审批", OPINION);
		List<Object[]> todo = todo("lisi", business);
		assertEquals(1, todo.size());
		assertEquals("审批", todo.get(0)[2]);
		assertEquals(piId, String.valueOf(todo.get(0)[3]));
		// The start opinion is stored against the first task, with the suggestion as content, the
		// starter's display name and the first node's name.
		assertArrayEquals(new Object[] { "同意", "张三", "申请" }, (Object[]) rows(
				"select t.aiContent, t.aiActor, t.aiTaskname from TwfInfoApproveinfo t where t.aiPiId = ?",
				Long.valueOf(piId)).get(0));
		// A suggestion without CAInfo is accepted and stored as given.
		piId = pis.startProcess(7L, leave, "B1", "zhangsan", unique("发起"), null, "送审批", "{\"suggestion\":\"请批准\"}");
		assertEquals("请批准", rows("select t.aiContent from TwfInfoApproveinfo t where t.aiPiId = ?",
				Long.valueOf(piId)).get(0));
	}

	@Test
	public void startProcessReachingNoTaskGivesTheInstanceIdAndSavesTheBusiness() {
		// With a null transition this process runs to its end, and the ended instance's id is
		// still returned.
		String piId = pis.startProcess(7L, direct, business, "zhangsan", business, null, null, OPINION);
		assertNotNull(rows("select p.end from org.jbpm.graph.exe.ProcessInstance p where p.id = ?",
				Long.valueOf(piId)).get(0));
		// One form row is kept for the ended instance: form 7 with the business id passed at
		// start.
		assertEquals(1, pis.getFormIdAndBusinessIdByProcessInstanceId(piId).size());

		Map<String, String> data = new HashMap<String, String>();
		data.put("rest0", "病假");
		piId = pis.startProcess(7L, direct, business, "zhangsan", business, null, null, OPINION, "leave", data);
		// The overload taking a type and a map saves the map as business data under that type and
		// business id.
		assertEquals("病假", ts.queryBusinessData(piId, "leave", business).get(0).getData().get("rest0"));
		assertEquals(1, pis.getFormIdAndBusinessIdByProcessInstanceId(piId).size());
	}

	@Test
	public void startProcessToFistNodeLeavesTheFirstTaskToTheStarter() {
		// The first task stays with the starter; the transition argument does not submit it.
		String piId = pis.startProcessToFistNode(7L, direct, business, "zhangsan", business, new String[0],
				"送审批", null);
		List<Object[]> todo = todo("zhangsan", business);
		assertEquals(1, todo.size());
		assertEquals("审批", todo.get(0)[2]);
		assertEquals(piId, String.valueOf(todo.get(0)[3]));
		assertTrue(todo("lisi", business).isEmpty());
	}

	@Test
	public void startProcessToFistNodeSavesTheBusinessData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("rest1", "3");
		String piId = pis.startProcessToFistNode(7L, leave, "B2", "zhangsan", business, null, null, null,
				"leave", data);
		assertEquals("申请", todo("zhangsan", business).get(0)[2]);
		// A null type in the query still finds the record by business id alone.
		assertEquals("3", ts.queryBusinessData(piId, null, "B2").get(0).getData().get("rest1"));
	}

	@Test
	public void addbusinessSubmitsAlongEveryTransitionOfTheFirstTask() {
		String piId = pis.addbusiness(7L, leave, "zhangsan", "B3", business, null, "全部并发", null, OPINION);
		assertEquals(piId, String.valueOf(todo("lisi", business).get(0)[3]));
		// addbusiness takes the starter before the business id; the bus record's state shows the
		// transition taken from the first task.
		assertEquals("送审批", rows("select t.biState from TwfInfoBuspdi t where t.aiPiId = ?",
				Long.valueOf(piId)).get(0));
	}
}
