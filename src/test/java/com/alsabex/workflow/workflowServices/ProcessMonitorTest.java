/*
 * Checks the monitoring views, status, flow track and process log of two instances built once in
 * setUp. One is a leave instance that lisi forwards to review; the other belongs to a second
 * process and ends as soon as it starts. Tests only read these instances, except the log test.
 * That test appends logs to the ended instance and exports them into a temporary folder.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfInfoProcessLog;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.po.VariableBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 流程监控和流程日志：张三发起请假，李四审批后送王五复核；另一实例发起即办结
 */
public class ProcessMonitorTest extends WorkflowTestBase {

	private static String leave;

	private static String business;

	private static String piId;

	/**
	 * Id of the instance that ended at start.
	 */
	private static String ended;

	/**
	 * Gives each test a fresh directory that is removed afterwards, so the export test can count
	 * exactly the files it wrote.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// Static fields outlive each test object, so this guard runs the setup only once per
		// class.
		if (leave == null) {
			leave = deploy("leave.xml");
			business = unique("监控");
			piId = pis.startProcess(7L, leave, business, "zhangsan", business, null, "送审批", OPINION);
			String direct = deploy("direct.xml");
			// 办结的实例用第2版
			pds.deployProcessFile(String.valueOf(rows("select t.pfId from TwfBaseProcessfile t where t.pfName = ?",
					direct).get(0)));
			// A null transition is passed and the process needs no task, so the instance has ended
			// by the time startProcess returns.
			ended = pis.startProcess(7L, direct, business, "zhangsan", unique("办结"), null, null, OPINION);
			uup.setUserInfoByLogin("lisi");
			// This only forwards, with no handleProcess, so the log gains lisi's submit entry
			// while the review task stays open for wangwu.
			ts.forwardProcess(String.valueOf(todo("lisi", business).get(0)[0]), "送复核", null, null);
		}
	}

	/**
	 * Casts the monitor slot to a list of TwfInfoProcessLog and keeps each action text in order.
	 */
	private List<String> actions(Object logs) {
		List<String> actions = new ArrayList<String>();
		for (TwfInfoProcessLog log : (List<TwfInfoProcessLog>) logs) {
			actions.add(log.getPlAction());
		}
		return actions;
	}

	@Test
	public void monitorDataShowsTheInstanceItsTasksVariablesTokenAndLogs() {
		Long id = Long.valueOf(piId);
		// Slot 0 is the instance bean, 1 the task beans, 2 the variables, 3 the root token id as
		// text, 4 and 5 an empty list and null here, and 6 the log.
		Object[] data = pis.getProcessInstanceMonitorData(id);
		ProcessInstanceBean pib = (ProcessInstanceBean) data[0];
		assertEquals(Arrays.asList(leave, business, "zhangsan", "7", "执行", null), Arrays.asList(pib.getProcessName(),
				pib.getBusinessName(), pib.getStartUserId(), pib.getMainFormId(), pib.getStatus(), pib.getEndDate()));
		List<TaskInstanceBean> tasks = (List<TaskInstanceBean>) data[1];
		assertEquals(3, tasks.size());
		assertEquals(Arrays.asList("申请", "张三", "复核"), Arrays.asList(tasks.get(0).getTaskName(),
				tasks.get(0).getTaskActorName(), tasks.get(2).getNodeName()));
		assertNotNull(tasks.get(1).getEndDate());
		assertNull(tasks.get(2).getEndDate());
		Map<String, String> variables = new HashMap<String, String>();
		for (VariableBean variable : (List<VariableBean>) data[2]) {
			variables.put(variable.getName(), variable.getValue());
		}
		// The handler chosen for a node is kept in a variable named com.alsabex.taskPoint_ plus
		// the node id, so the review node maps to wangwu.
		assertEquals(Arrays.asList("zhangsan", business, "wangwu"), Arrays.asList(variables.get("processStarter"),
				variables.get("businessName"), variables.get("com.alsabex.taskPoint_" + tasks.get(2).getNodeId())));
		assertEquals(String.valueOf(pis.getDataByHql("select p.rootToken.id from org.jbpm.graph.exe.ProcessInstance p"
				+ " where p.id = ?", new Object[] { id }).get(0)), data[3]);
		assertEquals(Arrays.asList(Collections.emptyList(), null), Arrays.asList(data[4], data[5]));
		List<String> actions = Arrays.asList("[张三]启动流程[" + business + "]", "由[张三]处理完毕，选择[送审批]路径提交",
				"由[李四]处理完毕，选择[送复核]路径提交");
		assertEquals(actions, actions(data[6]));

		// The definition view carries the same log, in slot 4.
		Object[] pd = pis.getPDMonitorData(id);
		assertEquals(actions, actions(pd[4]));
		assertEquals(Arrays.asList(Collections.emptyList(), null), Arrays.asList(pd[5], pd[6]));

		// Only the ended instance has an end date, and ids of -1 give null from both lookups.
		pib = pis.getMonitorProcessData(Long.valueOf(ended));
		assertEquals(Arrays.asList("结束", "2"), Arrays.asList(pib.getStatus(), pib.getProcessVersion()));
		assertNotNull(pib.getEndDate());
		assertNull(pis.getMonitorProcessData(-1L));
		assertNull(pis.getMonitorTokenData(-1L));
	}

