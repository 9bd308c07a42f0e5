/*
 * Checks queries over process instances, their approval opinions and their handling rows against
 * one shared fixture of two leave instances. setUp builds the fixture once per class in static
 * fields, and the tests only read it, so their order does not matter. The order of setup steps
 * matters. Both instances are started up to approval, but only the first instance's approval task
 * is then handled with a second form and forwarded. As a result the first instance has two
 * opinions and an open review task, while the second has one opinion and an open approval task.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * 查询流程实例和审批意见：张三发起两份请假，第一份李四签署意见后送王五复核
 */
public class ProcessInstanceQueryTest extends WorkflowTestBase {

	/**
	 * Its suggestion becomes the stored opinion text, and its CAInfo shows up as the signature
	 * column in handle and setting rows.
	 */
	private static final String OPINION2 = "{\"suggestion\":\"准假\",\"CAInfo\":\"签名\"}";

	private static String leave;

	private static String first;

	private static String second;

	/**
	 * Index 0 is the instance started with business id B1 and index 1 the one with B2; ids are
	 * kept as strings, so row ids are compared through String.valueOf.
	 */
	private static String[] piIds = new String[2];

	/**
	 * Task id of the first instance's approval task, used to find its node and to match column 0
	 * of the handle rows.
	 */
	private static String approval;

	/**
	 * Task id of the first instance's open review task, held by wangwu.
	 */
	private static String review;

	@Before
	public void setUp() {
		// JUnit creates a new test object for each test, so this null check on a static field runs
		// deployment and both starts only once per class.
		if (leave == null) {
			leave = deploy("leave.xml");
			first = unique("查询");
			second = unique("查询");
			piIds[0] = pis.startProcess(7L, leave, "B1", "zhangsan", first, null, "送审批", OPINION);
			piIds[1] = pis.startProcess(7L, leave, "B2", "zhangsan", second, null, "送审批", OPINION);
			approval = String.valueOf(todo("lisi", first).get(0)[0]);
			uup.setUserInfoByLogin("lisi");
			// Stores OPINION2 and form 9 with business id A9 on the approval task; the later
			// counts of two opinions and two form rows depend on this step.
			ts.handleProcess(approval, "送复核", "1", 9L, "A9", OPINION2, "lisi");
			// Forwarding along 送复核 closes the approval task and opens the review task whose id is
			// read next.
			ts.forwardProcess(approval, "送复核", null, null);
			review = String.valueOf(todo("wangwu", first).get(0)[0]);
		}
	}

	/**
	 * Every condition map carries the deployed process name, so instances left by other test
	 * classes never enter the counts; the second entry is the condition under test.
	 */
	private static Map<String, Object> params(String key, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processName", leave);
		params.put(key, value);
		return params;
	}

	/**
	 * 每行的第一列（流程实例ID）
	 */
	private static List<String> ids(List rows) {
		List<String> ids = new ArrayList<String>();
		for (Object row : rows) {
			ids.add(String.valueOf(((Object[]) row)[0]));
		}
		return ids;
	}

