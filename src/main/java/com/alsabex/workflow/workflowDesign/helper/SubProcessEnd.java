/*
 * Runs when a process reaches its end and, when this process was started as a sub-process, hands
 * control and data back to the parent. For a sub-process that was not cancelled, execute can copy
 * form-business links to the parent through addSubProcessInfo. For subType "1" it also resumes the
 * parent token, passes on the token-local task variables, signals the parent onward and copies the
 * business data to the parent id. In every case it ends by writing an end-of-process log entry
 * under the parent or its own process id.
 */
package com.alsabex.workflow.workflowDesign.helper;

import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.vo.BusinessData;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jbpm.JbpmContext;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;

public class SubProcessEnd implements ActionHandler {

	/**
	 * Services are looked up lazily from ServiceLocator and cached per handler instance.
	 */
	private IProcessInstanceService processService = null;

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
	 * 取任务服务接口
	 */
	private ITaskService taskService = null;

	private ITaskService getTaskService() {
		if (taskService == null) {
			taskService = (ITaskService) ServiceLocator
					.getService("taskService");
		}
		return taskService;
	}

	/**
	 * Splits the node's sub-process setting on "|" and returns the third part, so "a|b|c" gives
	 * "c". A setting with fewer than three parts makes nextToken throw NoSuchElementException, and
	 * a missing row gives an empty string.
	 */
	private String getSubProcessTransition(Long nodeId)
			throws WorkflowException {
		String hql = new String(
				"select t.nsSubprocessSetting from TwfBaseNodesetting t where t.nsNodeId=?");
		List list = getProcessService().getDataByHql(hql, new Object[] { nodeId });
		if (!list.isEmpty()) {
			String setting = String.valueOf(list.get(0));
			StringTokenizer st = new StringTokenizer(setting, "|");
			st.nextToken();
			st.nextToken();
			return st.nextToken();
		} else {
			return "";
		}
	}

	/**
	 * 将子流程关联的表单业务信息回填到父流程中（父流程已有的表单不重复添加）
	 */
	private void addSubProcessInfo(ProcessInstance superprocess, ProcessInstance subprocess)
			throws WorkflowException {
        String hql = new String("from TwfInfoProbusrelation t where t.twfInfoBuspdi.aiPiId=?");
        List superList=getProcessService().getDataByHql(hql,new Object[]{new Long(superprocess.getId())});
        hql = new String("from TwfInfoProbusrelation t where t.twfInfoBuspdi.aiPiId=?");
        List subList=getProcessService().getDataByHql(hql,new Object[]{new Long(subprocess.getId())});
        // Nothing is copied when the sub-process has no links, or when the parent has none,
        // because the parent's first row supplies the twfInfoBuspdi for the new rows.
        if(subList.isEmpty())
        	return;
        if(superList.isEmpty())
        	return;
        // A sub link is copied only when no parent link has the same form id. superList is not
        // updated as rows are saved, so the check only sees links the parent had before this call.
        for(int i=0;i<subList.size();i++){
        	TwfInfoProbusrelation tip=(TwfInfoProbusrelation)subList.get(i);
        	int found=0;
        	for(int j=0;j<superList.size();j++){
        		TwfInfoProbusrelation tip2=(TwfInfoProbusrelation)superList.get(j);
        		if(tip.getWrFormId().equals(tip2.getWrFormId())){
        			found=1;
        			break;
        		}
        	}
        	if(found==0){
        		TwfInfoProbusrelation tip2=new TwfInfoProbusrelation();
        		tip2.setWrFormId(tip.getWrFormId());
        		tip2.setWrBusinessId(tip.getWrBusinessId());
        		tip2.setTwfInfoBuspdi(((TwfInfoProbusrelation)superList.get(0)).getTwfInfoBuspdi());
        		tip2.setWrPiId(superprocess.getId());
        		getProcessService().saveObject(tip2);
        	}
        }
	}

