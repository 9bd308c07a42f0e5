package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.strongmvc.orm.hibernate.Page;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * 办理任务：打开、签收、保存意见、提交、回退、取回、条件分支、业务数据、办理记录
 */
public class TaskHandlingTest extends WorkflowTestBase {

	/**
	 * The suggestion becomes the opinion content, and CAInfo becomes the signature column.
	 */
	private static final String OPINION2 = "{\"suggestion\":\"准假\",\"CAInfo\":\"签名\"}";

	private static String leave;

	private static String decision;

	/**
	 * Renewed before each test; the decision test renews it again for each branch.
	 */
	private String business;

	@Before
	public void setUp() {
		if (leave == null) {
			leave = deploy("leave.xml");
			decision = deploy("decision.xml");
		}
		business = unique("办理");
	}

	/**
	 * 张三发起请假并提交到审批，返回流程实例ID
	 */
	private String startLeave() {
		// Submits the first task with OPINION, so lisi holds an approval task when this returns.
		return pis.startProcess(7L, leave, business, "zhangsan", business, null, "送审批", OPINION);
	}

	/**
	 * 发起人以请假天数发起条件流程，停在申请环节，返回申请任务ID
	 */
	private String startDecision(String starter, String days) {
		as(starter);
		// The days value is stored under the business name before the start, so the decision can
		// read it when the first task is forwarded.
		form.records.put(business, Collections.<String, Object> singletonMap("days", days));
		// Stops at the first task, so the starter holds the task that is returned.
		pis.startProcessToFistNode(7L, decision, business, starter, business, null, null, OPINION);
		return taskOf(starter);
	}

	private String taskOf(String userId) {
		return taskOf(userId, business);
	}

	private void as(String userId) {
		uup.setUserInfoByLogin(userId);
	}

	@Test
	public void openingATaskTellsWhatItIsAndWhoMayDoIt() {
		String taskId = startDecision("zhangsan", "5");
		// The starter opening his own task gets f4.
		assertEquals("f4", ts.judgeTaskCanBeDone(taskId));
		// At the first node nothing can be sent back, so all four flags are 0; at approval the
		// first flag becomes 1.
		assertEquals("0|0|0|0", ts.checkTaskCanReturn(taskId));
		// The node's form setting: an empty field, then the business id, then form id 7.
		assertEquals("form,," + business + ",7", ts.getProcessNodeSettingInfo(taskId));
		assertArrayEquals(new Object[] { "7", business }, ts.getFormIdAndBusinessIdByTaskInstanceId(taskId).get(0));
		assertEquals("edit", ts.getWordPrivilByTaskId(taskId));
		assertEquals("edit", ts.getSecondNodeWordPrivilByWorkflowName(decision));
		assertEquals("edit", pis.getFirstTaskNodeWordPrivilByWorkflowName(decision));
		Object[] task = ts.getTaskInstanceByTiId(taskId);
		// Positions 0, 2 and 3 hold the node name, null and false.
		assertEquals(Arrays.asList("申请", null, false), Arrays.asList(task[0], task[2], task[3]));
		assertEquals(Arrays.asList("zhangsan"), ts.getTaskInstanceInfoByTiId(taskId).getActorIdLst());
		assertTrue(ts.checkIsFirstTaskNode(taskId));
		Object[] handle = ts.getProcessHandleByTaskInstanceId(taskId).get(0);
		assertEquals(Arrays.asList("申请", "张三", "同意"), Arrays.asList(handle[1], handle[4], handle[5]));

		// With days 5, forwarding along 送出 reaches approval.
		ts.forwardProcess(taskId, "送出", null, null);
		as("lisi");
		String approval = taskOf("lisi");
		assertFalse(ts.checkIsFirstTaskNode(approval));
		assertEquals("1|0|0|0", ts.checkTaskCanReturn(approval));
	}

