/*
 * Checks duration statistics and the counts by type and by process file. setUp ends two leave
 * instances and rewrites their start, end and task times to fixed minutes on two days. It then
 * leaves a third instance running, so every expected sum follows from the times passed to finish.
 * The analysis test also deploys a copy of the leave process under the same type.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.util.TimeKit;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.junit.Before;
import org.junit.Test;

/**
 * 统计分析：同一请假流程办结两份（时间改到2020年），另有一份在办
 */
public class ProcessStatisticsTest extends WorkflowTestBase {

	private static String leave;

	/**
	 * Highest definition id recorded for the leave process.
	 */
	private static Long pdId;

	/**
	 * Type id of that definition.
	 */
	private static Long ptId;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
			// First day: the tasks last 60, 240 and 300 seconds, and the instance lasts 600.
			finish("2020-01-01", "12:10", "12:11", "12:15", "12:20");
			// Second day: each task lasts 600 seconds, and the instance lasts 1800.
			finish("2020-01-02", "12:00", "12:10", "12:20", "12:30");
			pis.startProcess(7L, leave, "B", "zhangsan", unique("统计"), null, "送审批", OPINION);
			pdId = (Long) rows("select max(t.wfPdid) from TwfBaseWorkflow t where t.wfName = ?", leave).get(0);
			ptId = (Long) rows("select t.twfInfoProcessType.ptId from TwfBaseWorkflow t where t.wfPdid = ?", pdId)
					.get(0);
		}
	}

	/**
	 * 发起请假，李四、王五依次办理办结；再把流程和三个任务的时间改为day当天的times（流程起止为首尾，任务依次相接）
	 */
	private void finish(String day, String... times) {
		String business = unique("统计");
		String piId = pis.startProcess(7L, leave, "B", "zhangsan", business, null, "送审批", OPINION);
		String[][] steps = { { "lisi", "送复核" }, { "wangwu", "同意" } };
		for (String[] step : steps) {
			uup.setUserInfoByLogin(step[0]);
			String taskId = String.valueOf(todo(step[0], business).get(0)[0]);
			// Each handler saves an opinion and then forwards, so the instance passes approval and
			// review and ends.
			ts.handleProcess(taskId, step[1], "0", 7L, "B", OPINION, step[0]);
			ts.forwardProcess(taskId, step[1], null, null);
		}
		ProcessInstance pi = (ProcessInstance) rows("from org.jbpm.graph.exe.ProcessInstance p where p.id = ?",
				Long.valueOf(piId)).get(0);
		// The instance runs from the first time to the fourth; for example, 12:10 to 12:20 is 600
		// seconds.
		pi.setStart(TimeKit.getDateTimeByString(day + " " + times[0], "yyyy-MM-dd HH:mm"));
		pi.setEnd(TimeKit.getDateTimeByString(day + " " + times[3], "yyyy-MM-dd HH:mm"));
		pis.saveObject(pi);
		List tasks = rows("from org.jbpm.taskmgmt.exe.TaskInstance t where t.processInstance.id = ? order by t.id",
				Long.valueOf(piId));
		// Task i runs from times[i] to times[i+1], so four times cover exactly three tasks; a
		// fourth task would read past the array.
		for (int i = 0; i < tasks.size(); i++) {
			TaskInstance task = (TaskInstance) tasks.get(i);
			task.setCreate(TimeKit.getDateTimeByString(day + " " + times[i], "yyyy-MM-dd HH:mm"));
			task.setEnd(TimeKit.getDateTimeByString(day + " " + times[i + 1], "yyyy-MM-dd HH:mm"));
			pis.saveObject(task);
		}
		// Restores the starter's login for the following start.
		uup.setUserInfoByLogin("zhangsan");
	}

	/**
	 * 每行换成列表，便于比较
	 */
	private static List<List<Object>> lists(List rows) {
		// Arrays.asList gives rows that compare by content, which Object[] rows do not.
		List<List<Object>> lists = new ArrayList<List<Object>>();
		for (Object row : rows) {
			lists.add(Arrays.asList((Object[]) row));
		}
		return lists;
	}

	@Test
	public void statisticsSumTheSecondsOfInstancesTaskNodesAndHandlers() {
		List<List<Object>> rows = lists(pis.getStatisticProcessInstance(leave, "2020-01-01 12:00:00",
				"2020-01-01 12:30:00", new Page(10)).getResult());
		// Only the first day's instance falls inside the window: count 1, with total and average
		// both 600 seconds.
		assertEquals(Arrays.asList(Arrays.<Object> asList(pdId, leave, 1, 1L, 600.0, 600.0)), rows);
		rows = lists(pis.getStatisticProcessInstance(leave, "", "", new Page(10)).getResult());
		// With empty bounds both ended instances count: 600 + 1800 = 2400 seconds, average 1200;
		// the running instance is left out.
		assertEquals(Arrays.<Object> asList(2L, 2400.0, 1200.0), rows.get(0).subList(3, 6));

		Set<List<Object>> nodes = new HashSet<List<Object>>();
		// Nodes are compared as a set: 申请 60 + 600 = 660, 审批 240 + 600 = 840 and 复核 300 + 600 =
		// 900, each averaged over 2.
		for (List<Object> row : lists(pis.getStatisticTaskNode(String.valueOf(pdId), null, "",
				new Page(10)).getResult())) {
			nodes.add(row.subList(1, 5));
		}
		assertEquals(new HashSet<List<Object>>(Arrays.asList(Arrays.<Object> asList("申请", 2L, 660.0, 330.0),
				Arrays.<Object> asList("审批", 2L, 840.0, 420.0), Arrays.<Object> asList("复核", 2L, 900.0, 450.0))),
				nodes);

		// Per handler within the first day: the starter's task 60, lisi 240 and wangwu 300
		// seconds.
		rows = lists(pis.getPersonalStatisticPerformance(null, "2020-01-01 12:00:00", "2020-01-01 12:30:00",
				new Page(10)).getResult());
		assertEquals(new HashSet<List<Object>>(Arrays.asList(Arrays.<Object> asList("zhangsan", 1L, 60.0, 60.0),
				Arrays.<Object> asList("lisi", 1L, 240.0, 240.0), Arrays.<Object> asList("wangwu", 1L, 300.0,
						300.0))), new HashSet<List<Object>>(rows));
		// The name lis matches lisi, and over both days his tasks sum to 240 + 600 = 840, average
		// 420.
		assertEquals(Arrays.asList(Arrays.<Object> asList("lisi", 2L, 840.0, 420.0)), lists(pis
				.getPersonalStatisticPerformance("lis", "2020-01-01 00:00:00", "2020-01-02 23:59:59", new Page(10))
				.getResult()));
	}

	@Test
	public void analysisCountsRunningAndEndedInstancesByTypeAndByProcessFile() {
		List<List<Object>> types = lists(pis.getStatisticProcessByTypeForList());
		// Columns are type id, type name, running count and ended count: one running and two ended
		// leave instances.
		assertTrue(types.contains(Arrays.<Object> asList(ptId, leave + "类", 1L, 2L)));
		// A page as large as the list returns every row, in the same order.
		Page page = pis.getStatisticProcessByTypeForPage(new Page(types.size()));
		assertEquals(types.size(), page.getTotalCount());
		assertEquals(types, lists(page.getResult()));

		String other = unique("leave");
		pds.addOrUpdateProcess(null, other, "", "", "");
		// Copies the leave definition with its process name replaced and saves it under the same
		// type, so both files count under ptId.
		pds.saveProcessFile(new Scanner(getClass().getResourceAsStream("/com/alsabex/workflow/example/leave.xml"),
				"UTF-8").useDelimiter("\\A").next().replace("请假流程", other), other, String.valueOf(ptId));
		Long otherId = (Long) rows("select t.pfId from TwfBaseProcessfile t where t.pfName = ?", other).get(0);
		assertEquals("", pds.deployProcessFile(String.valueOf(otherId)));
		pis.startProcess(7L, other, "B", "zhangsan", unique("统计"), null, "送审批", OPINION);
		Long pfId = (Long) rows("select t.pfId from TwfBaseProcessfile t where t.pfName = ?", leave).get(0);
		List<List<Object>> files = Arrays.asList(Arrays.<Object> asList(otherId, other, 1L, 0L),
				Arrays.<Object> asList(pfId, leave, 1L, 2L));
		// The copy has one running and no ended instance, and it comes before the leave file.
		assertEquals(files, lists(pis.getProcessAnalyzeByProcessForList(String.valueOf(ptId))));
		page = pis.getProcessAnalyzeByProcessForPage(new Page(1), String.valueOf(ptId));
		assertEquals(2, page.getTotalCount());
		assertEquals(files.subList(0, 1), lists(page.getResult()));
		assertTrue(pis.getProcessAnalyzeByProcessForList("-1").isEmpty());
	}
}
