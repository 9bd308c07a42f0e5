/*
 * Covers the process definition service: process types, design and renaming of process files,
 * deployment, history versions, delegations, node settings with transition plugins and navigation,
 * catalogue and monitoring lists, and the jBPM job executor's wait period. Each test builds its
 * own data from the example leave design, renamed through content(name), so every test gets a
 * distinct process. saveFile creates a type and a file, deployFile also deploys it, and
 * startToApproval starts an instance and returns lisi's approval task. HQL lookups go through
 * first(), and hasRow compares whole result rows as arrays.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.ToaInfoDelegation;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseProcessfile;
import com.alsabex.workflow.bo.TwfBaseWorkflow;
import com.alsabex.workflow.bo.TwfInfoProcessType;
import com.alsabex.workflow.workflowTimer.MyJobExecutor;
import com.strongmvc.orm.hibernate.Page;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.jbpm.JbpmConfiguration;
import org.jbpm.graph.def.Node;
import org.jbpm.job.executor.JobExecutorThread;
import org.junit.Test;

/**
 * 流程定义服务：流程分类、流程文件、部署、历史版本、委托、节点设置、目录和job执行器
 */
public class ProcessDefinitionServiceTest extends WorkflowTestBase {

	/**
	 * Milliseconds in a day, used to place delegation dates one or two days around now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * 示例请假流程的设计内容，流程名换成name
	 */
	private String content(String name) {
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// resource as one token; every occurrence of 请假流程 is then replaced.
		return new Scanner(getClass().getResourceAsStream("/com/alsabex/workflow/example/leave.xml"),
				"UTF-8").useDelimiter("\\A").next().replace("请假流程", name);
	}

	/**
	 * 以张三新建流程分类和流程文件（李四可设计），content不为null时保存为其内容，返回流程文件ID
	 */
	private Long saveFile(String name, String content) {
		// The type is saved first so that its generated ptId can be passed to saveProcessFile.
		TwfInfoProcessType type = new TwfInfoProcessType();
		type.setPtName(name + "类");
		pds.saveProcessType(type);
		// The designer value ulisi$office, is the one the later visibility checks for lisi rely
		// on.
		pds.addOrUpdateProcess(null, name, "", "ulisi$office,", "");
		// With null content the file exists but has no design, which the deployment test relies on
		// for its error message.
		if (content != null) {
			pds.saveProcessFile(content, name, String.valueOf(type.getPtId()));
		}
		// The file id is found by name, so each name must be distinct; get(0) picks the first
		// match.
		return (Long) first("select t.pfId from TwfBaseProcessfile t where t.pfName = ?", name);
	}

	/**
	 * 以新的流程名部署请假流程，返回流程文件ID
	 */
	private Long deployFile(String name) {
		Long pfId = saveFile(name, content(name));
		// An empty string means the deployment succeeded; failures come back as message text.
		assertEquals("", pds.deployProcessFile(String.valueOf(pfId)));
		return pfId;
	}

	private Long typeOf(Long pfId) {
		return (Long) first("select t.twfInfoProcessType.ptId from TwfBaseProcessfile t where t.pfId = ?", pfId);
	}

	private Long pdId(String name) {
		// max picks the newest definition when a file has been deployed more than once.
		return (Long) first("select max(t.wfPdid) from TwfBaseWorkflow t where t.wfName = ?", name);
	}

	private String nodeId(Long pdId, String nodeName) {
		// Queries jBPM's Node entity directly by definition id and node name.
		return String.valueOf(first("select n.id from org.jbpm.graph.def.Node n"
				+ " where n.processDefinition.id = ? and n.name = ?", pdId, nodeName));
	}

	private Object first(String hql, Object... values) {
		return pds.getDataByHql(hql, values).get(0);
	}

	/**
	 * 发起一个实例，返回审批节点上李四的任务ID
	 */
	private String startToApproval(String process, String business) {
		pis.startProcess(7L, process, business + "-ID", "zhangsan", business, null, "送审批", OPINION);
		// Column 0 of lisi's first open task for this business is the task id.
		return String.valueOf(todo("lisi", business).get(0)[0]);
	}

