package com.alsabex.workflow.example;

import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfInfoProcessType;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.alsabex.workflow.workflowTimer.MyJobExecutor;
import com.strongmvc.orm.hibernate.Page;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.jbpm.JbpmConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：扮演宿主，启动工作流组件，部署请假流程，发起一个实例，列出下一步处理人的待办并提交
 */
public class WorkflowExample {

	public static final String CONTEXT = "com/alsabex/workflow/example/example-context.xml";

	/**
	 * 宿主的选人设置：发起人相关、人员、部门、岗位
	 */
	public static void saveActorSettings(ApplicationContext ctx) {
		// Each row gives a prefix, which is also used as the flag, a name, which is also the
		// alias, and a handler value.
		IWorkflowConfigService config = ctx.getBean(IWorkflowConfigService.class);
		String[][] settings = { { "s", "其他", "otherActorSetting" }, { "u", "人员", "personActorSetting" },
				{ "o", "部门", "orgActorSetting" }, { "p", "岗位", "postActorSetting" } };
		for (int i = 0; i < settings.length; i++) {
			TwfBaseActorSetting as = new TwfBaseActorSetting();
			as.setAsPrefix(settings[i][0]);
			as.setAsFlag(settings[i][0]);
			as.setAsName(settings[i][1]);
			as.setAsAlias(settings[i][1]);
			as.setAsHandlerClass(settings[i][2]);
			as.setAsIsActive("1");
			// The sequence is the array index: "s" is 0 and "p" is 3.
			as.setAsSequence(Long.valueOf(i));
			config.saveActorSetting(as);
		}
	}

	/**
	 * 以当前用户保存流程分类和流程文件（内容取自类路径资源，流程名换成processName），部署后返回流程文件ID
	 */
	public static Long deploy(ApplicationContext ctx, String resource, String processName) {
		IProcessDefinitionService pds = ctx.getBean(IProcessDefinitionService.class);
		TwfInfoProcessType type = new TwfInfoProcessType();
		type.setPtName(processName + "类");
		// The type is saved first because its ID is passed to saveProcessFile below.
		pds.saveProcessType(type);
		pds.addOrUpdateProcess(null, processName, "", "", "");
		// Only the first process-definition name attribute is rewritten, so the deployed
		// definition carries processName whatever the resource says. For example, name="x" becomes
		// name="请假流程".
		String content = read(resource).replaceFirst("<process-definition name=\"[^\"]*\"",
				"<process-definition name=\"" + processName + "\"");
		pds.saveProcessFile(content, processName, String.valueOf(type.getPtId()));
		// Takes the first process file with this name. An empty result throws
		// IndexOutOfBoundsException.
		Long pfId = (Long) pds.getDataByHql("select t.pfId from TwfBaseProcessfile t where t.pfName = ?",
				new Object[] { processName }).get(0);
		String failed = pds.deployProcessFile(String.valueOf(pfId));
		// A non-empty return string is treated as the deployment error message.
		if (failed != null && !"".equals(failed)) {
			throw new IllegalStateException(failed);
		}
		return pfId;
	}

	static String read(String resource) {
		InputStream in = WorkflowExample.class.getClassLoader().getResourceAsStream(resource);
		// The "\A" delimiter makes next() return the whole stream as one token. A missing resource
		// makes the Scanner throw, and an empty resource makes next() throw
		// NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * 用户的待办任务
	 */
	public static Page todo(ApplicationContext ctx, String userId) {
		// Uses a fresh Page with its defaults, "all", and null for every remaining filter
		// argument.
		return ctx.getBean(ITaskService.class).getTodoTaskInfoByUserId(new Page(), userId,
				"all", null, null, null, null, null, null);
	}

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(CONTEXT);
		// The executor is cast to MyJobExecutor because startWithctx needs the Spring context.
		MyJobExecutor executor = (MyJobExecutor) ctx.getBean(JbpmConfiguration.class).getJobExecutor();
		executor.startWithctx(ctx);
		try {
			ExampleUupInterface uup = ctx.getBean(ExampleUupInterface.class);
			IProcessDefinitionService pds = ctx.getBean(IProcessDefinitionService.class);
			IProcessInstanceService pis = ctx.getBean(IProcessInstanceService.class);
			ITaskService ts = ctx.getBean(ITaskService.class);

			saveActorSettings(ctx);
			// Logs in as zhangsan before deploy and start, so those steps run under his identity.
			uup.setUserInfoByLogin("zhangsan");
			Long pfId = deploy(ctx, "com/alsabex/workflow/example/leave.xml", "请假流程");
			System.out.println("部署: 流程文件 " + pfId + " ["
					+ pds.getProcessfileByPfId(String.valueOf(pfId)).getPfName() + "] 版本 "
					+ pds.lastProcessDefinitionVersion(pfId));

			// 7L is the form ID; CountersignTest reads it back as "7" for the task. The JSON
			// carries the submitter's opinion.
			String piId = pis.startProcess(7L, "请假流程", "LEAVE-1", "zhangsan", "张三请假三天", null, "送审批",
					"{\"suggestion\":\"请批准\",\"CAInfo\":\"\"}");
			System.out.println("发起: 流程实例 " + piId);

			Page todo = todo(ctx, "lisi");
			System.out.println("李四的待办: " + todo.getTotalCount() + " 条");
			for (Object row : todo.getResult()) {
				System.out.println("  " + Arrays.toString((Object[]) row));
			}
			// Column 0 of the first row is the task ID, so lisi must have at least one task here.
			String taskId = String.valueOf(((Object[]) todo.getResult().get(0))[0]);

			// Switches the login to lisi before he submits his task.
			uup.setUserInfoByLogin("lisi");
			ts.forwardProcess(taskId, "送复核", null, null);
			System.out.println("李四提交任务 " + taskId + " 到[复核]");
			todo = todo(ctx, "wangwu");
			System.out.println("王五的待办: " + todo.getTotalCount() + " 条");
			for (Object row : todo.getResult()) {
				System.out.println("  " + Arrays.toString((Object[]) row));
			}
		} finally {
			// The executor is stopped before the context it was started with is closed.
			executor.stop();
			ctx.close();
		}
	}
}
