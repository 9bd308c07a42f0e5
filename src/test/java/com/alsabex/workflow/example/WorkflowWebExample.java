/*
 * Starts an embedded Tomcat serving src/test/webapp on the "port" system property (default 8080).
 * It then uses the web app's Spring context to repeat the example setup: actor settings, deploying
 * the leave process as zhangsan, and starting one instance. It prints a process.jsp link for
 * lisi's first task and blocks until the server shuts down.
 */
package com.alsabex.workflow.example;

import com.alsabex.workflow.workflowInterface.IProcessInstanceService;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 示例：在内嵌的Tomcat中提供使用两个流程图标签的页面，页面画出示例发起的请假流程实例
 */
public class WorkflowWebExample {

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("port", 8080);
		Tomcat tomcat = new Tomcat();
		tomcat.setPort(port);
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		// Called for its effect of creating the default connector on the chosen port.
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
		// Lets the web app load the test class-path classes, such as ExampleUupInterface.
		context.setParentClassLoader(WorkflowWebExample.class.getClassLoader());
		// 标签库描述文件在类路径的目录中（target/classes/META-INF）
		((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
		tomcat.start();

		// The Spring context exists only after tomcat.start has initialised the web app.
		ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(context
				.getServletContext());
		WorkflowExample.saveActorSettings(ctx);
		ctx.getBean(ExampleUupInterface.class).setUserInfoByLogin("zhangsan");
		WorkflowExample.deploy(ctx, "com/alsabex/workflow/example/leave.xml", "请假流程");
		ctx.getBean(IProcessInstanceService.class).startProcess(7L, "请假流程", "LEAVE-1", "zhangsan",
				"张三请假三天", null, "送审批", "{\"suggestion\":\"请批准\",\"CAInfo\":\"\"}");
		Object taskId = ((Object[]) WorkflowExample.todo(ctx, "lisi").getResult().get(0))[0];
		System.out.println("流程图页面: http://localhost:" + port + "/process.jsp?task=" + taskId);
		tomcat.getServer().await();
	}
}
