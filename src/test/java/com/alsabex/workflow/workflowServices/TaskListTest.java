package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.util.WorkflowConst.TaskInstanceQuery.SelectItemConst;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * 任务列表：张三发起请假，李四的审批任务委托给赵六
 */
public class TaskListTest extends WorkflowTestBase {

	/**
	 * Static because JUnit builds a new instance for each test; instance fields would lose the
	 * process, and setUp would deploy again.
	 */
	private static String process;

	private static String business;

	private static String piId;

	private static String taskId;

	@Before
	public void setUp() {
		// Null only before the first test, so deployment, start and delegation happen once, and
		// every test reads the same delegated task.
		if (process == null) {
			process = deploy("leave.xml");
			business = unique("列表");
			// startProcess moves past the 申请 step, which shows in zhangsan's done list, so 审批
			// lands with lisi; "B1" later shows up as the business-id column.
			piId = pis.startProcess(7L, process, "B1", "zhangsan", business, null, "送审批", OPINION);
			taskId = String.valueOf(todo("lisi", business).get(0)[0]);
			ts.delegateTaskInstance(taskId, "lisi", "zhaoliu");
		}
	}

	/**
	 * Condition map for the getTaskInfosByCondition engines: the same user as handler and as
	 * delegate, narrowed by the shared business name.
	 */
	private Map<String, Object> handler(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("handlerId", userId);
		params.put("toAssignHandlerId", userId);
		params.put("businessName", business);
		return params;
	}

	/**
	 * Fails unless the page holds exactly one row, so an extra match is caught instead of ignored.
	 */
	private Object[] first(Page page) {
		assertEquals(1, page.getResult().size());
		return (Object[]) page.getResult().get(0);
	}

	@Test
	public void todoListsShowTheDelegatedTaskWithItsDelegator() {
		Object[] row = todo("zhaoliu", business).get(0);
		assertEquals(Arrays.asList(taskId, "审批", piId, "李四", "0"), Arrays.asList(String.valueOf(row[0]),
				row[2], String.valueOf(row[3]), row[10], row[11]));
		row = first(ts.getTodoTaskInfoByUserIdForMoreinfo(new Page(10), "zhaoliu", "todo", null, business, "张三",
				null, null, null));
		assertArrayEquals(new Object[] { "李四", "0", process, process + "类" }, Arrays.copyOfRange(row, 10, 14));
		// With "all" and the extra "0", the same values sit one column to the left, at 9 to 12,
		// followed by business id B1 at 13.
		row = first(ts.getTodoTaskInfoByUserIdForMoreinfo(new Page(10), "zhaoliu", "all", "0", business, null,
				null, null, null, null, null));
		assertArrayEquals(new Object[] { "李四", "0", process, process + "类", "B1" }, Arrays.copyOfRange(row, 9, 14));
		row = first(ts.getTodoTasks(new Page(10), "zhaoliu", "all", null, business, null, null, null));
		assertEquals("李四", row[9]);
		row = ts.getTodoTasksForList("zhaoliu", "all", null, business, null, null, null, null, null, null).get(0);
		assertArrayEquals(new Object[] { "李四", "0", "B1" }, Arrays.copyOfRange(row, 9, 12));
		// Empty lists for the last three filters must act like null, so the delegated task still
		// comes back.
		List<String> none = Collections.emptyList();
		assertEquals(1, ts.getTodoTaskInfoByUserIdForMoreinfo(new Page(10), "zhaoliu", "all", null, business, null,
				null, null, none, none, none).getResult().size());
		assertEquals(1, ts.getTodoTasksForList("zhaoliu", "all", null, business, null, null, null, none, none, none)
				.size());
		assertEquals(0, todo("lisi", business).size());
	}