	@Test
	public void receiveTaskClaimsTheTaskForItsHandler() {
		startLeave();
		String taskId = taskOf("lisi");
		as("lisi");
		ts.receiveTask("lisi", taskId, "1");
		assertEquals(1, ts.getTodoTaskInfoByUserId(new Page(10), "lisi", "doing", null, business, null, null,
				null, null).getResult().size());
		assertTrue(ts.getTodoTaskInfoByUserId(new Page(10), "lisi", "todo", null, business, null, null, null,
				null).getResult().isEmpty());
		assertEquals(Arrays.asList("审批"), rows("select t.biState from TwfInfoBuspdi t where t.aiBiName = ?",
				business));
		as("zhaoliu");
		// Another user opening the claimed task gets a code starting with f3|.
		assertTrue(ts.judgeTaskCanBeDone(taskId).startsWith("f3|"));
	}

	@Test
	public void handleProcessSavesTheOpinionAndResumesTheOtherCountersignTasks() {
		// Days 5 sends the instance to approval, with one task each for lisi and wangwu.
		ts.forwardProcess(startDecision("zhangsan", "5"), "送出", null, null);
		String mine = taskOf("lisi");
		String other = taskOf("wangwu");
		as("lisi");
		// After claiming with "0", opening the other task gives a code starting with f1|.
		ts.receiveTask("lisi", mine, "0");
		assertTrue(ts.judgeTaskCanBeDone(other).startsWith("f1|"));

		// Handling lisi's task makes the other task workable again (f4). It also stores the
		// opinion with signature, actor and action, plus form 9 with business id A9.
		ts.handleProcess(mine, "同意", "1", 9L, "A9", OPINION2, "lisi");
		assertEquals("f4", ts.judgeTaskCanBeDone(other));
		assertArrayEquals(new Object[] { "准假", "签名", "李四", "同意" }, (Object[]) rows(
				"select t.aiContent, t.aiDigital, t.aiActor, t.aiAction from TwfInfoApproveinfo t"
						+ " where t.aiTaskId = ?", Long.valueOf(mine)).get(0));
		assertEquals(Arrays.asList("A9"), rows("select t.wrBusinessId from TwfInfoProbusrelation t"
				+ " where t.twfInfoBuspdi.aiBiName = ? and t.wrFormId = 9", business));
	}

	@Test
	public void theFirstBusinessFormGivesAnInstanceWithoutOneItsBusinessId() {
		pis.startProcess(7L, leave, null, "zhangsan", business, null, "送审批", OPINION);
		as("lisi");
		ts.handleProcess(taskOf("lisi"), "送复核", "1", 9L, "A9", OPINION, "lisi");
		// handleProcess does not forward, so taskOf finds the same task; the first form given, A9,
		// becomes the instance's business id, and the later A8 does not replace it.
		ts.handleProcess(taskOf("lisi"), "送复核", "1", 8L, "A8", OPINION, "lisi");
		assertEquals(Arrays.asList("A9"), rows("select p.businessId from org.jbpm.graph.exe.ProcessInstance p"
				+ " where p.businessName = ?", business));
	}

