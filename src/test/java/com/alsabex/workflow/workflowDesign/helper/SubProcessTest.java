/*
 * Exercises a parent process whose 会办 node starts the 会办子流程 child. By default the parent token
 * waits, suspended, until the child ends and then moves on with the child's business data.
 * Rejecting returns to the parent's 申请 node, and fetching the parent task back or ending the
 * parent stops the child. An asynchronous setting lets the parent continue at once. setUp deploys
 * the child and the parent once per class and starts a fresh parent instance for each test.
 */
package com.alsabex.workflow.workflowDesign.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.example.WorkflowExample;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 子流程：会办节点发起子流程并等待，子流程结束后父流程带着子流程的业务数据继续；驳回子流程回到父流程节点
 */
public class SubProcessTest extends WorkflowTestBase {

	/** 父流程会办节点设置的子流程名称 */
	private static final String CHILD = "会办子流程";

	/**
	 * Static so the deployment happens once for all tests. It holds the deployed parent name.
	 */
	private static String parent;

	private String business;

	private String parentId;

	@Before
	public void setUp() {
		if (parent == null) {
			// Deployed through WorkflowExample.deploy so that the definition inside is renamed to
			// CHILD.
			WorkflowExample.deploy(ctx, "com/alsabex/workflow/example/child.xml", CHILD);
			parent = deploy("parent.xml");
		}
		business = unique("会办");
		parentId = pis.startProcess(7L, parent, business, "zhangsan", business, null, "送会办", OPINION);
	}

	@Test
	public void theNodeStartsASubProcessWhoseEndResumesTheParent() {
		// In a to-do row, column 0 is the task ID, column 2 the node name and column 3 the process
		// instance ID, here the child's.
		Object[] row = todo("lisi", business).get(0);
		String childId = String.valueOf(row[3]);
		assertEquals("办理", row[2]);
		// wangwu has nothing yet, because the parent has not left 会办.
		assertTrue(todo("wangwu", business).isEmpty());
		// The parent's token sits on 会办 and is suspended while the child runs.
		assertEquals(Arrays.<Object> asList("会办", true), Arrays.asList((Object[]) ts.getDataByHql("select t.node.name,"
				+ " t.isSuspended from org.jbpm.graph.exe.Token t where t.processInstance.id = ?",
				new Object[] { Long.valueOf(parentId) }).get(0)));
		// A child is described as [instance ID, business name, process name], and three different
		// queries must return that same triple.
		List<Object> child = Arrays.<Object> asList(Long.valueOf(childId), business, CHILD);
		assertEquals(child, Arrays.asList(pis.getSubProcessInstanceInfos(parentId).get(0)));
		assertEquals(child, Arrays.asList(ts.getSubProcessesByPiIdAndNodeId(parentId, nodeId(parent, "会办")).get(0)));
		assertEquals(child, Arrays.asList(pis.getMonitorChildrenInstanceIds(Long.valueOf(parentId)).get(0)));
		List<Object> sup = Arrays.<Object> asList(Long.valueOf(parentId), business, parent);
		assertEquals(sup, Arrays.asList(pis.getSupProcessInstanceInfos(childId).get(0)));
		assertEquals(sup, Arrays.asList(pis.getMonitorParentInstanceIds(Long.valueOf(childId)).get(0)));

		uup.setUserInfoByLogin("lisi");
		ts.saveBusinessData(childId, "leave", "L1", Collections.singletonMap("rest0", "事假"));
		ts.forwardProcess(String.valueOf(row[0]), "办结", null, null);
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals("复核", todo("wangwu", business).get(0)[2]);
		assertEquals("事假", ts.queryBusinessData(parentId, "leave", null).get(0).getData().get("rest0"));
	}

	@Test
	public void rejectEndsTheSubProcessAndReturnsToTheParentNode() {
		Object[] row = todo("lisi", business).get(0);
		uup.setUserInfoByLogin("lisi");
		assertEquals("0|1|0|0", ts.checkTaskCanReturn(String.valueOf(row[0])));
		// The third argument is the target node, here the parent's 申请.
		ts.forwardProcess(String.valueOf(row[0]), "驳回", nodeId(parent, "申请"), null);
		assertTrue(todo("lisi", business).isEmpty());
		// The child instance's end date is set, so rejecting ended the child.
		assertNotNull(ts.getDataByHql("select p.end from org.jbpm.graph.exe.ProcessInstance p where p.id = ?",
				new Object[] { Long.valueOf(String.valueOf(row[3])) }).get(0));
		row = todo("zhangsan", business).get(0);
		assertEquals(Arrays.asList("申请", "1"), Arrays.asList(row[2], row[9]));

		uup.setUserInfoByLogin("zhangsan");
		ts.forwardProcess(String.valueOf(row[0]), "送会办", null, null);
		// Submitting again starts a second child, so the node now lists two.
		assertEquals(2, ts.getSubProcessesByPiIdAndNodeId(parentId, nodeId(parent, "会办")).size());
	}

	@Test
	public void fetchingTheParentTaskBackCancelsTheSubProcess() {
		// The first approval record of the parent is zhangsan's submitted task, which is the one
		// fetched back.
		String sent = String.valueOf(ts.getDataByHql("select t.aiTaskId from TwfInfoApproveinfo t where t.aiPiId = ?",
				new Object[] { Long.valueOf(parentId) }).get(0));
		assertEquals("2", ts.fetchTask(sent));
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(sent, String.valueOf(todo("zhangsan", business).get(0)[0]));
		assertTrue(pis.getSubProcessInstanceInfos(parentId).isEmpty());
	}

	@Test
	public void endingTheParentEndsTheSubProcessWithoutMovingTheParentOn() {
		String childId = String.valueOf(todo("lisi", business).get(0)[3]);
		// Both instances end, and no 复核 task exists afterwards, so ending the parent did not move
		// it past 会办.
		assertTrue(pis.changeProcessInstanceStatus(parentId, "3"));
		assertEquals("结束", pis.getMonitorProcessData(Long.valueOf(childId)).getStatus());
		assertEquals("结束", pis.getMonitorProcessData(Long.valueOf(parentId)).getStatus());
		assertTrue(rows("select t.id from org.jbpm.taskmgmt.exe.TaskInstance t where t.processInstance.id = ?"
				+ " and t.name = ?", Long.valueOf(parentId), "复核").isEmpty());
	}

	@Test
	public void anAsynchronousSubProcessLeavesTheParentGoingOn() {
		// A separate copy is deployed so that the class-wide parent keeps its synchronous setting.
		String async = deploy("parent.xml");
		TwfBaseNodesetting setting = pds.getNodesettingByNodeId(nodeId(async, "会办"));
		setting.setNsSubprocessType("0");
		pds.saveObject(setting);
		business = unique("会办");
		pis.startProcess(7L, async, business, "zhangsan", business, null, "送会办", OPINION);
		assertEquals("复核", todo("wangwu", business).get(0)[2]);
		Object[] row = todo("lisi", business).get(0);
		uup.setUserInfoByLogin("lisi");
		ts.forwardProcess(String.valueOf(row[0]), "办结", null, null);
		assertTrue(todo("lisi", business).isEmpty());
		// Exactly one 复核 task, so the child's end did not move the parent a second time.
		assertEquals(1, todo("wangwu", business).size());
	}
}