	@Test
	public void doneStartedAndAssignedListsShowWhatEachUserDid() {
		Object[] row = first(ts.getDoneTaskInfoByUserId(new Page(10), "zhangsan", null, business, null, null, null));
		assertEquals("申请", row[2]);
		row = first(ts.getStartProcessInfoByUserId(new Page(10), "zhangsan", "0", business, null, null));
		assertEquals(Arrays.asList(piId, business, "zhangsan"), Arrays.asList(String.valueOf(row[1]), row[4], row[5]));
		// For the delegator lisi, column 9 names the delegate 赵六; with the flags below, zhaoliu
		// sees 李四 there instead.
		row = first(ts.getAssignTaskInfoByUserId(new Page(10), "lisi", "2", "0", "0", "0", business, null, null, null));
		assertEquals(Arrays.asList(taskId, "赵六"), Arrays.asList(String.valueOf(row[0]), row[9]));
		row = first(ts.getAssignTaskInfoByUserId(new Page(10), "zhaoliu", "0", "2", "1", "0", business, null, null,
				null));
		assertEquals("李四", row[9]);
		row = first(ts.getDelegationList(new Page(10), "lisi"));
		assertEquals(Arrays.asList(taskId, "赵六", business), Arrays.asList(String.valueOf(row[0]), row[5], row[6]));
	}

	@Test
	public void queryEnginesFillTheDelegationColumns() {
		// Rows come back in item order, so these four items fill the first four columns.
		List<String> items = Arrays.asList("taskName", "assignType", "assignHandlerName", "toAssignHandlerId");
		Object[] expected = { "审批", "0", "李四", "zhaoliu" };
		// The Map-typed null picks the overload that ends with a Map of named values; the
		// List-typed null further down picks the one that takes an extra argument.
		Object[] row = first(ts.getTaskInfosByConditionForPage(new Page(10), items, handler("zhaoliu"), null, null,
				null, null, (Map<String, Object>) null));
		assertArrayEquals(expected, Arrays.copyOf(row, 4));
		row = ts.getTaskInfosByConditionForList(items, handler("zhaoliu"), null, null, null, null,
				(Map<String, Object>) null).get(0);
		assertArrayEquals(expected, Arrays.copyOf(row, 4));
		items = Arrays.asList("taskId", "taskName", "assignType", "assignHandlerName", "toAssignHandlerId");
		row = first(ts.getTaskInfosByConditionForPage(new Page(10), items, handler("zhaoliu"), null, null, null,
				null, (List<Object>) null, null));
		assertArrayEquals(expected, Arrays.copyOfRange(row, 1, 5));
		row = ts.getTaskInfosByConditionForList(items, handler("zhaoliu"), null, null, null, null,
				(List<Object>) null, null).get(0);
		assertArrayEquals(expected, Arrays.copyOfRange(row, 1, 5));
	}

	/**
	 * Cuts each row to its first three columns so rows compare as plain lists.
	 */
	private List<List<Object>> heads(List<?> rows) {
		List<List<Object>> heads = new ArrayList<List<Object>>();
		for (Object row : rows) {
			heads.add(Arrays.asList(Arrays.copyOf((Object[]) row, 3)));
		}
		return heads;
	}

	@Test
	public void lazyColumnsAndSortKeysNeedNoOtherItemOrJoin() {
		// A second process whose task has no delegation and no business relation gives the row of
		// nulls expected below.
		String other = business + "乙";
		pis.startProcess(7L, process, "B2", "zhangsan", other, null, "送审批", OPINION);
		// Links business id R1 to the shared task's form and process instance; taskFormBusinessId
		// reads it back.
		TwfInfoProbusrelation relation = new TwfInfoProbusrelation();
		relation.setWrBusinessId("R1");
		relation.setWrFormId(Long.valueOf(String.valueOf(rows("select ti.formId from"
				+ " org.jbpm.taskmgmt.exe.TaskInstance ti where ti.id = ?", Long.valueOf(taskId)).get(0))));
		relation.setWrPiId(Long.valueOf(piId));
		ts.saveObject(relation);
		List<String> items = Arrays.asList("taskName", "assignHandlerName", "taskFormBusinessId");
		Map<String, Object> params = Collections.<String, Object> singletonMap("taskId",
				Arrays.asList(Long.valueOf(taskId), Long.valueOf(taskOf("lisi", other))));
		// businessName and processTypeName are sort keys but not selected items, so sorting must
		// work without them; LinkedHashMap keeps the key order.
		Map<String, String> order = new LinkedHashMap<String, String>();
		for (String key : new String[] { "businessName", "processTypeName", "taskFormBusinessId", "assignHandlerName" }) {
			order.put(key, "0");
		}
		List<List<Object>> expected = Arrays.asList(Arrays.<Object> asList("审批", "李四", "R1"),
				Arrays.<Object> asList("审批", null, null));
		assertEquals(expected, heads(ts.getTaskInfosByConditionForPage(new Page(10), items, params, order, null,
				null, null, (Map<String, Object>) null).getResult()));
		assertEquals(expected, heads(ts.getTaskInfosByConditionForPage(new Page(10), items, params, order, null,
				null, null, (List<Object>) null, null).getResult()));
		assertEquals(expected, heads(ts.getTaskInfosByConditionForList(items, params, order, null, null, null,
				(Map<String, Object>) null)));
		assertEquals(expected, heads(ts.getTaskInfosByConditionForList(items, params, order, null, null, null,
				(List<Object>) null, null)));
	}