	@Test
	public void conditionQueriesFindTheInstancesByHqlAndBySql() {
		List<String> items = Arrays.asList("processInstanceId", "businessName", "processTypeName",
				"processMainFormBusinessId");
		// The ordering value "1" on processInstanceId returns the second instance first, while the
		// later call with "0" returns them in start order.
		Page page = pis.getProcessInstanceByConditionForPage(new Page(10), items, params("processStatus", "0"),
				Collections.singletonMap("processInstanceId", "1"), null, null, null, (Map<String, Object>) null);
		assertEquals(2, page.getTotalCount());
		assertEquals(Arrays.asList(piIds[1], piIds[0]), ids(page.getResult()));
		// Row columns follow the items list, so columns 1 and 2 are the business name and the type
		// name, which is the process name plus 类.
		assertEquals(Arrays.asList(second, leave + "类"), Arrays.asList(((Object[]) page.getResult().get(0))).subList(1, 3));
		assertEquals(Arrays.asList(piIds[1]), ids(pis.getProcessInstanceByConditionForPage(new Page(10), items,
				params("businessName", second), null).getResult()));
		assertEquals(Arrays.asList(piIds[0]), ids(pis.getProcessInstanceByConditionForList(items,
				params("businessName", first), null, null, null, null, (Map<String, Object>) null)));
		// With a null items list nothing is selected and the list is empty, even though the
		// condition matches.
		assertTrue(pis.getProcessInstanceByConditionForList(null, params("businessName", first), null, null,
				null, null, (Map<String, Object>) null).isEmpty());

		List<Long> both = Arrays.asList(Long.valueOf(piIds[0]), Long.valueOf(piIds[1]));
		// A list value for processInstanceId matches either id; the extra clause @businessId = ?
		// with parameter B2 then narrows the result to the second instance.
		page = pis.getProcessInstanceByConditionForPage(new Page(10), items, params("processInstanceId", both), null,
				null, null, "@businessId = ?", Arrays.<Object> asList("B2"), "pi.ID_");
		assertEquals(Arrays.asList(piIds[1]), ids(page.getResult()));
		assertEquals("B2", ((Object[]) page.getResult().get(0))[3]);
		assertEquals(Arrays.asList(piIds[0], piIds[1]), ids(pis.getProcessInstanceByConditionForList(items,
				params("startUserId", "zhangsan"), Collections.singletonMap("processInstanceId", "0"), null, null,
				null, (List<Object>) null, null)));
		// With no items, conditions or clause the page is empty rather than listing every
		// instance.
		assertTrue(pis.getProcessInstanceByConditionForPage(new Page(10), null, null, null, null, null, null,
				(List<Object>) null, null).getResult().isEmpty());
	}

	@Test
	public void instancesAreFoundByInstanceIdAndByTaskId() {
		Long pfId = (Long) pis.getDataByHql("select t.pfId from TwfBaseProcessfile t where t.pfName = ?",
				new Object[] { leave }).get(0);
		Object[] instance = pis.getProcessInstanceByPiId(piIds[0]);
		// Positions 0, 1, 3, 4, 5 and 8 hold the id, process name, a null column, business name,
		// starter display name and type name.
		assertEquals(Arrays.asList(piIds[0], leave, null, first, "张三", leave + "类"), Arrays.asList(String.valueOf(
				instance[0]), instance[1], instance[3], instance[4], instance[5], instance[8]));
		// Looking the instance up through its open review task gives the same row as looking it up
		// by id.
		assertEquals(Arrays.asList(instance), Arrays.asList(pis.getProcessInstanceByTiId(review)));
		assertEquals(second, pis.getProcessInstanceByPiId(piIds[1])[4]);
		// Unknown ids give null rather than an exception.
		assertNull(pis.getProcessInstanceByPiId("x"));
		assertNull(pis.getProcessInstanceByTiId("x"));
		assertEquals(Arrays.asList(piIds[0], piIds[1]), Arrays.asList(pis.getProcessInstanceIdByTiId(review),
				pis.getProcessInstanceIdByTiId(String.valueOf(todo("lisi", second).get(0)[0]))));
		assertNull(pis.getProcessInstanceIdByTiId("-1"));
		assertEquals(Arrays.asList(String.valueOf(pfId), String.valueOf(pfId)), Arrays.asList(
				pis.getProcessFileIdByProcessInstanceId(piIds[0]), pis.getProcessFileIdByProcessInstanceId(piIds[1])));
		// Form rows come in the order they were attached: form 7 with B1 at start, then form 9
		// with A9 from lisi's handleProcess.
		List<Object[]> forms = pis.getFormIdAndBusinessIdByProcessInstanceId(piIds[0]);
		assertEquals(Arrays.asList("7", "B1", "9", "A9"), Arrays.asList(String.valueOf(forms.get(0)[0]), forms.get(0)[1],
				String.valueOf(forms.get(1)[0]), forms.get(1)[1]));
		assertNull(pis.getFormIdAndBusinessIdByProcessInstanceId(""));
		try {
			pis.getFirstTaskNodeWordPrivilByWorkflowName(unique("无此流程"));
			fail();
		} catch (WorkflowException e) {
			assertEquals("该名称的流程定义不存在!", e.getMessage());
		}
	}

	private static List<String> opinions(List<TwfInfoApproveinfo> infos) {
		// Joins actor display name and content, so lisi's opinion reads 李四准假.
		List<String> opinions = new ArrayList<String>();
		for (TwfInfoApproveinfo info : infos) {
			opinions.add(info.getAiActor() + info.getAiContent());
		}
		return opinions;
	}

