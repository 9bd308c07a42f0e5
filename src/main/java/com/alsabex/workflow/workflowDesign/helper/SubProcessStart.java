/*
 * Starts a child process from a parent node. The steps are: read the node's setting row, create an
 * instance of the latest definition named in it, copy business and parent-link variables onto it,
 * log the start, and save three linked records (business info, process-business relation and
 * subprocess link). It then appends the child ID to a per-node variable on the parent, signals the
 * child, and only after that decides what happens to the parent token. The two services are looked
 * up by name on first use and cached in this handler instance.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseSubprocess;
import com.alsabex.workflow.bo.TwfInfoBuspdi;
import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.strongmvc.service.ServiceLocator;

import java.util.Date;
import java.util.List;

import org.jbpm.JbpmContext;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;

/**
 * 子流程节点的动作：按节点的子流程设置（子流程名称|表单名称,表单ID）发起子流程，记录父子流程关系；
 * 同步子流程（nsSubprocessType为"1"）时父流程令牌挂起，由子流程结束（SubProcessEnd）恢复并继续，否则父流程直接流转。
 * 流程定义中作为子流程节点（ctlType为prostate）的节点动作：&lt;node name="会办"&gt;&lt;action class="...SubProcessStart"/&gt;...&lt;/node&gt;，
 * 子流程定义的结束节点在node-enter事件上挂SubProcessEnd
 */
public class SubProcessStart implements ActionHandler {

	private IProcessInstanceService processService = null;

	/**
	 * Resolved from ServiceLocator on the first call and kept in the field for later calls.
	 */
	private IProcessInstanceService getProcessService() {
		if (processService == null) {
			processService = (IProcessInstanceService) ServiceLocator
					.getService("processInstanceService");
		}
		return processService;
	}

	private UupUtil uupInterface = null;

	private UupUtil getUupInterface() {
		if (uupInterface == null) {
			uupInterface = (UupUtil) ServiceLocator.getService("uupUtil");
		}
		return uupInterface;
	}

