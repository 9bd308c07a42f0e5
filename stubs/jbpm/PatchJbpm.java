/*
 * 定制 jBPM 的替身（stand-in）：本项目原先运行在一个加了字段的 jBPM 3.2 上，那个版本无处可得。
 * 本程序在编译前由 Maven 运行：从 jbpm-jpdl-3.2.3.jar 本身读出 TaskInstance、ProcessInstance、
 * ProcessDefinition、Token，用 javassist 加上代码用到的字段（带 getter/setter）和方法，
 * 连同加了这些字段的映射文件一起写进 target/classes（在 classpath 上排在 jar 之前）。
 * 用法: java -cp <classpath> PatchJbpm.java <jbpm-jpdl jar> <输出目录>
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;

public class PatchJbpm {

	// 类名、映射文件、字段列表（名称:类型:列[:长度]）、另加的方法
	static final Object[][] CLASSES = {
		{ "org.jbpm.taskmgmt.exe.TaskInstance", "org/jbpm/taskmgmt/exe/TaskInstance.hbm.xml",
			new String[] { "nodeId:Long:NODE_ID_", "nodeName:String:NODE_NAME_", "formId:String:FORM_ID_",
				"isBackspace:String:ISBACKSPACE_", "isReceive:String:ISRECEIVE_", "isTimeout:String:IS_TIMEOUT",
				"isActorNotExist:String:ISACTORNOTEXIST_", "fetchTasks:String:FETCH_TASKS_:4000",
				"preTaskInstance:Long:PRE_TASK_INSTANCE_", "truePreTaskinstance:String:TRUE_PRE_TASKINSTANCE_:4000",
				"preTaskToken:Long:PRE_TASK_TOKEN_", "supToken:Long:SUP_TOKEN_", "isSetActors:String:ISSETACTORS_",
				"isCountSign:String:ISCOUNTSIGN_", "countSignTag:String:COUNT_SIGN_TAG_", "reAssign:String:RE_ASSIGN_",
				"reAssignmore:String:RE_ASSIGNMORE_", "isReassign:String:ISREASSIGN_", "needReturn:String:NEED_RETURN_",
				"isDocEdit:String:ISDOCEDIT_" },
			new String[] { "public void setCancelled(boolean cancelled) { this.isCancelled = cancelled; }",
				"public void setOpen(boolean open) { this.isOpen = open; }" } },
		{ "org.jbpm.graph.exe.ProcessInstance", "org/jbpm/graph/exe/ProcessInstance.hbm.xml",
			new String[] { "name:String:NAME_", "businessName:String:BUSINESS_NAME_", "businessId:String:BUSINESS_ID",
				"mainFormId:String:MAINFORM_ID_", "startUserId:String:START_USER_ID_",
				"startUserName:String:START_USER_NAME_", "typeId:String:TYPE_ID_", "isTimeout:String:IS_TIMEOUT" },
			new String[0] },
		{ "org.jbpm.graph.def.ProcessDefinition", "org/jbpm/graph/def/ProcessDefinition.hbm.xml",
			new String[] { "typeId:String:TYPE_ID_" }, new String[0] },
		// 被备份（结束）的令牌重新激活：清掉结束时间
		{ "org.jbpm.graph.exe.Token", null, new String[0],
			new String[] { "public void reStartToken() { this.end = null; }" } } };

	public static void main(String[] args) throws Exception {
		String jar = args[0];
		File out = new File(args[1]);
		ClassPool pool = new ClassPool();
		pool.appendClassPath(jar); // 先读 jar 本身，第二次构建不会重复加字段
		pool.appendSystemPath();
		try (JarFile jarFile = new JarFile(jar)) {
			for (Object[] c : CLASSES) {
				CtClass cc = pool.get((String) c[0]);
				StringBuilder props = new StringBuilder();
				for (String f : (String[]) c[2]) {
					String[] p = f.split(":");
					String type = "java.lang." + p[1];
					String cap = Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1);
					// Unlike the same classes in the jar, each written class gets a protected
					// java.lang-typed field with a public getter and setter for each entry, and
					// its copied mapping gets a matching property just before its first existing
					// one; for example, fetchTasks becomes getFetchTasks/setFetchTasks, mapped to
					// FETCH_TASKS_ with length 4000.
					cc.addField(CtField.make("protected " + type + " " + p[0] + ";", cc));
					cc.addMethod(CtNewMethod.make("public " + type + " get" + cap + "() { return this." + p[0] + "; }", cc));
					cc.addMethod(CtNewMethod.make("public void set" + cap + "(" + type + " v) { this." + p[0] + " = v; }", cc));
					props.append("<property name=\"").append(p[0]).append("\" column=\"").append(p[2]).append('"')
							.append(p.length > 3 ? " length=\"" + p[3] + "\"" : "").append("/>\n    ");
				}
				for (String m : (String[]) c[3]) {
					cc.addMethod(CtMethod.make(m, cc));
				}
				cc.writeFile(out.getPath());
				if (c[1] != null) {
					String xml;
					try (InputStream in = jarFile.getInputStream(jarFile.getEntry((String) c[1]))) {
						xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
					int at = xml.indexOf("<property");
					File target = new File(out, (String) c[1]);
					target.getParentFile().mkdirs();
					Files.write(target.toPath(), (xml.substring(0, at) + props + xml.substring(at))
							.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}
}