	@Test
	public void opinionsAreListedByInstanceAndByNode() {
		List<String> both = Arrays.asList("张三同意", "李四准假");
		assertEquals(both, opinions(pis.getApproveInfosByPIId(piIds[0])));
		assertEquals(both, opinions(pis.getProcessApproveinfoByPiIdForList(piIds[0])));
		// A page of size 1 still reports the total of 2 but holds only the starter's opinion.
		Page page = pis.getProcessApproveinfoByPiIdForPage(new Page(1), piIds[0]);
		assertEquals(2, page.getTotalCount());
		assertEquals(Arrays.asList("张三同意"), opinions(page.getResult()));
		// An empty id gives an empty list from one method and null from the other.
		assertTrue(pis.getApproveInfosByPIId("").isEmpty());
		assertNull(pis.getProcessApproveinfoByPiIdForList(""));

		String node = String.valueOf(pis.getDataByHql("select t.nodeId from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.id = ?", new Object[] { Long.valueOf(approval) }).get(0));
		assertEquals(Arrays.asList("李四准假"), opinions(pis.getProcessApproveinfoByPiIdAndNodesForList(piIds[0],
				Arrays.asList(node))));
		assertEquals(Arrays.asList("李四准假"), opinions(pis.getProcessApproveinfoByPiIdAndNodesForPage(new Page(10),
				piIds[0], Arrays.asList(node)).getResult()));
		// The second instance has no opinion at the approval node, since its approval task was
		// never handled.
		assertTrue(pis.getProcessApproveinfoByPiIdAndNodesForList(piIds[1], Arrays.asList(node)).isEmpty());
		assertNull(pis.getProcessApproveinfoByPiIdAndNodesForList(piIds[0], new ArrayList<String>()));
	}

	@Test
	public void handlesComeWithTheirNodeSettings() {
		// Three rows come back for the review task: the start task, the handled approval task and
		// the open review task.
		List<Object[]> handles = pis.getProcessHandlesAndBusiFlagByTaskId(review);
		assertEquals(3, handles.size());
		// For a handled row, column 0 is the task id as a Long, columns 1 to 3 are the opinion,
		// login and display name, and columns 5 to 7 are the flag, node name and signature.
		assertEquals(Arrays.asList(Long.valueOf(approval), "准假", "lisi", "李四", "approve", "审批", "签名"),
				Arrays.asList(handles.get(1)[0], handles.get(1)[1], handles.get(1)[2], handles.get(1)[3],
						handles.get(1)[5], handles.get(1)[6], handles.get(1)[7]));
		assertEquals(Arrays.asList(null, "申请"), Arrays.asList(handles.get(0)[5], handles.get(0)[6]));
		// For the open task, column 0 holds the id of its task node rather than a task id.
		assertEquals(pis.getDataByHql("select t.task.taskNode.id from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.id = ?", new Object[] { Long.valueOf(review) }).get(0), handles.get(2)[0]);
		assertNull(pis.getProcessHandlesAndBusiFlagByTaskId(""));

		List<Object[]> settings = pis.getProcessHandlesAndNodeSettingByPiId(piIds[0]);
		assertEquals(Arrays.asList("申请", "审批"), Arrays.asList(settings.get(0)[1], settings.get(1)[1]));
		assertEquals(Arrays.asList("准假", "李四", "签名"), Arrays.asList(settings.get(1)[4], settings.get(1)[6],
				settings.get(1)[9]));
		assertEquals("审批", ((TwfBaseNodesetting) settings.get(1)[8]).getNsNodeName());
		List<String> rows = new ArrayList<String>();
		for (Object[] row : pis.getProcessHandlesAndNodeSettingByPiIds(Arrays.asList(Long.valueOf(piIds[0]),
				Long.valueOf(piIds[1])))) {
			// Column 16 is the instance id and column 4 the opinion text.
			rows.add(row[16] + "" + row[4]);
		}
		// Rows of both instances are interleaved: both start opinions first, then lisi's opinion
		// on the first instance.
		assertEquals(Arrays.asList(piIds[0] + "同意", piIds[1] + "同意", piIds[0] + "准假"), rows);
		assertNull(pis.getProcessHandlesAndNodeSettingByPiIds(new ArrayList<Long>()));
	}
}