	@Test
	public void hqlQueriesTakeNoParamsOrOnlyCustomItems() {
		// With no items, the custom select "ti.name" is the whole row, so each result is a bare
		// name; the where clause binds :tid from values.
		Map<String, Object> values = Collections.<String, Object> singletonMap("tid", Long.valueOf(taskId));
		assertEquals(Arrays.asList("审批"), ts.getTaskInfosByConditionForPage(new Page(10), null, null, null,
				"ti.name", null, "@taskInstanceId = :tid", values).getResult());
		assertEquals(Arrays.asList("审批"), (List<?>) ts.getTaskInfosByConditionForList(null, null, null, "ti.name",
				null, "@taskInstanceId = :tid", values));
	}

	@Test
	public void theSuspendItemSelectsWhetherTheTaskIsSuspended() {
		// An active task reads false for suspended, and the main form id "7" matches the 7L passed
		// to startProcess in setUp.
		List<String> items = Arrays.asList(SelectItemConst.TASK_SUSPEND, SelectItemConst.PROCESS_MAINFORM_ID);
		Object[] row = ts.getTaskInfosByConditionForList(items, handler("zhaoliu"), null, null, null, null,
				(Map<String, Object>) null).get(0);
		assertArrayEquals(new Object[] { false, "7" }, Arrays.copyOf(row, 2));
	}

	@Test
	public void aRowWithoutAnAssignmentShowsNoDelegator() {
		String other = unique("委派");
		pis.startProcess(7L, process, other, "wangwu", other, null, "送审批", OPINION);
		// zhangsan then holds one delegated row and, after starting his own process to its first
		// node, one own 申请 row.
		ts.delegateTaskInstance(taskOf("wangwu", other), "wangwu", "zhangsan");
		pis.startProcessToFistNode(7L, process, other, "zhangsan", other, null, null, OPINION);
		List<Object[]> rows = todo("zhangsan", other);
		// Row order is not fixed, so the own row is picked by task name; it has no assignment, so
		// delegator and type are null.
		Object[] own = rows.get("申请".equals(rows.get(0)[2]) ? 0 : 1);
		assertEquals(Arrays.asList(null, null), Arrays.asList(own[10], own[11]));
	}

	@Test
	public void hqlListAndPageFindPartOfTheNames() {
		Map<String, Object> params = handler("zhaoliu");
		// A business name missing its first character and one character of 张三 still find the task.
		params.put("businessName", business.substring(1));
		params.put("startUserName", "三");
		List<String> items = Arrays.asList("taskName");
		assertEquals(1, ts.getTaskInfosByConditionForPage(new Page(10), items, params, null, null, null, null,
				(Map<String, Object>) null).getResult().size());
		assertEquals(1, ts.getTaskInfosByConditionForList(items, params, null, null, null, null,
				(Map<String, Object>) null).size());
	}

	@Test
	public void sqlListKeepsItsOrder() {
		Map<String, Object> params = Collections.<String, Object> singletonMap("processInstanceId", piId);
		// Sort value "1" on taskId puts 审批 ahead of 申请, the task created first.
		List<Object[]> rows = ts.getTaskInfosByConditionForList(Arrays.asList("taskId", "taskName"), params,
				Collections.singletonMap("taskId", "1"), null, null, null, (List<Object>) null, null);
		assertEquals(Arrays.asList("审批", "申请"), Arrays.asList(rows.get(0)[1], rows.get(1)[1]));
	}
}
