/*
 * Base for the Spring-run tests. It injects the workflow services and the example host's user, app
 * and form beans, saves actor settings once if the database has none, and sets the login user
 * before each test. Its helpers deploy example process files under fresh names and read back node
 * IDs, to-do rows and whether an instance has ended, so tests never hard-code generated IDs.
 */
package com.alsabex.workflow;

import com.alsabex.workflow.example.ExampleAppInterface;
import com.alsabex.workflow.example.ExampleFormInterface;
import com.alsabex.workflow.example.ExampleUupInterface;
import com.alsabex.workflow.example.WorkflowExample;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * 测试都跑在示例宿主的上下文中；每个测试用自己的流程名和业务名，互不干扰
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + WorkflowExample.CONTEXT)
public abstract class WorkflowTestBase {

	/**
	 * Passed as the last argument of startProcessToFistNode when a test starts a process.
	 */
	public static final String OPINION = "{\"suggestion\":\"同意\",\"CAInfo\":\"\"}";

	/**
	 * Static, so numbering continues across every test class in one JVM. unique is synchronized
	 * because it increments this counter.
	 */
	private static int sequence;

	@Autowired
	protected ApplicationContext ctx;

	@Autowired
	protected IProcessDefinitionService pds;

	@Autowired
	protected IProcessInstanceService pis;

	@Autowired
	protected ITaskService ts;

	@Autowired
	protected IWorkflowConfigService wcs;

	@Autowired
	protected ExampleUupInterface uup;

	@Autowired
	protected ExampleAppInterface app;

	@Autowired
	protected ExampleFormInterface form;

	@Before
	public void setUpHost() {
		// Settings are saved only when getActorSettings with these arguments returns an empty
		// list, so a shared context seeds them once.
		if (wcs.getActorSettings(null, null, null, "1").isEmpty()) {
			WorkflowExample.saveActorSettings(ctx);
		}
		uup.setUserInfoByLogin("zhangsan");
	}

	/**
	 * 新的唯一名称
	 */
	protected static synchronized String unique(String prefix) {
		// Example: unique("选人") gives 选人1, and the next call gives 选人2.
		return prefix + (++sequence);
	}

	/**
	 * 以新的流程名部署示例目录下的流程文件，返回流程名
	 */
	protected String deploy(String file) {
		// Example: "actors.xml" becomes a name such as actors3, while the file itself is still
		// loaded from the example package under its own name.
		String name = unique(file.replace(".xml", ""));
		WorkflowExample.deploy(ctx, "com/alsabex/workflow/example/" + file, name);
		return name;
	}

	/**
	 * HQL查询的结果
	 */
	protected List rows(String hql, Object... values) {
		return ts.getDataByHql(hql, values);
	}

	/**
	 * 流程（最新部署的任一版本）中某名称节点的ID
	 */
	protected String nodeId(String process, String node) {
		// get(0) takes whichever matching node the query lists first and throws if the process or
		// node name is unknown. The ID is returned as a string.
		return String.valueOf(rows("select n.id from org.jbpm.graph.def.Node n"
				+ " where n.processDefinition.name = ? and n.name = ?", process, node).get(0));
	}

	/**
	 * 用户在某业务上第一个待办任务的ID
	 */
	protected String taskOf(String userId, String businessName) {
		// Column 0 of the first to-do row. An empty to-do list throws IndexOutOfBoundsException.
		return String.valueOf(todo(userId, businessName).get(0)[0]);
	}

	/**
	 * 某业务的流程实例是否已结束
	 */
	protected boolean ended(String businessName) {
		// True once the end column is not null. get(0) finds the test's own instance because tests
		// use unique() business names.
		return rows("select p.end from org.jbpm.graph.exe.ProcessInstance p where p.businessName = ?",
				businessName).get(0) != null;
	}

	/**
	 * 用户在某业务上的待办行：任务ID、开始时间、任务名称、流程实例ID...
	 */
	protected List<Object[]> todo(String userId, String businessName) {
		// A page of 100 rows is filtered by "all" and the business name, with the other criteria
		// left null. The result is copied into a new list typed as Object[] rows.
		Page page = ts.getTodoTaskInfoByUserId(new Page(100), userId, "all", null,
				businessName, null, null, null, null);
		return new ArrayList<Object[]>(page.getResult());
	}
}