	@Test
	public void forwardProcessHandsOnToTheNextNodeAndItsHandlers() {
		pis.startProcessToFistNode(7L, leave, business, "zhangsan", business, null, null, null);
		String taskId = taskOf("zhangsan");
		String approval = nodeId(leave, "审批");
		// Each next-node entry joins notActiveSet, node id, node name and 0 with |.
		String next = "notActiveSet|" + approval + "|审批|0";
		Object[] transition = (Object[]) ts.getNextTransitionsByTaskId(Long.valueOf(taskId)).get(0);
		// The transition row holds name, an id also returned for the first task node, type 0 and
		// the set of next nodes.
		assertEquals(Arrays.asList("送审批", "0", Collections.singleton(next)),
				Arrays.asList(transition[0], transition[2], transition[3]));
		assertEquals("提交", ((Object[]) ts.getStartNodeTransitions(leave).get(0))[0]);
		assertEquals(transition[1], ((Object[]) ts.getFirstTaskNodeTransitions(leave).get(0))[1]);
		assertEquals("送审批", ((Object[]) ts.getFirstTaskNodeConcurrentTrans(leave).get(0))[0]);
		assertEquals(Collections.singleton(next), ts.getSecondNodeActor(leave, "0", null));
		assertEquals(Collections.singleton(next), ts.getToSetTaskNode(taskId, "0", null));
		assertEquals("lisi", ((Object[]) ts.getToSelectActorsForTasknode(approval, taskId).get(0))[0]);
		assertEquals("zhangsan", ts.getProcessStartorByTaskId(taskId));
		assertEquals(Collections.singleton("zhangsan"), ts.getCurrentHandlersByTaskId(taskId));

		ts.forwardProcess(taskId, "送审批", null, null);
		assertTrue(todo("zhangsan", business).isEmpty());
		assertEquals("审批", todo("lisi", business).get(0)[2]);
		// Forwarding sends a notice to lisi and a message with an empty kind to the starter, both
		// at urgency 0.
		assertTrue(app.sent.contains("system [notice] [lisi] [" + business + "] urgency=0"));
		assertTrue(app.sent.contains("system [] [zhangsan] [" + business + "] urgency=0"));
		// Flow tracks in id order: the start transition, then the one just taken.
		assertEquals(Arrays.asList("提交", "送审批"), rows("select t.ftTrname from TwfBaseFlowtrack t, TwfInfoBuspdi b"
				+ " where t.ftProcessinstanceid = b.aiPiId and b.aiBiName = ? order by t.ftId", business));
		// The transition type taken into a node is kept in a variable named
		// com.alsabex.task.preTranType_ plus the node id.
		assertEquals(Arrays.asList("0"), rows("select v.value from org.jbpm.context.exe.variableinstance.StringInstance v"
				+ " where v.name = ? and v.processInstance.businessName = ?", "com.alsabex.task.preTranType_"
				+ approval, business));
	}

	@Test
	public void sendBackGoesToTheLastStepOrToAChosenNode() {
		startLeave();
		as("lisi");
		ts.forwardProcess(taskOf("lisi"), "送复核", null, null);
		as("wangwu");
		// Going back one step removes wangwu's task and gives lisi a new approval task, whose
		// column 9 reads 1.
		ts.forwardProcess(taskOf("wangwu"), "回退到上一步", null, null);
		assertTrue(todo("wangwu", business).isEmpty());
		Object[] row = todo("lisi", business).get(0);
		assertEquals(Arrays.asList("审批", "1"), Arrays.asList(row[2], row[9]));

		as("lisi");
		// A send-back with a target node id goes straight to that node, here back to the starter.
		ts.forwardProcess(String.valueOf(row[0]), "回退", nodeId(leave, "申请"), null);
		assertTrue(todo("lisi", business).isEmpty());
		row = todo("zhangsan", business).get(0);
		assertEquals(Arrays.asList("申请", "1"), Arrays.asList(row[2], row[9]));
	}

	@Test
	public void aNodeLeftWithoutHandlersCanBeEnteredAgain() {
		as("wangwu");
		// wangwu starts the instance and, as taskOf shows, holds the next task himself.
		pis.startProcess(7L, leave, business, "wangwu", business, null, "送审批", OPINION);
		ts.forwardProcess(taskOf("wangwu"), "送复核", null, null);
		// The open review task is read directly from jBPM by business name.
		String review = String.valueOf(rows("select t.id from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.processInstance.businessName = ? and t.end is null", business).get(0));
		ts.forwardProcess(review, "回退到上一步", null, null);
		// After the send-back the approval task is forwarded again, and exactly one open task at
		// 复核 must remain.
		ts.forwardProcess(taskOf("wangwu"), "送复核", null, null);
		assertEquals(Arrays.asList("复核"), rows("select t.name from org.jbpm.taskmgmt.exe.TaskInstance t"
				+ " where t.processInstance.businessName = ? and t.end is null", business));
	}