	/**
	 * Arrays.equals compares element by element, so a row matches only if every column and the
	 * column count agree; a Long and an Integer of equal value do not match.
	 */
	private static boolean hasRow(List rows, Object... row) {
		for (Object r : rows) {
			if (Arrays.equals((Object[]) r, row)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void processTypes() {
		String name = unique("分类");
		TwfInfoProcessType type = new TwfInfoProcessType();
		type.setPtName(name);
		type.setPtDescription("说明" + name);
		// Returns true while the name is still free and false once a type holds it.
		assertTrue(pds.checkProcessTypeByTypeName(name));
		pds.saveProcessType(type);
		String id = String.valueOf(type.getPtId());
		assertFalse(pds.checkProcessTypeByTypeName(name));
		assertEquals(name, pds.getProcessTypeByTypeId(id).getPtName());
		Page page = pds.getProcessTypeList(new Page(10));
		// The type just saved comes first in the default page.
		assertEquals(type.getPtId(), ((TwfInfoProcessType) page.getResult().get(0)).getPtId());
		// The search by name and description fragment with 0 finds the type. The search by its own
		// id with 1 finds nothing, and 1 is the ptType later given to the system type.
		page = pds.getProcessTypeList(new Page(10), null, name, "说明", "0");
		assertEquals(1, page.getTotalCount());
		assertEquals(type.getPtId(), ((TwfInfoProcessType) page.getResult().get(0)).getPtId());
		assertEquals(0, pds.getProcessTypeList(new Page(10), id, null, null, "1").getTotalCount());
		// Type rows are id, name and a null third column.
		assertTrue(hasRow(pds.getAllProcessTypeList(), type.getPtId(), name, null));

		TwfInfoProcessType system = new TwfInfoProcessType();
		system.setPtName(name + "系统");
		system.setPtType("1");
		pds.saveProcessType(system);
		// The answers are the strings true or false; one type with ptType 1 in the comma-separated
		// list makes the whole list undeletable.
		assertEquals("true", pds.checkProcessTypeCanDel(id));
		assertEquals("false", pds.checkProcessTypeCanDel(id + "," + system.getPtId()));

		// 删除分类时连同其下已部署的流程文件、流程定义和实例
		String process = unique("分类流程");
		// The type that saveFile creates for this deployed file is deleted in the same
		// comma-separated call as the first type.
		Long pfId = deployFile(process);
		String pdId = String.valueOf(pdId(process));
		startToApproval(process, unique("分类业务"));
		String typeId = String.valueOf(typeOf(pfId));
		pds.delProcessType(id + "," + typeId);
		assertNull(pds.getProcessTypeByTypeId(id));
		assertNull(pds.getProcessTypeByTypeId(typeId));
		assertNull(pds.getProcessfileByPfId(String.valueOf(pfId)));
		// getProcessfileById takes a definition id and returns null once the definition is gone.
		assertNull(pds.getProcessfileById(pdId));
		assertTrue(pds.getNodeInfosByProcessName(process).isEmpty());
		assertEquals(0, pds.getProcessInstancePageByDefinitionId(new Page(10), pdId).getTotalCount());
	}

	@Test
	public void designAndSaveProcessFiles() {
		String name = unique("设计");
		Long pfId = saveFile(name, content(name));
		// The two-argument check is true when a file other than the given id holds the name: -1
		// excludes nothing, while pfId excludes the file itself. The one-argument form is still
		// false before deployment.
		assertTrue(pds.checkProcessFileName(name, -1L));
		assertFalse(pds.checkProcessFileName(name, pfId));
		assertFalse(pds.checkProcessFileName(name));
		TwfBaseProcessfile file = pds.getProcessfileByPfId(String.valueOf(pfId));
		// saveFile passes no 7, so the main form id comes from the design content; 0 marks the
		// file as not deployed.
		assertEquals(Long.valueOf(7), file.getPfMainformId());
		assertEquals("0", file.getPfIsDeploy());

		// 改名时流程定义里的名称一起改
		String renamed = unique("改名");
		TwfBaseProcessfile change = new TwfBaseProcessfile();
		change.setPfId(pfId);
		change.setPfName(renamed);
		change.setPfProDesigner("ulisi$office,");
		// Only id, name and designer are set on change; the rename also rewrites the
		// process-definition name inside the stored content.
		pds.addOrUpdateProcessFile(change);
		file = pds.getProcessfileByPfId(String.valueOf(pfId));
		assertEquals(renamed, file.getPfName());
		assertTrue(file.getPfContent().startsWith("<docroot><workflow><process-definition name=\"" + renamed + "\""));
		assertTrue(pds.checkProcessFileName(renamed, -1L));

		// 创建人和设计人看得到，别人看不到
		assertEquals(1, pds.getToDesignProcessFilePage(new Page(10), renamed, null, null, "张三", name + "类", "0")
				.getTotalCount());
		// Without filters, the renamed file comes first.
		Page page = pds.getToDesignProcessFilePage(new Page(10));
		assertEquals(pfId, ((TwfBaseProcessfile) page.getResult().get(0)).getPfId());
		// The eighth argument is the user checked: lisi as designer sees the file, and wangwu sees
		// none.
		assertEquals(1, pds.getToDesignProcessFileForPage(new Page(10), renamed, null, null, null, null, null,
				"lisi", null, null).getTotalCount());
		assertEquals(0, pds.getToDesignProcessFileForPage(new Page(10), renamed, null, null, null, null, null,
				"wangwu", null, null).getTotalCount());
		// This shorter overload takes the user from the login, so wangwu's login hides the file as
		// well.
		uup.setUserInfoByLogin("wangwu");
		assertEquals(0, pds.getToDesignProcessFilePage(new Page(10), renamed, null, null, null, null, null)
				.getTotalCount());

		// Form 7 is listed as 请假单, and its fields are days and reason.
		assertArrayEquals(new String[] { "7", "请假单" }, (String[]) pds.getAllFormsList("7").get(0));
		assertEquals(Arrays.asList("days", "reason"), pds.getFormDomains("7"));

		pds.delProcessFile(String.valueOf(pfId));
		assertNull(pds.getProcessfileByPfId(String.valueOf(pfId)));
	}

	@Test
	public void editProcessFileKeepsDeployedVersionAndOpenTasksInStep() {
		String process = unique("编辑");
		deployFile(process);
		String taskId = startToApproval(process, unique("编辑业务"));
		// Reads the form id stored on the open jBPM task instance.
		String formOfTask = "select ti.formId from org.jbpm.taskmgmt.exe.TaskInstance ti where ti.id = ?";
		assertEquals("9", first(formOfTask, Long.valueOf(taskId)));

		// Replaces the busi flag approve with check in the design; getBusiFlagByTaskId reports
		// this flag at index 3.
		String edited = content(process).replace(">approve<", ">check<");
		// Editing updates both the stored version's content and the file's content, and the open
		// task picks up the new flag while keeping form 9.
		assertEquals("", pds.editProcessFile(edited, process));
		TwfBaseWorkflow version = (TwfBaseWorkflow) first("from TwfBaseWorkflow t where t.wfName = ?", process);
		assertEquals(edited, version.getWfContent());
		assertEquals(edited, pds.getProcessfileByPfId(String.valueOf(version.getTwfBaseProcessfile().getPfId()))
				.getPfContent());
		assertEquals("check", pds.getBusiFlagByTaskId(taskId)[3]);
		assertEquals("9", first(formOfTask, Long.valueOf(taskId)));

		// 审批节点换用自己的另一张表单、再换回主表单：未办任务跟着换
		pds.editProcessFile(edited.replace("审批单,9", "审批单,8"), process);
		// Changing the node's form from 9 to 8 in the design moves the open task to form 8.
		assertEquals("8", first(formOfTask, Long.valueOf(taskId)));
		// Giving 0 as the node form puts the open task on the main form 7.
		pds.editProcessFile(edited.replace("审批单,9", "审批单,0"), process);
		assertEquals("7", first(formOfTask, Long.valueOf(taskId)));
	}

	@Test
	public void deployTwoFilesOneWithoutContent() {
		String empty = unique("空流程");
		String valid = unique("有效流程");
		Long emptyId = saveFile(empty, null);
		Long validId = saveFile(valid, content(valid));

		String message = "流程\"" + empty + "\"尚未设计模型文件，无法部署！";
		// The file without content yields the message, while the valid file in the same call is
		// still deployed.
		assertEquals(message, pds.deployProcessFile(emptyId + "," + validId));
		assertEquals("0", pds.getProcessfileByPfId(String.valueOf(emptyId)).getPfIsDeploy());
		assertEquals("1", pds.getProcessfileByPfId(String.valueOf(validId)).getPfIsDeploy());
		// The first deployment is version 1, returned as a string.
		assertEquals("1", pds.lastProcessDefinitionVersion(validId));
		assertEquals(validId, pds.getProcessfileById(String.valueOf(pdId(valid))).getPfId());
		assertTrue(pds.checkProcessFileName(valid));
		// The example design yields five node settings.
		assertEquals(5, pds.getNodeInfosByProcessName(valid).size());

		// 未知的文件ID也给出提示，多个提示用逗号隔开
		assertEquals(message + ",流程\"-1\"尚未设计模型文件，无法部署！", pds.deployProcessFile(emptyId + ",-1"));
	}

	@Test
	public void historyVersions() {
		String process = unique("版本");
		Long pfId = deployFile(process);
		Long firstPdId = pdId(process);
		// Saving the same content again and redeploying creates version 2 of the same file.
		pds.saveProcessFile(content(process), process, String.valueOf(typeOf(pfId)));
		assertEquals("", pds.deployProcessFile(String.valueOf(pfId)));
		assertEquals("2", pds.lastProcessDefinitionVersion(pfId));

		// 历史版本不含最新版本
		Page<TwfBaseWorkflow> page = pds.getProcessDefinitionHistoryVersion(pfId, new Page<TwfBaseWorkflow>(10));
		// The single history row is the first deployment's definition.
		assertEquals(1, page.getTotalCount());
		TwfBaseWorkflow old = page.getResult().get(0);
		assertEquals(firstPdId, old.getWfPdid());
		// The string argument filters by version: 1 matches the old version, and 2 matches nothing
		// because version 2 is the current one.
		assertEquals(1, pds.getProcessDefinitionHistoryVersion(pfId, "1", new Page<TwfBaseWorkflow>(10)).getTotalCount());
		assertEquals(0, pds.getProcessDefinitionHistoryVersion(pfId, "2", new Page<TwfBaseWorkflow>(10)).getTotalCount());
		assertEquals("1", pds.getProcessDefinitionHistoryVersion(old.getWfId()).getWfVesion());

		// 改历史版本：只改该版本的内容和节点设置
		String edited = content(process).replace(">approve<", ">old<");
		// The busi flag at index 1 shows that the edit reached the first definition's approval
		// node only.
		assertEquals("", pds.editProcessDefinitionHistoryVersion(edited, old.getWfId()));
		assertEquals(edited, pds.getProcessDefinitionHistoryVersion(old.getWfId()).getWfContent());
		assertEquals("old", pds.getBusiFlagByNodeId(nodeId(firstPdId, "审批"))[1]);
		assertEquals("approve", pds.getBusiFlagByNodeId(nodeId(pdId(process), "审批"))[1]);

		// 设计人李四看得到，王五看不到
		uup.setUserInfoByLogin("lisi");
		assertEquals(1, pds.getProcessDefinitionHistoryVersion(pfId, new Page<TwfBaseWorkflow>(10)).getTotalCount());
		uup.setUserInfoByLogin("wangwu");
		assertEquals(0, pds.getProcessDefinitionHistoryVersion(pfId, new Page<TwfBaseWorkflow>(10)).getTotalCount());
	}

	@Test
	public void delegations() {
		String process = unique("委托");
		Long pfId = deployFile(process);
		// Selectable-process rows are file id, name, type id and type name.
		Object[] row = { pfId, process, typeOf(pfId), process + "类" };
		List selectable = pds.getSelectProcessList();
		assertTrue(hasRow(selectable, row));
		// With no delegation yet, checkDelegation returns null.
		assertNull(pds.checkDelegation(process, "zhangsan"));

		// 张三把该流程委托给李四，昨天起已生效
		ToaInfoDelegation delegation = new ToaInfoDelegation();
		delegation.setDeUserId("zhangsan");
		delegation.setDeUserRealname("张三");
		delegation.setDeDeleId("lisi");
		delegation.setDhDeleRealname("李四");
		delegation.setDeIsStart("1");
		delegation.setDeIsOuttime("0");
		delegation.setDeRest1("0");
		delegation.setDeStartDate(new Date(System.currentTimeMillis() - DAY));
		delegation.setDeEndDate(new Date(System.currentTimeMillis() + DAY));
		// Each entry joins a file id and a process name with a comma.
		pds.addDelegationDetail(delegation, new String[] { pfId + "," + process });
		String deId = String.valueOf(delegation.getDeId());

		// A delegated process drops out of the selectable list, leaving one row fewer.
		assertEquals(selectable.size() - 1, pds.getSelectProcessList().size());
		// The delegation period runs from one day back to one day ahead, so it covers now and
		// checkDelegation names lisi.
		assertEquals("lisi", pds.checkDelegation(process, "zhangsan"));
		assertEquals("lisi", pds.getDelegationInfoById(deId).getDeDeleId());
		Page page = pds.getDelegationList(new Page(10));
		assertEquals(delegation.getDeId(), ((ToaInfoDelegation) page.getResult().get(0)).getDeId());
		// Filters on the delegator, the delegate-name fragment 李, date bounds that enclose the
		// period, and the flags 1 and 0 set above.
		page = pds.getDelegationList(new Page(10), "zhangsan", "李", new Date(System.currentTimeMillis() - 2 * DAY),
				new Date(), null, new Date(System.currentTimeMillis() + 2 * DAY), "1", "0");
		assertEquals(delegation.getDeId(), ((ToaInfoDelegation) page.getResult().get(0)).getDeId());
		// The delegate fragment 王 matches nothing.
		assertEquals(0, pds.getDelegationList(new Page(10), "zhangsan", "王", null, null, null, null, null, null)
				.getTotalCount());

		// Cancelling sets deIsOuttime to 1, ends the delegation and returns the process to the
		// selectable list.
		pds.cancelDelegation(deId);
		assertEquals("1", pds.getDelegationInfoById(deId).getDeIsOuttime());
		assertNull(pds.checkDelegation(process, "zhangsan"));
		assertTrue(hasRow(pds.getSelectProcessList(), row));
	}

	@Test
	public void nodeSettingsTransitionPluginsAndNavigation() {
		String process = unique("节点");
		// Adds a plugins_notice property with value 1 to the transition captioned 送复核, so the
		// plugin lookups have something to find.
		String withPlugin = content(process).replace("thisCaption=\"送复核\">",
				"thisCaption=\"送复核\"><property key=\"plugins_notice\">1</property>");
		assertEquals("", pds.deployProcessFile(String.valueOf(saveFile(process, withPlugin))));
		String business = unique("节点业务");
		String taskId = startToApproval(process, business);
		Long definition = pdId(process);
		String pdId = String.valueOf(definition);
		String approval = nodeId(definition, "审批");
		String review = nodeId(definition, "复核");

		List<String> names = new ArrayList<String>();
		for (TwfBaseNodesetting setting : pds.getNodeInfosByProcessName(process)) {
			names.add(setting.getNsNodeName());
		}
		Collections.sort(names);
		// The sorted names of the design's five node settings.
		assertEquals(Arrays.asList("复核", "审批", "开始", "申请", "结束"), names);
		TwfBaseNodesetting setting = pds.getNodesettingByNodeId(approval);
		// The approval node uses its own form 9 rather than the main form, and its predecessors
		// are given as 开始,申请.
		assertEquals("0", setting.getNsIsMainform());
		assertEquals(Long.valueOf(9), setting.getNsNodeFormId());
		assertEquals("开始,申请", setting.getPreNode());
		assertArrayEquals(new Object[] { "审批", "approve" }, pds.getBusiFlagByNodeId(approval));
		// The task variant returns the node name, the node id as a Long, and the same busi flag
		// pair.
		assertArrayEquals(new Object[] { "审批", Long.valueOf(approval), "审批", "approve" },
				pds.getBusiFlagByTaskId(taskId));
		assertEquals(approval, pds.getNodeIdByTaskInstanceId(taskId));
		String piId = String.valueOf(first("select ti.processInstance.id from org.jbpm.taskmgmt.exe.TaskInstance ti"
				+ " where ti.id = ?", Long.valueOf(taskId)));
		// For the approval node the row holds form 9, a null middle column and the business id;
		// for the applicant node it holds main form 7 and the business id twice.
		assertArrayEquals(new Object[] { "9", null, business + "-ID" },
				pds.getFormIdAndBusiIdByPiIdAndNodeId(piId, approval));
		assertArrayEquals(new Object[] { "7", business + "-ID", business + "-ID" },
				pds.getFormIdAndBusiIdByPiIdAndNodeId(piId, nodeId(definition, "申请")));

		// Plugins are looked up by definition, transition name, source node and target node; the
		// 退回 transition from approval back to application has none.
		assertEquals("1", pds.getTransitionPlugins(pdId, "送复核", "审批", "复核").get(0).getValue());
		assertEquals("1", pds.getTransitionPlugin(pdId, "送复核", "审批", "复核", "plugins_notice").getValue());
		assertTrue(pds.getTransitionPlugins(pdId, "退回", "审批", "申请").isEmpty());
		// The transition id from jBPM's Transition entity exercises the by-id variants.
		String tsId = String.valueOf(first("select t.id from org.jbpm.graph.def.Transition t"
				+ " where t.processDefinition.id = ? and t.name = ?", Long.valueOf(pdId), "送复核"));
		assertEquals(1, pds.getTransitionPluginsByTsId(tsId).size());
		assertEquals("1", pds.getTransitionPluginByTsId(tsId, "plugins_notice").getValue());

		// Both named nodes are found, and each is a task node.
		List<Node> nodes = pds.getProcessNodesByNodeName(pdId, Arrays.asList("审批", "复核"));
		assertEquals(2, nodes.size());
		assertEquals("taskNode", pds.checkNodeTypeByNode(nodes.get(0)));
		assertEquals("startNode", pds.checkNodeTypeByNodeId(nodeId(definition, "开始")));
		assertEquals("endNode", pds.checkNodeTypeByNodeId(nodeId(definition, "结束")));
		assertEquals("taskNode", pds.checkNodeTypeByNodeId(review));
		// Next nodes of the approval node are the review node and, through 退回, the applicant node,
		// each given as id, name and type.
		List<Object[]> next = pds.getNextNodesByNodeId(approval);
		assertTrue(hasRow(next, Long.valueOf(review), "复核", "taskNode"));
		assertTrue(hasRow(next, Long.valueOf(nodeId(definition, "申请")), "申请", "taskNode"));
		assertEquals(2, next.size());
		// The task-based variant gives the same next nodes as the node-based one.
		assertEquals(next.size(), pds.getNextNodesByTaskInstanceId(taskId).size());
		assertTrue(hasRow(pds.getNextNodesByTaskInstanceId(taskId), Long.valueOf(review), "复核", "taskNode"));
	}

	@Test
	public void cataloguesAndMonitoringLists() {
		String process = unique("目录");
		Long pfId = deployFile(process);
		String business = unique("目录业务");
		startToApproval(process, business);
		Long pdId = pdId(process);
		Long ptId = typeOf(pfId);
		String type = String.valueOf(ptId);

		// Monitor rows are definition id, name, version 1, type id and type name.
		assertTrue(hasRow(pds.getMonitorProcessDefinitionList(), pdId, process, "1", ptId, process + "类"));
		// The monitoring list filtered by wfName gives the definition to zhangsan and nothing to
		// wangwu.
		assertEquals(pdId, pds.getMonitorProcessDefinitionForList("zhangsan",
				Collections.<String, Object> singletonMap("wfName", process), null).get(0).getWfPdid());
		assertTrue(pds.getMonitorProcessDefinitionForList("wangwu",
				Collections.<String, Object> singletonMap("wfName", process), null).isEmpty());
		// Form 7 links back to this process, and the process type's only related form is 7.
		assertTrue(hasRow(pds.getFormRelativeProcess("7"), process, pdId));
		assertEquals(Arrays.asList(Long.valueOf(7)), pds.getRelativeFormByProcessType(type));
		assertEquals(Arrays.asList(Long.valueOf(7)), pds.getRelativeFormByProcessTypeForList(type, "zhangsan",
				null, null));
		assertTrue(hasRow(pds.getProcessOwnedByProcessType(type), process, pdId));
		// With form 7 as the first argument, the process is listed even for wangwu.
		assertTrue(hasRow(pds.getProcessOwnedByProcessTypeForList("7", type, "wangwu", null, null), process, pdId));
		assertTrue(hasRow(pds.getToSetSubProcess(), pfId, process, ptId, process + "类"));

		// 只许李四发起的流程不在张三的目录里
		String restricted = unique("目录限定");
		Long restrictedId = deployFile(restricted);
		// A non-empty last argument limits who may start the process; afterwards it is missing
		// from the plain and zhangsan catalogues but present in lisi's.
		pds.addOrUpdateProcess(restrictedId, restricted, "", "ulisi$office,", "ulisi$office,");
		String restrictedType = String.valueOf(typeOf(restrictedId));
		assertTrue(pds.getProcessOwnedByProcessType(restrictedType).isEmpty());
		assertTrue(pds.getRelativeFormByProcessTypeForList(restrictedType, "zhangsan", null, null).isEmpty());
		assertTrue(hasRow(pds.getProcessOwnedByProcessTypeForList(null, restrictedType, "lisi", null, null),
				restricted, pdId(restricted)));
		// 再改为对所有人开放
		pds.addOrUpdateProcess(restrictedId, restricted, "", "ulisi$office,", "");
		// An empty last argument lists the process in the plain catalogue again.
		assertTrue(hasRow(pds.getProcessOwnedByProcessType(restrictedType), restricted, pdId(restricted)));

		// Instance rows hold the business title at index 0 and the starter's real name at index 1;
		// the longer overload filters on those two.
		Page page = pds.getProcessInstancePageByDefinitionId(new Page(10), String.valueOf(pdId));
		assertEquals(1, page.getTotalCount());
		assertEquals(business, ((Object[]) page.getResult().get(0))[0]);
		assertEquals("张三", ((Object[]) page.getResult().get(0))[1]);
		assertEquals(1, pds.getProcessInstancePageByDefinitionId(new Page(10), String.valueOf(pdId), business, "张三",
				null, null).getTotalCount());
		assertEquals(0, pds.getProcessInstancePageByDefinitionId(new Page(10), String.valueOf(pdId), business, "李四",
				null, null).getTotalCount());
	}

	@Test
	public void jobExecutorTimeChangesTheRunningThreads() throws Exception {
		// The configured executor is cast to MyJobExecutor so it can be started with the Spring
		// context.
		MyJobExecutor executor = (MyJobExecutor) ctx.getBean(JbpmConfiguration.class).getJobExecutor();
		executor.startWithctx(ctx);
		// getWaitPeriod is read through reflection with setAccessible to see the period each
		// running thread uses.
		Method waitPeriod = JobExecutorThread.class.getDeclaredMethod("getWaitPeriod");
		waitPeriod.setAccessible(true);
		try {
			// Takes one of the started executor threads from the executor's thread map.
			Thread thread = (Thread) executor.getThreads().values().iterator().next();
			assertTrue(thread.isAlive());
			// The new time must reach threads that are already running.
			pds.setJobExecutorTime(60000);
			assertEquals(60000L, waitPeriod.invoke(thread));
			pds.setJobExecutorTime(50);
			assertEquals(50L, waitPeriod.invoke(thread));
		} finally {
			// Runs even when an assertion fails, restoring the idle interval and stopping the
			// threads before later tests.
			pds.setJobExecutorTime(executor.getIdleInterval());
			executor.stopAndJoin();
		}
	}
}