	@Test
	public void processStatusAndFlowTrackShowWhereTheInstanceIs() {
		// Slot 6 lists the open nodes; each entry gives kind, name and handler login at positions
		// 0, 1 and 3.
		Object[] status = pis.getProcessStatusByPiId(piId);
		assertEquals(Arrays.asList(piId, business, "zhangsan"), Arrays.asList(status[0], status[3], status[4]));
		Object[] node = ((Collection<Object[]>) status[6]).iterator().next();
		assertEquals(1, ((Collection) status[6]).size());
		assertEquals(Arrays.asList("task", "复核", "wangwu"), Arrays.asList(node[0], node[1], node[3]));
		// The ended instance has no open node, so the collection is empty rather than null.
		assertTrue(((Collection) pis.getProcessStatusByPiId(ended)[6]).isEmpty());
		assertNull(pis.getProcessStatusByPiId(""));

		List<String> tracks = new ArrayList<String>();
		for (TwfBaseFlowtrack track : pis.getFlowTrackByProcessInstanceId(piId)) {
			// Each track joins previous node, transition and next node, so the first reads 开始 + 提交
			// + 申请.
			tracks.add(track.getFtPrename() + track.getFtTrname() + track.getFtNextname());
		}
		assertEquals(Arrays.asList("开始提交申请", "申请送审批审批", "审批送复核复核"), tracks);
		assertNull(pis.getFlowTrackByProcessInstanceId(""));
	}

	@Test
	public void processLogIsAddedListedAndExportedToWord() throws Exception {
		Long id = Long.valueOf(ended);
		pis.addProcessLog(0L, id, "办结", "补录", "lisi", "李四", "127.0.0.1", "补录意见", id, "0");
		pis.addProcessLog(0L, id, "办结", "归档", "wangwu", "王五", "127.0.0.1", "归档完毕", id, "1");
		// Logs come back in insertion order, so the two entries just added are the last two rows.
		List<Object[]> logs = pis.getProcessLogByProcessInstanceId(ended);
		Object[] last = logs.get(logs.size() - 1);
		assertEquals(Arrays.asList("办结", "归档", "王五", "归档完毕"), Arrays.asList(last[1], last[2], last[3], last[5]));
		assertEquals("补录意见", logs.get(logs.size() - 2)[5]);

		pis.exportProcessLogAsWordByPiId(ended, folder.getRoot().getPath(), "日志");
		// The export is an OLE2 file whose WordDocument stream holds HTML, which is read here in
		// one piece as UTF-8 text.
		POIFSFileSystem word = new POIFSFileSystem(new File(folder.getRoot(), "日志.doc"));
		String html = new Scanner(word.createDocumentInputStream("WordDocument"), "UTF-8").useDelimiter("\\A").next();
		word.close();
		// Counting <tr> gives one row per log plus a header row; with four logs, for example, the
		// split yields six pieces and the count is five.
		assertEquals(logs.size() + 1, html.split("<tr>").length - 1);
		for (String cell : Arrays.asList("补录", "李四", "补录意见", "归档", "王五", "归档完毕")) {
			// Each cell value is written right after a non-breaking-space entity.
			assertTrue(cell, html.contains("&nbsp;" + cell + "</td>"));
		}
		// A null file name still produces a file, so the folder then holds two.
		pis.exportProcessLogAsWordByPiId(piId, folder.getRoot().getPath(), null);
		assertEquals(2, folder.getRoot().list().length);
		try {
			// A target folder that does not exist makes the export throw, with the path in the
			// message.
			pis.exportProcessLogAsWordByPiId(piId, new File(folder.getRoot(), "无").getPath(), "日志");
			fail();
		} catch (WorkflowException e) {
			assertTrue(e.getMessage().contains("无"));
		}
	}
}