	/**
	 * Throws WorkflowException when the node has no setting row. Every later step assumes that the
	 * setting, the definition and the parent's business record exist.
	 */
	public void execute(ExecutionContext context) throws WorkflowException {
		JbpmContext jbpmcontext = context.getJbpmContext();
		Token token = context.getToken();
		ProcessInstance parent = context.getProcessInstance();
		ContextInstance parentContext = parent.getContextInstance();
		// The node's long jBPM ID is passed as a Long parameter. An empty result stops the method
		// before anything is created.
		List list = getProcessService().getDataByHql("from TwfBaseNodesetting t where t.nsNodeId=?",
				new Object[] { new Long(context.getNode().getId()) });
		if (list.isEmpty())
			throw new WorkflowException("不存在该节点记录！");
		// If several rows share the node ID, only the first one returned is used.
		TwfBaseNodesetting setting = (TwfBaseNodesetting) list.get(0);
		// 子流程设置：子流程名称|表单名称,表单ID
		String[] subSetting = setting.getNsSubprocessSetting().split("\\|");
		// Picks the highest version deployed under that name.
		ProcessDefinition definition = jbpmcontext.getGraphSession()
				.findLatestProcessDefinition(subSetting[0]);
		// The form ID is the part after the comma, so "Form,7" gives 7. A non-numeric part throws
		// NumberFormatException.
		Long formId = Long.valueOf(subSetting[1].split(",")[1]);
		String subType = setting.getNsSubprocessType();
		// String.valueOf turns a missing variable into the text "null" rather than null.
		String businessName = String.valueOf(parentContext.getVariable("businessName"));
		String businessId = parent.getBusinessId();
		// 子流程由当前处理人发起
		UserInfo userInfo = getUupInterface().getCurrentUserInfo();

		ProcessInstance instance = new ProcessInstance(definition);
		// This ID becomes the key of the log entry, the business record, the relation and the
		// subprocess link below. It is read before the child is signalled.
		Long pinstanceid = new Long(instance.getId());
		ContextInstance contextInstance = instance.getContextInstance();
		contextInstance.setVariable("processStarter", userInfo.getUserId());
		contextInstance.setVariable("com.alsabex.mainFormID", formId);
		// The value is copied from the parent unchanged, null included, so every level of a chain
		// carries the same value.
		contextInstance.setVariable("com.alsabex.oriSupProcess", parentContext.getVariable("com.alsabex.oriSupProcess"));
		contextInstance.setVariable("businessName", businessName);
		// 父子流程关系
		contextInstance.setVariable("com.alsabex.isSubProcess", "1");
		// The parent instance and token IDs are stored as strings, not as numbers.
		contextInstance.setVariable("com.alsabex.parentProcessID", String.valueOf(parent.getId()));
		contextInstance.setVariable("com.alsabex.parentTokenID", String.valueOf(token.getId()));
		contextInstance.setVariable("com.alsabex.subType", subType);
		contextInstance.setVariable("com.alsabex.subSupNode", context.getNode().getName());
		// 父子流程传递参数设置：fromParent|toParent，toParent为"1"时子流程结束后回填表单业务信息
		contextInstance.setVariable("com.alsabex.needReturn",
				String.valueOf(setting.getNsSubControll()).endsWith("|1") ? "1" : "0");
		// The plugin value is compared to "1" with equals, so null or any other value gives "0".
		contextInstance.setVariable("com.alsabex.subSetSupActor",
				"1".equals(setting.getPlugin("plugins_setSuperActor")) ? "1" : "0");
		// 子流程的首个任务跟随父流程当前任务（父流程取回时一并取消）
		Object fetchTasks = parentContext.getVariableLocally("com.alsabex.taskFetchInfo", token);
		if (fetchTasks != null)
			contextInstance.setVariableLocally("com.alsabex.taskFetchInfo", fetchTasks, instance.getRootToken());
		Object truePretask = parentContext.getVariableLocally("com.alsabex.truePretask", token);
		if (truePretask != null)
			contextInstance.setVariableLocally("com.alsabex.truePretask", truePretask, instance.getRootToken());
		//自定义属性设置.
		instance.setBusinessName(businessName);
		// mainFormId is the string form of the same ID that was stored above as a Long variable.
		instance.setMainFormId(String.valueOf(formId));
		instance.setName(definition.getName());
		instance.setStartUserId(userInfo.getUserId());
		instance.setStartUserName(userInfo.getUserName());
		instance.setTypeId(definition.getTypeId());
		instance.setBusinessId(businessId);
		// The parent's ID is passed as the last Long argument, so the log entry links the child to
		// its parent.
		getProcessService().addProcessLog(new Long(0), pinstanceid, businessName, "",
				userInfo.getUserId(), userInfo.getUserName(), userInfo.getIp(),
				new StringBuilder("[").append(userInfo.getUserName()).append("]启动流程[")
						.append(businessName).append("]").toString(), new Long(parent.getId()), "1");

		// 子流程的流程业务信息：上级流程编码为",上级业务信息ID,...,父流程业务信息ID,"
		TwfInfoBuspdi parentBuspdi = (TwfInfoBuspdi) getProcessService().getDataByHql(
				"from TwfInfoBuspdi t where t.aiPiId=?", new Object[] { new Long(parent.getId()) }).get(0);
		TwfInfoBuspdi buspdinstance = new TwfInfoBuspdi();
		buspdinstance.setAiPiId(pinstanceid);
		buspdinstance.setBiStartUser(userInfo.getUserId());
		buspdinstance.setBiStartUserName(userInfo.getUserName());
		buspdinstance.setAiBiName(businessName);
		buspdinstance.setBiCreatedate(new Date());
		buspdinstance.setBiIsSub("1");
		// Example: a top-level parent with biId 12 gives ",12,". A child of that parent, with
		// biIsSub "1", code ",12," and biId 30, gives ",12,30," to its own child.
		buspdinstance.setBiProcessCode(new StringBuilder("1".equals(parentBuspdi.getBiIsSub()) ? parentBuspdi
				.getBiProcessCode() : ",").append(parentBuspdi.getBiId()).append(",").toString());
		buspdinstance.setBiMainform(String.valueOf(formId));
		buspdinstance.setBiIsDraft("0");
		// Saved before the relation, which points to this record through setTwfInfoBuspdi.
		getProcessService().saveObject(buspdinstance);
		TwfInfoProbusrelation relation = new TwfInfoProbusrelation();
		relation.setWrBusinessId(businessId);
		relation.setWrFormId(formId);
		relation.setWrPiId(pinstanceid);
		relation.setTwfInfoBuspdi(buspdinstance);
		getProcessService().saveObject(relation);
		// The subprocess link is built from the child ID and the parent's business record.
		getProcessService().saveObject(new TwfBaseSubprocess(null, pinstanceid, parentBuspdi));
		// 节点启动的子流程实例ID，逗号分隔
		String nodeSub = "com.alsabex.node.subprocess_" + context.getNode().getId();
		Object subIds = parentContext.getVariable(nodeSub);
		// Example: if node 15 has already started child 101, the variable holds "101", and
		// starting child 102 changes it to "101,102".
		parentContext.setVariable(nodeSub, subIds == null ? String.valueOf(pinstanceid) : subIds + "," + pinstanceid);

		//启动子流程
		instance.signal();
		// Any value other than exactly "1", including null, takes the leaveNode branch.
		if ("1".equals(subType)) {
			token.suspend();
		} else {
			context.leaveNode();
		}
	}

}