	public void execute(ExecutionContext context) throws WorkflowException {
		JbpmContext jbpmcontext = context.getJbpmContext();
		Token token = context.getToken();
		ProcessInstance pi = context.getProcessInstance();
		// isSubProcess and the parent ids are read token-locally, while subIsCancel is read as a
		// process variable; a cancelled sub-process skips the whole hand-back and only writes the
		// log.
		if ("1".equals(String.valueOf(pi.getContextInstance()
				.getVariableLocally("com.alsabex.isSubProcess", token)))
				&& !"1".equals(String.valueOf(pi.getContextInstance()
						.getVariable("com.alsabex.subIsCancel")))) {

			// 判断是否需要回填子流程信息
			String needReturn = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.needReturn", token));
			if ("1".equals(needReturn)) {
				String parentProcessId = String.valueOf(pi
						.getContextInstance().getVariableLocally(
								"com.alsabex.parentProcessID", token));
				ProcessInstance parentProcess = jbpmcontext
						.getProcessInstance(Long.valueOf(parentProcessId)
								.longValue());
				addSubProcessInfo(parentProcess, token.getProcessInstance());
			}
			String tokenid = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.parentTokenID",
							token));
			Token parentToken = jbpmcontext.getToken(Long.valueOf(tokenid));
			String subType = String.valueOf(pi.getContextInstance()
					.getVariableLocally("com.alsabex.subType", token));
			// Only subType "1" hands control back to the parent token. For other types the parent
			// went on when the sub-process started.
			if ("1".equals(subType)) {
				// The parent token is resumed first, and the task variables are written to it
				// before signal, so the handler of the parent's next node can read taskFetchInfo
				// and truePretask with its token, as InitCounterSignAction does.
				parentToken.resume();
				String transition = String.valueOf(pi
						.getContextInstance().getVariableLocally(
								"com.alsabex.subProcessTo", token));
				// When the stored transition is 驳回, the parent token is resumed but not signalled,
				// so it stays on its current node.
				if (!"驳回".equals(transition)) {
					String fetchTasks = String.valueOf(pi
							.getContextInstance().getVariableLocally(
									"com.alsabex.taskFetchInfo",
									token));
					if(!"null".equalsIgnoreCase(fetchTasks))
						parentToken
							.getProcessInstance().getContextInstance()
								.setVariableLocally(
										"com.alsabex.taskFetchInfo",
										fetchTasks, parentToken);
					String truePretask=String.valueOf(pi
							.getContextInstance().getVariableLocally(
									"com.alsabex.truePretask",
									token));
					if(!"null".equalsIgnoreCase(truePretask))
						parentToken
						.getProcessInstance().getContextInstance()
							.setVariableLocally(
									"com.alsabex.truePretask",
									truePretask, parentToken);
						
					parentToken.signal();
				}
				// For subType "1", business data is copied whether or not the parent was
				// signalled, and each record is saved under the parent process id.
				List<BusinessData>lst=getTaskService().queryBusinessData(new Long(pi.getId()).toString(), null, null);
				if(lst!=null&&lst.size()>0){
					Iterator<BusinessData>it=lst.iterator();
					while(it.hasNext()){
						BusinessData vo=it.next();
						String parentProcessId = String.valueOf(pi
								.getContextInstance().getVariableLocally(
										"com.alsabex.parentProcessID", token));
						getTaskService().saveBusinessData(parentProcessId,vo.getBusinessType(),vo.getBusinessId(),vo.getData());
					}
				}
			}
		}
		// The current user from UupUtil is recorded in the log as the one who ended the process.
		UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
		String businessName = String.valueOf(pi.getContextInstance()
				.getVariable("businessName"));
		// Read from the root token. When the variable is absent it reads as "null", and the log
		// goes under this process's own id instead of the parent's.
		String parentPiId=String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.parentProcessID",pi.getRootToken()));
		this.getProcessService().addProcessLog(new Long(0L), "null".equals(parentPiId)?new Long(pi.getId()):new Long(parentPiId), businessName,
				context.getNode().getName(), userInfo.getUserId(), userInfo
						.getUserName(),"","流程[" + businessName + "]由[" + userInfo.getUserName() + "]结束","null".equals(parentPiId)?new Long(pi.getId()):new Long(parentPiId),"1");
	}

}