	@Test
	public void fetchTaskTakesBackTheTaskSentOn() {
		String piId = startLeave();
		// The first opinion row's task id is the task the starter submitted.
		String sent = String.valueOf(rows("select t.aiTaskId from TwfInfoApproveinfo t where t.aiPiId = ?",
				Long.valueOf(piId)).get(0));
		String cancelled = taskOf("lisi");
		// Fetching before the next handler claims his task returns 2, cancels lisi's task and
		// reopens the same task id for the starter.
		assertEquals("2", ts.fetchTask(sent));
		assertTrue(todo("lisi", business).isEmpty());
		assertEquals(sent, taskOf("zhangsan"));
		// The cancelled task is listed for lisi with its node, business name and the notice text.
		Object[] row = (Object[]) ts.getCancelTasks(new Page(10), "lisi").getResult().get(0);
		assertEquals(Arrays.asList(cancelled, "审批", business, "张三对流程进行了取回操作，该任务已经被取消。"),
				Arrays.asList(String.valueOf(row[0]), row[1], row[2], row[3]));

		ts.forwardProcess(sent, "送审批", null, null);
		as("lisi");
		ts.receiveTask("lisi", taskOf("lisi"), "1");
		as("zhangsan");
		// Once lisi has claimed the new task, fetching returns 1 instead.
		assertEquals("1", ts.fetchTask(sent));
	}

	@Test
	public void decisionRoutesByFormValueAndByTheStartersPost() {
		ts.forwardProcess(startDecision("zhangsan", "5"), "送出", null, null);
		assertEquals("审批", todo("lisi", business).get(0)[2]);

		business = unique("办理");
		// Days 2 ends the instance without creating an approval task.
		ts.forwardProcess(startDecision("zhangsan", "2"), "送出", null, null);
		assertTrue(todo("lisi", business).isEmpty());
		assertTrue(ended(business));

		business = unique("办理");
		// Starter lisi with days 5 also ends, so the route depends on the starter as well.
		ts.forwardProcess(startDecision("lisi", "5"), "送出", null, null);
		assertTrue(ended(business));
	}

	@Test
	public void businessDataIsSavedQueriedAndDeleted() {
		String piId = startLeave();
		Map<String, String> data = new HashMap<String, String>();
		data.put("rest0", "病假");
		data.put("rest99", "三天");
		ts.saveBusinessData(piId, "leave", "L1", data);
		// Saving the same type and business id again merges the data: rest0 is overwritten and
		// rest99 is kept.
		ts.saveBusinessData(piId, "leave", "L1", Collections.singletonMap("rest0", "事假"));
		ts.saveBusinessData(piId, "trip", "T1", Collections.singletonMap("rest5", "北京"));
		// A different type adds a second record, so a query with null type and business id finds
		// two.
		assertEquals(2, ts.queryBusinessData(piId, null, null).size());
		Map<String, String> saved = ts.queryBusinessData(piId, "leave", null).get(0).getData();
		assertEquals(Arrays.asList("事假", "三天"), Arrays.asList(saved.get("rest0"), saved.get("rest99")));

		// Deleting by type and business id leaves only the trip record.
		ts.deleteBusinessData(piId, "leave", "L1");
		assertEquals("trip", ts.queryBusinessData(piId, null, null).get(0).getBusinessType());
		assertEquals(1, ts.queryBusinessData(piId, null, null).size());
	}

	@Test
	public void handlingHistoryIsKeptPerNode() {
		String piId = startLeave();
		String taskId = taskOf("lisi");
		// In handled rows per node, column 2 is the actor name and column 3 the opinion.
		Object[] done = (Object[]) ts.getHandleRecordByNode(piId, nodeId(leave, "申请")).get(0);
		assertEquals(Arrays.asList("张三", "同意"), Arrays.asList(done[2], done[3]));
		Object[] open = (Object[]) ts.getCurrentHandleByNode(piId, nodeId(leave, "审批")).get(0);
		// In open rows, column 1 is the display name with a trailing space, column 4 the login and
		// column 5 the task id.
		assertEquals(Arrays.asList("李四 ", "lisi", taskId), Arrays.asList(open[1], open[4], String.valueOf(open[5])));
		assertEquals("张三", ts.getTruePreTaskInfosByTiId(taskId).get(0).getTaskActorName());

		TwfBaseFlowtrack track = new TwfBaseFlowtrack();
		track.setFtProcessinstanceid(Long.valueOf(piId));
		track.setFtTrname("补录");
		// The saved track is appended after the two made by the start, in ftId order.
		ts.saveFlowTrack(track);
		assertEquals(Arrays.asList("提交", "送审批", "补录"), rows("select t.ftTrname from TwfBaseFlowtrack t"
				+ " where t.ftProcessinstanceid = ? order by t.ftId", Long.valueOf(piId)));
	}
}
