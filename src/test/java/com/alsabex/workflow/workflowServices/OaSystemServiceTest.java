/*
 * Tests the OA query service over one shared fixture: the leave process is deployed once, zhangsan
 * starts two instances with business titles ending in 甲 and 乙, and lisi receives the approval task
 * of the first. The fixture fields are static and are filled only on the first setUp, so every
 * test method reads the same instances. The page and list helpers run the paged and unpaged
 * condition queries and reduce each row to its first column, the process instance id. This lets
 * results for different scopes and users be compared as plain id lists.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.workflowInterface.IOaSystemService;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * OA查询：张三发起两次请假（甲、乙），李四签收了甲的审批任务
 */
public class OaSystemServiceTest extends WorkflowTestBase {

	@Autowired
	private IOaSystemService oas;

	/**
	 * Static so the deployment and instances outlive each test instance; null means the fixture
	 * has not been built yet.
	 */
	private static String leave;

	private static String business;

	private static String first;

	private static String second;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
			business = unique("OA");
			// The 7 passed here reappears as the form id in getProcessNodeSettingInfo's answer,
			// and A1 and B1 are what getBusinessIdByProcessInstanceId later returns.
			first = pis.startProcess(7L, leave, "A1", "zhangsan", business + "甲", null, "送审批", OPINION);
			second = pis.startProcess(7L, leave, "B1", "zhangsan", business + "乙", null, "送审批", OPINION);
			// Only the first instance's task is received by lisi, which is why lisi's handled list
			// holds first alone.
			ts.receiveTask("lisi", taskOf("lisi", business + "甲"), "1");
		}
	}

	/**
	 * 各行第一列（流程实例ID）
	 */
	private List<String> ids(List rows) {
		// Rows are Object arrays; String.valueOf lets their ids compare with the String ids that
		// startProcess returned.
		List<String> list = new ArrayList<String>();
		for (Object row : rows) {
			list.add(String.valueOf(((Object[]) row)[0]));
		}
		return list;
	}

	/**
	 * Passes 1 and the business prefix, so only this fixture's two instances can appear; only the
	 * scope and user vary between assertions.
	 */
	private List<String> page(String scope, String userId) {
		return ids(oas.getProcessInfoForPageByQueryCondition(new Page(10), null, "1", scope, null, null, userId,
				business).getResult());
	}

	private List<String> list(String scope, String userId) {
		return ids(oas.getProcessInfoByQueryCondition(leave, "1", scope, null, null, userId, business));
	}

	@Test
	public void taskFormAndBusinessOfAProcess() {
		// The first approval record of the first instance supplies a task id. Its node reports
		// form 7, while lisi's open task reports form 9.
		String applied = String.valueOf(ts.getDataByHql("select t.aiTaskId from TwfInfoApproveinfo t"
				+ " where t.aiPiId = ?", new Object[] { Long.valueOf(first) }).get(0));
		assertEquals("form,,A1,7", oas.getProcessNodeSettingInfo(applied));
		assertEquals("form,,A1,9", oas.getProcessNodeSettingInfo(taskOf("lisi", business + "甲")));
		assertEquals("A1", oas.getBusinessIdByProcessInstanceId(first));
		assertEquals("B1", oas.getBusinessIdByProcessInstanceId(second));
		// An unknown instance id yields null.
		assertNull(oas.getBusinessIdByProcessInstanceId("0"));
	}

	@Test
	public void processesStartedByAUser() {
		// The process type id of the deployed leave file filters the first query; the later
		// queries pass 0 and still find rows.
		String type = String.valueOf(ts.getDataByHql("select t.twfInfoProcessType.ptId from TwfBaseProcessfile t"
				+ " where t.pfName = ?", new Object[] { leave }).get(0));
		List rows = oas.getStartProcessInfoByUserId(new Page(10), "zhangsan", type, business, null, null).getResult();
		// Column 1 of each row holds the instance id, and the later-started instance is listed
		// first.
		assertEquals(Arrays.asList(second, first), Arrays.asList(String.valueOf(((Object[]) rows.get(0))[1]),
				String.valueOf(((Object[]) rows.get(1))[1])));
		assertEquals(1, oas.getStartProcessInfoByUserId(new Page(10), "zhangsan", "0", business + "甲", null, null)
				.getTotalCount());
		assertEquals(0, oas.getStartProcessInfoByUserId(new Page(10), "lisi", "0", business, null, null)
				.getTotalCount());
		// A start-date bound one day (86400000 ms) ahead of now excludes both instances.
		assertEquals(0, oas.getStartProcessInfoByUserId(new Page(10), "zhangsan", "0", business,
				new Date(System.currentTimeMillis() + 86400000L), null).getTotalCount());
	}

	@Test
	public void queriesByScopeShowTheUsersOwnProcesses() {
		// Scopes 2 and 0 without a user return both instances; scope 3 returns both for zhangsan
		// but only the received one for lisi.
		List<String> both = Arrays.asList(second, first);
		List<String> handled = Arrays.asList(first);
		assertEquals(both, list("2", null));
		assertEquals(both, page("2", null));
		assertEquals(both, list("3", "zhangsan"));
		assertEquals(handled, page("3", "lisi"));
		assertEquals(both, page("0", null));
		// Passing 2 instead of 1 as the second condition argument returns nothing for this
		// fixture.
		assertTrue(oas.getProcessInfoByQueryCondition(leave, "2", "2", null, null, null, business).isEmpty());
		// After switching the login to lisi, scopes 1 and 0 with no user id return only the
		// instance lisi received, so these results follow the logged-in user.
		uup.setUserInfoByLogin("lisi");
		assertEquals(handled, list("1", null));
		assertEquals(handled, page("1", null));
		assertEquals(handled, list("0", null));
		assertEquals(handled, page("0", null));
	}

	@Test
	public void processFilesAndJoinNodes() {
		// A second deployment gives the file listing two rows to order; rows are filtered to these
		// two names because files from other tests share the listing.
		String actors = deploy("actors.xml");
		List<String> names = new ArrayList<String>();
		for (Object row : oas.getAllProcessFilesList()) {
			Object[] file = (Object[]) row;
			if (leave.equals(file[1]) || actors.equals(file[1])) {
				// Columns 1, 2 and 4 give the file name, 7, and the file name plus 类.
				names.add(file[1] + "," + file[2] + "," + file[4]);
			}
		}
		assertEquals(Arrays.asList(actors + ",7," + actors + "类", leave + ",7," + leave + "类"), names);

		String applicant = unique("OA");
		// startProcessToFistNode leaves the new instance on a task of zhangsan, and that task's
		// join nodes are then read.
		pis.startProcessToFistNode(7L, actors, applicant, "zhangsan", applicant, null, null, OPINION);
		List<String> joins = new ArrayList<String>();
		for (TwfBaseNodesetting ns : oas.getJoinNodesByTaskInstanceId(taskOf("zhangsan", applicant))) {
			joins.add(ns.getNsNodeName());
		}
		assertEquals(Arrays.asList("选人", "经办"), joins);
		// An empty task id gives null, not an empty list.
		assertNull(oas.getJoinNodesByTaskInstanceId(""));
	}

	@Test
	public void anApprovalIsSavedAndFoundById() {
		TwfInfoApproveinfo info = new TwfInfoApproveinfo();
		info.setAiPiId(Long.valueOf(second));
		info.setAiContent("同意");
		// The test reads aiId from info after the save and loads the record by it, so the save
		// must fill in the id.
		oas.saveApproveInfo(info);
		assertEquals("同意", oas.getApproveInfoById(String.valueOf(info.getAiId())).getAiContent());
		assertNull(oas.getApproveInfoById(""));
	}
}
