/*
 * Manages jBPM process instances for the service layer: starting them with their business records
 * and first task; suspending, resuming, ending and deleting whole subprocess trees; and reading
 * their state for monitoring, statistics, approval lists and log export. Public methods open their
 * own JbpmContext through getJbpmContext and close it in a finally block. The recursive tree
 * helpers instead reuse the caller's context and visit children, found through TwfBaseSubprocess
 * rows, before the parent. Starts and state changes append entries through addProcessLog. Query
 * methods assemble HQL or native SQL from caller-chosen field names, filters and custom fragments,
 * then run it through the service DAO.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.ToaInfoDelegation;
import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseSubprocess;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.bo.TwfInfoBuspdi;
import com.alsabex.workflow.bo.TwfInfoProbusrelation;
import com.alsabex.workflow.bo.TwfInfoProcessLog;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.BusinessForm;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.po.VariableBean;
import com.alsabex.workflow.util.DelegationJobHelper;
import com.alsabex.workflow.util.TimeKit;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jbpm.JbpmConfiguration;
import org.jbpm.JbpmContext;
import org.jbpm.context.exe.VariableInstance;
import org.jbpm.db.JobSession;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.node.EndState;
import org.jbpm.job.Job;
import org.jbpm.job.Timer;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 类ProcessInstanceService为流程创建任务查询常用服务接口的实现类。
 */
@Service
@Transactional(readOnly=true)
public class ProcessInstanceService extends BaseService  implements IProcessInstanceService{

	
	/**
	 * Injected by Spring through its setter. Used to delete and save business data, to set the
	 * start-node timer, and to read the first task node's transitions when concurrent paths are
	 * combined.
	 */
	private ITaskService taskService;
	/**
	 * Injected by Spring. Supplies node settings, which are read for the end node in
	 * loopEndProcess and for each leftover token's node in getProcessStatusByPiId.
	 */
	private IProcessDefinitionService processDefinitionService;
	
	@Autowired
	public void setTaskService(ITaskService taskService) {
		this.taskService = taskService;
	}
	
	@Autowired
	public void setProcessDefinitionService(IProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}
	/**
	 * 删除流程实例.
	 * @param instanceIds 流程实例的ID,用","分隔
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void delProcessInstances(String instanceIds) throws WorkflowException{
		// One context serves every ID in the list and all the recursive calls beneath it. The
		// finally block closes it even when a deletion throws part way through the list.
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// IDs are split on commas and each is parsed with Long.valueOf inside the recursion.
			// "12,15" deletes two trees, and split drops a trailing comma. A leading or doubled
			// comma yields an empty string that fails to parse and stops the loop there.
			String[] ids  = instanceIds.split(",");
			for(int i=0; i<ids.length; i++){
				loopDeleteProcessInstance(jbpmContext,ids[i]);
			}
		} finally {
			jbpmContext.close();
		}
	}
	/**
	 * 更改流程实例的状态。
	 * @param instanceId 要更改的流程实例的ID
	 * @param flag 更改流程实例的标记 1:挂起 2:恢复 3:结束
	 * @return 成功返回true,否则返回false。
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public boolean changeProcessInstanceStatus(String instanceId, String flag) throws WorkflowException {
		// The flag picks the action: "1" suspends, "2" resumes and "3" ends the whole subprocess
		// tree. Any other value changes nothing and returns false; the finally block still closes
		// the context.
		JbpmContext jbpmContext = getJbpmContext();
		try {	
			if("1".equals(flag)){
				loopSuspendProcess(jbpmContext, instanceId);
				return true;
			}else if ("2".equals(flag)){
				loopResumeProcess(jbpmContext,instanceId);
				return true;
			}else if ("3".equals(flag)){
				//动态取得当前用户.
				UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
				// The end path passes loopEndProcess a cancellation reason naming the current
				// user, and it is recorded on each task cancelled. Unlike the other two branches
				// this one does not return here; it reaches the final return true after the
				// finally block has run.
				loopEndProcess(jbpmContext, instanceId,new StringBuilder("流程被").append(userInfo.getUserName()).append("强制结束，该任务被取消。").toString());
			}else{
				return false;
			}
		} finally {
			jbpmContext.close();
		}
		return true;
	}
	/**
	 * 挂起流程实例.
	 * @param jbpmContext jbpm上下文环境.
	 * @param instanceId 要执行该操作的流程实例的ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	private void loopSuspendProcess(JbpmContext jbpmContext, String instanceId)
			throws WorkflowException {
				// The empty list is replaced at once by the query result: the subProcessId of
				// every relation row whose parent business record belongs to this instance.
				List children = new ArrayList();
			
			//取出子流程实例.
			children = getServiceDAO().find("select ts.subProcessId from TwfBaseSubprocess ts where ts.twfInfoBuspdi.aiPiId=?", Long.valueOf(instanceId));
			//先暂停子流程
			if(!children.isEmpty()){
				// Children are suspended before their parent, recursively, so a chain 10 → 11 → 12
				// is suspended in the order 12, 11, 10. Each child ID goes through String.valueOf
				// because the recursion takes a string and parses it again.
				for(int i=0;i<children.size();i++){
					loopSuspendProcess(jbpmContext,String.valueOf(children.get(i)));
				}
			}
			//从jbpm容器中取得流程实例.
			ProcessInstance pi=jbpmContext.getProcessInstance(new Long(instanceId).longValue());
			//挂起流程实例
			pi.suspend();
			//增加一条流程挂起信息到流程日志中.
			UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
			// String.valueOf turns an absent businessName variable into the text "null", which
			// then appears in the log message as is.
			String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
			// The parent ID is read only from the root token's own variables. When it is absent,
			// String.valueOf yields "null", which the log call below tests for.
			String parentPiId = String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.parentProcessID", pi.getRootToken()));
			// The entry carries task ID 0 and an empty task name and IP. The second-to-last
			// argument is the parent ID when one is recorded and otherwise the instance's own ID:
			// instance 42 whose parent variable holds "17" passes 17, while a top-level instance
			// 17 passes 17 for itself.
			this.addProcessLog(new Long(0), new Long(pi.getId()), businessName,"",userInfo.getUserId(), userInfo.getUserName(),"",
							new StringBuilder("流程[").append(businessName).append("]由[").append(userInfo.getUserName()).append("]挂起").toString(),
							"null".equals(parentPiId) ? new Long(pi.getId()) : new Long(parentPiId), "1");
	}
	/**
	 * 恢复流程实例.
	 * @param jbpmContext jbpm上下文环境.
	 * @param instanceId 要执行该操作的流程实例的ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	private void loopResumeProcess(JbpmContext jbpmContext, String instanceId)throws WorkflowException{
		// Same walk as loopSuspendProcess: the child list comes from the subprocess relation rows
		// whose parent business record belongs to this instance.
		List children = new ArrayList();
		//取出子流程实例.
		children = getServiceDAO().find("select ts.subProcessId from TwfBaseSubprocess ts where ts.twfInfoBuspdi.aiPiId=?", Long.valueOf(instanceId));
		//先恢复流程下面的子流程.
		if(!children.isEmpty()){
			// Children are resumed depth-first before their parent, so every descendant is running
			// again by the time the parent is resumed.
			for(int i=0;i<children.size();i++){					
				loopResumeProcess(jbpmContext,String.valueOf(children.get(i)));
			}
		}				
		//恢复流程实例.
		ProcessInstance pi=jbpmContext.getProcessInstance(new Long(instanceId).longValue());
		pi.resume();
		//增加一条流程恢复信息到流程日志中.
		UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
		// The log entry mirrors the suspend entry: the same "null" fallback for the business name
		// and the same choice between parent ID and own ID. Only the action word differs.
		String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
		String parentPiId = String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.parentProcessID", pi.getRootToken()));
		this.addProcessLog(new Long(0), new Long(pi.getId()), businessName,"",userInfo.getUserId(), userInfo.getUserName(),"",
						new StringBuilder("流程[").append(businessName).append("]由[").append(userInfo.getUserName()).append("]恢复").toString(),
						"null".equals(parentPiId) ? new Long(pi.getId()) : new Long(parentPiId), "1");
	}
	
	/**
	 * 结束流程实例及其所有子流程实例.
	 * @param jbpmContext jbpm上下文环境.
	 * @param instanceId 要结束的流程实例的ID
	 * @param reason 取消任务的原因
	 * @throws WorkflowException
	 */
	@SuppressWarnings("null")
	@Transactional(readOnly=false)
	public void loopEndProcess(JbpmContext jbpmContext, String instanceId,String reason)
			throws WorkflowException {
		// Ends the tree bottom-up. The subprocess relation rows of this instance give the
		// children, and each child is flagged and ended through the recursion before the parent is
		// touched.
		List children = new ArrayList();
		//取出子流程实例.
		children = getServiceDAO().find("select ts.subProcessId from TwfBaseSubprocess ts where ts.twfInfoBuspdi.aiPiId=?", Long.valueOf(instanceId));
		//先结束子流程实例.
		if(!children.isEmpty()){
			for(int i=0;i<children.size();i++){
				//子流程随父流程结束，结束时不再推动父流程.
				jbpmContext.getProcessInstance(((Long)children.get(i)).longValue()).getContextInstance().setVariable("com.alsabex.subIsCancel", "1");
				loopEndProcess(jbpmContext,String.valueOf(children.get(i)),reason);
			}
		}	
		//从jbpm容器中取得流程实例.
		ProcessInstance pi=jbpmContext.getProcessInstance(new Long(instanceId).longValue());
		//判断流程实例是否已结束.
		if(!pi.hasEnded()){			
			//挂起的流程实例先恢复，其任务才能取消.
			if(pi.isSuspended()) pi.resume();
			//取得流程实例的所有任务.
			Collection co=pi.getTaskMgmtInstance().getTaskInstances();
			//循环取消所有未结束任务.
			if(!co.isEmpty()){
				// All task instances are visited, ended ones included. Only those not yet ended
				// are changed, and each is cancelled with its reason recorded by
				// addCanceledTaskInfo in the same context.
				for(Iterator it=co.iterator();it.hasNext();){
					TaskInstance ti=(TaskInstance)it.next();
					if(!ti.hasEnded()){
						// With signalling off, jBPM's cancel ends the task without signalling its
						// token. The token therefore stays where it is until it is moved to the
						// end state below.
						ti.setSignalling(false);
						// The isSetActors extension flag is set to "0" on every task cancelled
						// here, before cancel is called.
						ti.setIsSetActors("0");
						ti.cancel();
						//记录取消任务的原因.
						this.addCanceledTaskInfo(jbpmContext,ti,reason);		
					}
				}
			}
			// Only the root token is moved. The end node is found by scanning the definition's
			// node list in order and taking the first EndState, so with two end states the one
			// listed first is used.
			Token token=pi.getRootToken();
			Node node=null;
			List nodeList=pi.getProcessDefinition().getNodes();
		    for(int j=0;j<nodeList.size();j++){
		       Node tempnode=(Node)nodeList.get(j);
		        if(tempnode instanceof EndState){
		            node=tempnode;
		            break;
		        }
		     }  		
		    // When the definition has no EndState, tasks are still cancelled and the log is still
		    // written below. The token is not moved, though, and the instance is not ended here.
		    if(node!=null){
		    	// The token is placed on the end node directly, without taking a transition.
		    	// node.enter then runs the end state's behaviour through a fresh execution context
		    	// on that token.
		    	token.setNode(node);
		    	ExecutionContext newctx = new ExecutionContext(token);
		    	
		    	//结束前的提前条件设置.
				TwfBaseNodesetting ns = processDefinitionService.getNodesettingByNodeId(String.valueOf(node.getId()));
				// Node settings are looked up by the end node's ID as a string. A preTranType of
				// "1" is copied into a process variable whose name ends with "_" and the node ID,
				// e.g. "_305" for node 305. It is set before enter, so it already exists when the
				// end state is entered.
				String preTranType = ns.getPreTranType();
				if("1".equals(preTranType)){
				  token.getProcessInstance().getContextInstance().setVariable("com.alsabex.task.preTranType_" + node.getId(), preTranType);
				}
		    	node.enter(newctx);
		    }
		  //增加一条流程结束信息到流程日志中.
		  UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
		  // The end log entry is written only for an instance that had not ended before this call.
		  // An instance that has already ended is left as it is, although its children were still
		  // processed above.
		  String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
		  String parentPiId = String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.parentProcessID", pi.getRootToken()));
		  this.addProcessLog(new Long(0), new Long(pi.getId()), businessName,"",userInfo.getUserId(), userInfo.getUserName(),"",
				  			new StringBuilder("流程[").append(businessName).append("]由[").append(userInfo.getUserName()).append("]结束").toString(),
				  			"null".equals(parentPiId) ? new Long(pi.getId()) : new Long(parentPiId), "1");
		}
	}


	
	/**
	 * 取得流程监控的数据.
	 * @param instanceId 流程实例ID
	 * @return
	 * @throws WorkflowException
	 */
	public Object[] getProcessInstanceMonitorData(Long instanceId) throws WorkflowException{
		// Slots are fixed by index: 0 process bean, 1 task beans, 2 variables, 3 root token ID, 4
		// parent rows, 5 child rows, 6 log entries. Each helper opens and closes its own context.
		// getPDMonitorData gathers the same data but puts the logs in slot 4 and the parents and
		// children in slots 5 and 6.
		Object[] obj = new Object[7];
		obj[0] = getMonitorProcessData(instanceId); 	//取得流程实例数据
		obj[1] = getMonitorTaskData(instanceId);		//取得流程实例中的任务实例数据
		obj[2] = getMonitorVariableData(instanceId);	//取得流程实例中的变量数据
		obj[3] = getMonitorTokenData(instanceId);		//取得流程实例中的令牌数据
		obj[4] = getMonitorParentInstanceIds(instanceId);	//返回父流程实例ID
		obj[5] = getMonitorChildrenInstanceIds(instanceId);	//返回子流程实例ID
		obj[6] = getMonitorProcessLogs(instanceId);		//取得流程日志
		return obj;
	}
	
	/**
	 * 根据流程实例ID返回子流程实例ID.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getMonitorChildrenInstanceIds(Long instanceId)throws WorkflowException{
		//存放子流程实例ID List
		List<Object[]> children = null;
		//子流程SQL，条件为子流程实例ID
		if(instanceId != null){
			// A null instanceId, or an instance with no subprocess relation rows, leaves the
			// result null rather than an empty list.
			List<TwfBaseSubprocess> childrenIds = getServiceDAO().find("from TwfBaseSubprocess ts where ts.twfInfoBuspdi.aiPiId=?",
							new Object[]{instanceId});
			if(childrenIds != null && !childrenIds.isEmpty()){
				// The always-false "1<>1" opens the OR group so each child can be appended with "
				// or " the same way. Children 8 and 9 give "(1<>1 or tb.aiPiId = 8 or tb.aiPiId =
				// 9)". Each row is {instance ID, business name, definition name}, highest ID
				// first.
				StringBuffer hql = new StringBuffer("select tb.aiPiId, tb.aiBiName, pi.processDefinition.name from TwfInfoBuspdi tb, org.jbpm.graph.exe.ProcessInstance pi where pi.id=tb.aiPiId and (1<>1");
				for(TwfBaseSubprocess ts : childrenIds){
					hql.append(" or tb.aiPiId = ").append(ts.getSubProcessId());
				}
				hql.append(") order by tb.aiPiId desc");
				children = getServiceDAO().find(hql.toString(), new Object[]{});
			}
		}
		return children;
	}
	
	/**
	 * 获取父流程实例ID
	 * @param instanceId
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getMonitorParentInstanceIds(Long instanceId) throws WorkflowException{
		// Finds the relation rows that name this instance as the child. For each, it returns the
		// parent's instance ID, business name and definition name, highest parent ID first. An
		// instance with no parent yields no rows.
		List<Object[]> parents = getServiceDAO().find("select ts.twfInfoBuspdi.aiPiId, ts.twfInfoBuspdi.aiBiName, pi.processDefinition.name from TwfBaseSubprocess ts, org.jbpm.graph.exe.ProcessInstance pi where ts.subProcessId=? and pi.id=ts.twfInfoBuspdi.aiPiId order by ts.twfInfoBuspdi.aiPiId desc", new Object[]{instanceId});
		return parents;
	}
	
	/**
	 * 获取流程日志表对象集合
	 * @param instanceId
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<TwfInfoProcessLog> getMonitorProcessLogs(Long instanceId) throws WorkflowException{
		// Log entries come back in ascending plId order, with no sort by date.
		List<TwfInfoProcessLog> logs = getServiceDAO().find("from TwfInfoProcessLog tip where tip.plPiid=? order by tip.plId asc",
				new Object[]{instanceId});
		return logs;
	}
	
	/**
	 * 获取流程根令牌ID
	 * @param instanceId
	 * @return
	 * @throws WorkflowException
	 */
	public String getMonitorTokenData(Long instanceId) throws WorkflowException{
		// Returns null when the graph session has no instance with this ID; otherwise returns the
		// root token's ID as a string. The next lines fetch the instance again from the same graph
		// session.
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessInstance pi = jbpmContext.getGraphSession().getProcessInstance(instanceId);
			if(pi == null){
				return null;
			}
			Token token = jbpmContext.getGraphSession().getProcessInstance(instanceId).getRootToken();
			return String.valueOf(token.getId());
			 
		} finally {
			jbpmContext.close();
		}
	}
	/**
	 * 依据流程实例ID返回流程参数
	 * @param instanceId 流程实例ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<VariableBean> getMonitorVariableData(Long instanceId)throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		try{
			Session session = jbpmContext.getSession();
			//用于取得所有流程变量SQL
			String hsql = new StringBuilder("from org.jbpm.context.exe.VariableInstance vi where vi.processInstance.id=")
							.append(instanceId).append(" order by vi.id").toString();
			// Loads every VariableInstance row linked to the instance, in ID order, and copies
			// name and value into beans. Values go through String.valueOf, so a null value shows
			// as "null" and any object is reduced to its toString form.
			List<VariableInstance> list = session.createQuery(hsql).list();
			List<VariableBean> varList = new ArrayList<VariableBean>();
			if(list != null && !list.isEmpty()){
				//对流程实例下的参数循环
				for(VariableInstance vi : list){
					VariableBean var = new VariableBean();
					var.setName(vi.getName());
					var.setValue(String.valueOf(vi.getValue()));
					varList.add(var);
				}
			}
			return varList;
		} finally{
			jbpmContext.close();
		}
	}
	/**
	 * 获取流程任务状态bean
	 * @param instanceId 流程实例ID
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<TaskInstanceBean> getMonitorTaskData(Long instanceId) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		try{
			Session session = jbpmContext.getSession();
			//用于取得所有任务实例SQL
			String hsql = new StringBuilder("from org.jbpm.taskmgmt.exe.TaskInstance ti where ti.taskMgmtInstance.processInstance.id=")
							.append(instanceId).append(" order by ti.id").toString();
			// Every task instance of the process is returned as a TaskInstanceBean in ID order,
			// whether open, ended or cancelled.
			List<TaskInstance> list = session.createQuery(hsql).list();
			List<TaskInstanceBean> taskList = new ArrayList<TaskInstanceBean>();
			if(list != null && !list.isEmpty()){
				//对任务实例添加到java bean中放入list
				for(TaskInstance ti : list){
					TaskInstanceBean tib = new TaskInstanceBean();
					tib.setTaskId(new Long(ti.getId()));
					tib.setEndDate(TimeKit.formatDate(ti.getEnd(), "long"));
					tib.setTaskName(ti.getName());
					// The actor fields are filled only for a task with a non-empty actor ID, and
					// the display name comes from the user interface lookup. A task offered only
					// to pooled actors leaves both fields unset.
					if(ti.getActorId()!=null && !"".equals(ti.getActorId())){
						tib.setTaskActorId(ti.getActorId());
						tib.setTaskActorName(this.getUupInterface().getUsernameById(ti.getActorId()));
					}
					/************************************** jbpm扩展属性 ******************************************/
					tib.setIsActorNotExist(ti.getIsActorNotExist());
					tib.setIsBackspace(ti.getIsBackspace());
					tib.setIsBlocking(ti.isBlocking());
					tib.setIsCancelled(ti.isCancelled());
					tib.setIsCountSign(ti.getIsCountSign());
					tib.setIsDocEdit(ti.getIsDocEdit());
					tib.setIsOpen(ti.isOpen());
					tib.setIsReassign(ti.getIsReassign());
					tib.setIsReceive(ti.getIsReceive());
					tib.setIsSetActors(ti.getIsSetActors());
					tib.setIsSignalling(ti.isSignalling());
					tib.setIsSuspended(ti.isSuspended());
					tib.setIsTimeout(ti.getIsTimeout());
					tib.setPreTaskInstance(ti.getPreTaskInstance());
					tib.setPreTaskToken(ti.getPreTaskToken());
					tib.setFetchTasks(ti.getFetchTasks());
					tib.setCountSignTag(ti.getCountSignTag());
					tib.setSupToken(ti.getSupToken());
					tib.setReAssign(ti.getReAssign());
					tib.setReAssignmore(ti.getReAssignmore());
					tib.setNeedReturn(ti.getNeedReturn());
					/**********************************自定义参数 *******************************************/
					tib.setNodeId(ti.getNodeId());
					tib.setNodeName(ti.getNodeName());
					tib.setFormId(ti.getFormId());
					taskList.add(tib);
				}
			}
			return taskList;
		} finally{
			jbpmContext.close();
		}
	}
	/**
	 * 返回监控界面的流程实例属性
	 * @param instanceId 流程实例ID
	 * @return
	 */
	public ProcessInstanceBean getMonitorProcessData(Long instanceId)throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessInstanceBean pib = new ProcessInstanceBean();
			ProcessInstance processInstance = jbpmContext.getGraphSession().getProcessInstance(instanceId);
			// An unknown ID returns null instead of an empty bean.
			if(processInstance == null){
				return null;
			}
			pib.setProcessName(processInstance.getProcessDefinition().getName());
			pib.setProcessVersion(String.valueOf(processInstance.getProcessDefinition().getVersion()));
			pib.setProcessInstanceId(new Long(processInstance.getId()));
			pib.setStartDate(TimeKit.formatDate(processInstance.getStart(), "long"));
			pib.setEndDate(TimeKit.formatDate(processInstance.getEnd(), "long"));
			// The status text is chosen from the formatted end date. When it is null the instance
			// counts as running and shows 暂停 if suspended or 执行 otherwise. Any non-null end date
			// gives 结束, whatever the suspended flag says.
			pib.setStatus(pib.getEndDate() == null ? (processInstance.isSuspended() ? "暂停" : "执行") : "结束");
			pib.setIsSuspended(processInstance.isSuspended());
			/**************** 自定义属性 *******************************************/
			pib.setBusinessId(processInstance.getBusinessId());
			pib.setBusinessName(processInstance.getBusinessName());
			pib.setIsTimeout(processInstance.getIsTimeout());
			pib.setTypeId(processInstance.getTypeId());
			pib.setStartUserId(processInstance.getStartUserId());
			pib.setStartUserName(processInstance.getStartUserName());
			pib.setMainFormId(processInstance.getMainFormId());
			return pib;
		} finally{
			jbpmContext.close();
		}
	}
	/**
	 * 删除流程实例.
	 * @param jbpmContext jbpm上下文环境
	 * @param instanceId 要删除的流程实例的ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void loopDeleteProcessInstance(JbpmContext jbpmContext, String instanceId)
											throws WorkflowException{
		//定义子流程集合.
		List children = new ArrayList();
		//取得当前流程实例的所有子流程实例
		children = getServiceDAO().find("select ts.subProcessId from TwfBaseSubprocess ts where ts.twfInfoBuspdi.aiPiId=?", Long.valueOf(instanceId));
		//先删除子流程实例
		if(!children.isEmpty()){
			// Children are deleted depth-first before any row of this instance is touched, so the
			// whole subtree is gone before the parent's own rows. The children variable is then
			// reused for each set of rows deleted below.
			for(int i=0;i<children.size();i++){
				loopDeleteProcessInstance(jbpmContext,String.valueOf(children.get(i)));
			}
		}
		
		// Business rows are removed one entity at a time through the DAO: first the business
		// record, then the approval entries, then the relation row that names this instance as a
		// child.
		String
			hsql = new String("from TwfInfoBuspdi tb where tb.aiPiId=?");
		//删除流程实例与流程业务关系.
		children = getServiceDAO().find(hsql, new Long(instanceId));
		for(int k=0; k<children.size(); k++){
			getServiceDAO().deleteObject(children.get(k));
		}
		//删除流程审批意见信息
		hsql = new String("from TwfInfoApproveinfo ta where ta.aiPiId=?");
		children = getServiceDAO().find(hsql, new Long(instanceId));
		for(int k=0; k<children.size(); k++){
			getServiceDAO().deleteObject(children.get(k));
		}
		//删除子流程关系
		hsql = new String("from TwfBaseSubprocess tb where tb.subProcessId=?");
		// Together with the recursion this clears every subprocess relation row of the tree. Each
		// child deletes the row naming it as a child, and this call deletes the row naming this
		// instance as a child of its own parent.
		children = getServiceDAO().find(hsql, new Long(instanceId));
		for(int k=0; k<children.size(); k++){
			getServiceDAO().deleteObject(children.get(k));
		}
		
		// 删除承载变量
		taskService.deleteBusinessData(instanceId, null, null);
		
		//从jbpm容器中取得流程实例.
		ProcessInstance  pi = jbpmContext.getProcessInstance(Long.valueOf(instanceId).longValue());
	
		//增加一条流程删除信息到流程日志中.
		UserInfo userInfo = this.getUupInterface().getCurrentUserInfo();
		// The business name and parent ID are read after the business rows are gone but before the
		// jBPM deletion at the end. That deletion removes the instance and variables these values
		// come from.
		String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
		String parentPiId = String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.parentProcessID", pi.getRootToken()));
		// Process log rows are not among the entities deleted here. This entry and the earlier
		// ones for the instance therefore remain after the deletion.
		this.addProcessLog(new Long(0), new Long(pi.getId()), businessName,"",userInfo.getUserId(), userInfo.getUserName(),"",
						new StringBuilder("流程[").append(businessName).append("]由[").append(userInfo.getUserName()).append("]删除").toString(),
						"null".equals(parentPiId) ? new Long(pi.getId()) : new Long(parentPiId),"1");

		//删除流程实例
		jbpmContext.getGraphSession().deleteProcessInstance(new Long(instanceId).longValue());
	}	
	
	
	/**
	 * 查询全部的定时任务.
	 * @param ctx Spring应用程序上下文
	 * @param threadName 定时器线程名字
	 * @return
	 */
	@Transactional(readOnly=false)
	public List getAllDueTimer(ApplicationContext ctx, String threadName){
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// One raw list is returned, holding both the jBPM jobs locked for this thread and
			// DelegationJobHelper objects built from delegation rows. executeJob later tells the
			// two kinds apart by type.
			List jobsToLock = new ArrayList();
			JobSession jobSession = jbpmContext.getJobSession();
			// jBPM offers at most one acquirable job per call for this thread name. When it offers
			// none (null), only delegation rows are collected.
			Job job = jobSession.getFirstAcquirableJob(threadName);
			if (job!=null) {                      
			    // For an exclusive job the lock list is filled from findExclusiveJobs, for the
			    // same thread and process instance, instead of with the single job.
			    if (job.isExclusive()) {            
			      List otherExclusiveJobs = jobSession.findExclusiveJobs(threadName, job.getProcessInstance());
			      jobsToLock.addAll(otherExclusiveJobs);
			    }
			    else {
			      jobsToLock.add(job);
			    }
			   
			    // lock all jobs
			    Iterator iter = jobsToLock.iterator();
			    // Each job to lock gets this thread name as its lock owner and the current time as
			    // its lock time. Both are set on the entities loaded in this context.
			    while (iter.hasNext()) {
			      job = (Job) iter.next();
			      job.setLockOwner(threadName);
			      job.setLockTime(new Date());
			    }
			                      
			    // make sure that once the jobs are unlocked, 
			    // we have the graph element of the timer
			    if (job instanceof Timer) {
			      // After the loop, job refers to the last entry of the lock list, so only that
			      // job is checked and initialized. Hibernate.initialize loads its lazy graph
			      // element now, while this context's session is still open.
			      Hibernate.initialize(((Timer)job).getGraphElement());
			    }                                
			}
			
			// Due delegations are rows not timed out that either have not started and whose start
			// date has passed, or have started, have a passed end date and have deRest1 "0". Both
			// placeholders are bound to the same now, so an unstarted record with a start of 09:00
			// is picked by a 09:05 scan.
			Date nowDate = new Date();
			StringBuffer hql = new StringBuffer("from ToaInfoDelegation t where t.deIsOuttime = '0' and ");
			hql.append("((t.deIsStart = '0' and t.deStartDate <= ?)")
			   .append(" or (t.deIsStart = '1' and t.deEndDate <= ? and t.deRest1 = '0'))");
			System.out.println(hql);
			List list = this.getServiceDAO().find(hql.toString(), new Object[]{nowDate, nowDate});
			for(int i = 0; i < list.size(); i ++){
				ToaInfoDelegation tid = (ToaInfoDelegation)list.get(i);
				// Each due delegation becomes a helper carrying its ID, user, flags and the Spring
				// context. The helper is not saved here, and executeJob skips reloading it.
				DelegationJobHelper helper = new DelegationJobHelper();
				helper.setDeId(tid.getDeId());
				helper.setCtx(ctx);
				helper.setDeIsDoingRece(tid.getDeIsDoingRece());
				helper.setDeIsEndRece(tid.getDeIsEndRece());
				helper.setDeUserId(tid.getDeUserId());
				helper.setDeIsOuttime(tid.getDeIsOuttime());
				helper.setDeIsStart(tid.getDeIsStart());
				helper.setDeIsDoingDele(tid.getDeIsDoingDele());
				jobsToLock.add(helper);
			}
			return jobsToLock;
		} finally {
			jbpmContext.close();
		}
	}
	/**
	 * 在系统开始环节之后的第一个环节处启动流程.
	 * @param formId 表单ID
	 * @param workflowname 流程名称
	 * @param businessId 业务ID(用户标识各种不同的业务)
	 * @param userId 申请用户ID
	 * @param businessname 业务名称
	 * @param taskActorSet 任务执行人.
	 * @param transitionName 分支点默认连接线名称
	 * @param submitOption 提交意见
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public String startProcessToFistNode(Long formId,String workflowname, String businessId,String userId, 
						String businessname, String[] taskActorSet,String transitionName, String submitOption) 
							throws WorkflowException {
		//得到jbpmContext对象
		JbpmContext jbpmcontext=getJbpmContext();
		Long pinstanceid = null;
		try {
			//根据流程名称取出最新的流程定义
			ProcessDefinition definition=jbpmcontext.getGraphSession().findLatestProcessDefinition(workflowname);
			//生成流程实例
			ProcessInstance instance=new ProcessInstance(definition);
			// The ID is read from the new instance right after construction. The same value feeds
			// the log entries, the business rows, the handle records and the returned string.
			pinstanceid = instance.getId();
			//设置"申请用户ID"到流程传递参数中,用于动态设置任务执行人.
			instance.getContextInstance().setVariable("processStarter",userId);
			//设置主表单ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.mainFormID", formId, instance.getRootToken());
			//设置流程实例ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.oriSupProcess", String.valueOf(instance.getId()), instance.getRootToken());
			//设置业务名称到流程传递参数中
			instance.getContextInstance().setVariable("businessName", businessname);
			
			//设置用户名
			String userName = null;
			// With a blank userId the lookup is skipped and the start user name stays null. A
			// non-blank ID that the user interface cannot find aborts the start with a
			// WorkflowException. Element 1 of the first user row is taken as the name.
			if(userId != null && !"".equals(userId)){
				List<String[]> userInfos = this.getUupInterface().getUserInfoById(userId);
				if(userInfos == null || userInfos.isEmpty()){
					throw new WorkflowException(new StringBuilder("参数错误：Id为").append(userId).append("的用户不存在!").toString());
				}
				String[] userInfo = userInfos.get(0);
				userName = userInfo[1];
			}
			//自定义属性设置.
			instance.setBusinessName(businessname);
			// These custom columns on the jBPM instance are what the condition queries below
			// filter and sort on: start user, business ID and name, main form ID and the
			// definition's type ID.
			instance.setMainFormId(String.valueOf(formId));
			instance.setName(workflowname);
			instance.setStartUserId(userId);
			instance.setStartUserName(userName);
			instance.setTypeId(definition.getTypeId());
			instance.setBusinessId(businessId);
			
			//增加一条流程启动信息到流程日志中.
			UserInfo currentUser = this.getUupInterface().getCurrentUserInfo();
			// The start entry is credited to the logged-in user, with their IP, when there is one.
			// Otherwise it goes to the starting user with an empty IP, so a start with no session
			// user and a blank userId logs a null name.
			if(currentUser != null){
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									currentUser.getUserId(), currentUser.getUserName(),
									currentUser.getIp(), new StringBuilder("[").append(currentUser.getUserName()).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}else {
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									userId, userName,
									"", new StringBuilder("[").append(userName).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}
			//增加任务执行人.
			addTaskActorsToProcess(jbpmcontext,taskActorSet,instance);
			
			//保存新流程信息到流程业务信息表
			this.saveNewProcessBusiness(formId, pinstanceid, userId, userName,
										businessId,businessname,transitionName);
			
			//启动流程
			String currentNodeName = instance.getRootToken().getNode().getName();
			
			// The process is signalled only while the root token still sits on the start state,
			// compared by node name. A non-blank transitionName picks the leaving transition by
			// name; a blank one takes the default leaving transition.
			String startNodeName = instance.getProcessDefinition().getStartState().getName();
			if(currentNodeName.equals(startNodeName)){
				if(transitionName != null && !"".equals(transitionName)){
					instance.signal(transitionName);
				}else{
					instance.signal();
				}
			}

			
			//取得流程的所有任务实例.
			Collection taskInstances=instance.getTaskMgmtInstance().getTaskInstances();
			// When the signal created no task, the ID is returned at once and no handle record or
			// pooled actor is set. The finally block still closes the context.
			if((taskInstances==null)||(taskInstances.size()==0)) return String.valueOf(pinstanceid);
			Iterator it=taskInstances.iterator();
			//保存流程执行信息
			while(it.hasNext()){
				// Every task instance the process holds after the signal is handled in turn.
				TaskInstance taskinstance = (TaskInstance)it.next();
				//保存流程执行情况.
				if((userId != null) && (!"".equals(userId))){				
					//保存流程业务处理表.
					if(submitOption != null && !"".equals(submitOption)){
						// A handle record is saved for a task only when both userId and
						// submitOption are non-blank. The record carries the task's ID, its name
						// and its backspace flag.
						BusinessForm form = new BusinessForm();
						form.setBusinessId(businessId);
						form.setBusinessTitle(businessname);
						form.setInstanceId(String.valueOf(pinstanceid));
						form.setTaskId(String.valueOf(new Long(taskinstance.getId())));
						form.setTaskName(new String(taskinstance.getName()));
						form.setHandleassue(submitOption);
						form.setIsreturn(taskinstance.getIsBackspace());
						this.saveOrUpdateHandleRecord(form, userId, "0", new Long(form.getInstanceId()));
					}
				}			
				
				if(userId!=null && !"".equals(userId)) {
					//如果没有实际的任务执行人,那么自动将任务执行人设置为流程启动者.
					if((taskActorSet == null) || (taskActorSet.length == 0)){
						// With no explicit actors the starter becomes the only pooled actor of
						// each task. A blank userId leaves the tasks as the signal created them.
						taskinstance.setPooledActors(new String[]{userId});
					}			
				}		
			}	
		} finally {
			jbpmcontext.close();
		}
		return String.valueOf(pinstanceid);
	}
	
	/**
	 * 启动一个流程
	 * @param formId 表单ID
	 * @param workflowname 流程名称
	 * @param businessId 业务ID
	 * @param userId 申请用户ID
	 * @param businessname 业务名称 
	 * @param taskActorSet 任务执行人
	 * @param transitionNames 提交路径名称
	 * @param submitOption 提交意见
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public String startProcess(Long formId,String workflowname, String businessId,String userId,
						String businessname, String[] taskActorSet,String transitionNames, String submitOption) 
				throws WorkflowException {
		//得到jbpmContext实例
		JbpmContext jbpmcontext=getJbpmContext();
		
		// Unlike startProcessToFistNode, this variant also submits the first task on the starter's
		// behalf. After leaving the start state it records the handle, binds the chosen path and
		// ends that task.
		Long pinstanceid = null;
		try {
			//取得最新流程定义
			ProcessDefinition definition=jbpmcontext.getGraphSession().findLatestProcessDefinition(workflowname);
			//生成新流程
			ProcessInstance instance=new ProcessInstance(definition);
			pinstanceid=new Long(instance.getId());
			//设置"申请用户ID"到流程传递参数中,用于动态设置任务执行人.
			instance.getContextInstance().setVariable("processStarter",userId);
			//设置主表单ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.mainFormID",formId,instance.getRootToken());
			//设置流程实例ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.oriSupProcess", String.valueOf(instance.getId()), instance.getRootToken());
			//设置业务名称到流程传递参数中
			instance.getContextInstance().setVariable("businessName", businessname);
			//设置用户名
			
			List<String[]> userInfos = this.getUupInterface().getUserInfoById(userId);
			// The user lookup here is not skipped for a blank userId, and an empty result aborts
			// the start. Element 0 of the user row serves as the user ID and element 1 as the name
			// in the fallback log entries below.
			if(userInfos == null || userInfos.isEmpty()){
				throw new WorkflowException(new StringBuilder("参数错误：Id为").append(userId).append("的用户不存在!").toString());
			}
			String[] userInfo = userInfos.get(0);
			//自定义属性设置.
			instance.setBusinessName(businessname);
			instance.setMainFormId(String.valueOf(formId));
			instance.setName(workflowname);
			instance.setStartUserId(userId);
			instance.setStartUserName(userInfo[1]);
			instance.setTypeId(definition.getTypeId());
			instance.setBusinessId(businessId);
			
			//增加一条流程启动信息到流程日志中.
			UserInfo currentUser = this.getUupInterface().getCurrentUserInfo();
			if(currentUser != null){
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									currentUser.getUserId(), currentUser.getUserName(),
									currentUser.getIp(), new StringBuilder("[").append(currentUser.getUserName()).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}else {
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
						userInfo[0], userInfo[1],
						"", new StringBuilder("[").append(userInfo[1]).
						append("]启动流程[").append(businessname).append("]").toString(),
						new Long(instance.getId()), "1");
			}
			
			//增加任务执行人.
			addTaskActorsToProcess(jbpmcontext,taskActorSet,instance);
			//保存新流程信息到流程业务信息表
			this.saveNewProcessBusiness(formId, pinstanceid, userId, userInfo[1],
					businessId,businessname,transitionNames);
			//触发流程
			String currentNodeName = instance.getRootToken().getNode().getName();
			String startNodeName = instance.getProcessDefinition().getStartState().getName();
			
			// The start state is always left by its default transition here. transitionNames is
			// used only later, to end the first task.
			if(currentNodeName.equals(startNodeName))
				instance.signal();
			
			//取得此流程的所有任务实例.
			Collection taskInstances=instance.getTaskMgmtInstance().getTaskInstances();
			//若无任务实例返回.
			if((taskInstances==null)||(taskInstances.size()==0)) return String.valueOf(pinstanceid);
			
			//提交任务
			TaskInstance taskinstance = (TaskInstance)taskInstances.iterator().next();
			// Only the first task in the collection's iteration order is submitted. Setting its
			// receive flag to "1" lets the hasHandlerId condition queries, which require isReceive
			// '1', find it.
			taskinstance.setIsReceive("1");
			//保存流程执行情况.
			BusinessForm form = new BusinessForm();
			form.setBusinessId(businessId);
			form.setBusinessTitle(businessname);
			form.setInstanceId(String.valueOf(pinstanceid));
			form.setTaskId(String.valueOf(new Long(taskinstance.getId())));
			form.setTaskName(new String(taskinstance.getName()));
			form.setHandleassue(submitOption);
			form.setTransitionto(transitionNames);
			form.setIsreturn(taskinstance.getIsBackspace());
			// The handle record is saved with the full transition list, before the path variables
			// are bound and before the task is ended.
			this.saveOrUpdateHandleRecord(form, userId, "0",new Long(form.getInstanceId()));
			//设置流程参数,记录流程流向,用于进行提前条件判断
			if("1".equals(getNextTranType(taskinstance.getTask().getTaskNode().getId()))){
				// The chosen paths are written to a fork-selection variable on the task's token,
				// but only when getNextTranType returns "1" for the task's node.
				instance.getContextInstance().setVariable("com.alsabex.taskSelectFork", transitionNames, taskinstance.getToken());	
			}
			//绑定当前流向变量名到任务实例参数中去.
			taskinstance.setVariableLocally("currentTransition",transitionNames);
			//设置任务执行人.
			taskinstance.setActorId(userId);
			// The starter becomes both the task's actor and its only pooled actor. Of the token
			// variables that follow, the fetch list holds the task ID wrapped in commas, e.g.
			// ",88," for task 88.
			taskinstance.setPooledActors(new String[]{userId});
			//设置任务配置实例ID到流程参数中,用于取得该任务配置实例.
			instance.getContextInstance().setVariableLocally("com.alsabex.taskCurrentInfo",
									String.valueOf(taskinstance.getId()),taskinstance.getToken());
			//设置当前提交的任务配置实例ID到流程参数中,为了准确得到任务实例的信息.
			instance.getContextInstance().setVariableLocally("com.alsabex.truePretask",
									String.valueOf(taskinstance.getId()),taskinstance.getToken());
			//设置所有任务配置实例ID列表到流程参数中.
			instance.getContextInstance().setVariableLocally("com.alsabex.taskFetchInfo",
									String.valueOf(new StringBuilder(",").append(taskinstance.getId()).append(",").toString()),taskinstance.getToken());
			//备份流程参数,实现回退功能.
			this.backUpProcessInfoForFetch(taskinstance);
			
			//增加一条流程处理信息到流程日志中.
			if(currentUser != null){
				// This second entry is tied to the submitted task's ID and name and names the
				// whole chosen path list, e.g. "a,b", although only the first path is taken when
				// the task ends.
				this.addProcessLog(new Long(taskinstance.getId()), new Long(instance.getId()), businessname,taskinstance.getName(),
						currentUser.getUserId(), currentUser.getUserName(),currentUser.getIp(),
						new StringBuilder("由[").append(currentUser.getUserName()).append("]处理完毕，").
						append("选择[").append(transitionNames).append("]路径提交").toString(),
						new Long(instance.getId()), "1");
			}else { 
				this.addProcessLog(new Long(taskinstance.getId()), new Long(instance.getId()), businessname,taskinstance.getName(),
						userInfo[0], userInfo[1],
						"", new StringBuilder("由[").append(userInfo[1]).append("]处理完毕，").
						append("选择[").append(transitionNames).append("]路径提交").toString(),
						new Long(instance.getId()), "1");
			}
			
			//完成任务
			if(transitionNames == null || "".equals(transitionNames)){
				// With no path the task ends along its default transition. Otherwise only the
				// first comma-separated name is used, so "a,b" ends the task via "a". Any failure
				// there is printed and rethrown as a WorkflowException carrying only the message.
				taskinstance.end();
			}else{
				try{
					taskinstance.end(transitionNames.split(",")[0]);
				} catch(Exception e){
					e.printStackTrace();
					throw new WorkflowException(e.getMessage());
				}
			}
		} finally {
			jbpmcontext.close();
		}
		return String.valueOf(pinstanceid);
	}
	
	/**
	 * 在系统开始环节之后的第一个环节处启动流程,并保存业务数据.
	 * @param formId 表单ID
	 * @param workflowname 流程名称
	 * @param businessId 业务ID
	 * @param userId 申请用户ID
	 * @param businessname 业务名称
	 * @param taskActorSet 任务执行人.
	 * @param transitionName 分支点默认连接线名称
	 * @param submitOption 提交意见
	 * @param businessType 业务类型
	 * @param businessData 业务数据
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public String startProcessToFistNode(Long formId,String workflowname, String businessId,String userId, 
						String businessname, String[] taskActorSet,String transitionName, String submitOption,
						String businessType, Map<String, String> businessData) 
							throws WorkflowException {
		//得到jbpmContext对象
		JbpmContext jbpmcontext=getJbpmContext();
		// Same flow as the eight-argument startProcessToFistNode, with the caller's business data
		// stored at the end.
		Long pinstanceid = null;
		try {
			//根据流程名称取出最新的流程定义
			ProcessDefinition definition=jbpmcontext.getGraphSession().findLatestProcessDefinition(workflowname);
			//生成流程实例
			ProcessInstance instance=new ProcessInstance(definition);
			pinstanceid = instance.getId();
			//设置"申请用户ID"到流程传递参数中,用于动态设置任务执行人.
			instance.getContextInstance().setVariable("processStarter",userId);
			//设置主表单ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.mainFormID", formId, instance.getRootToken());
			//设置流程实例ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.oriSupProcess", String.valueOf(instance.getId()), instance.getRootToken());
			//设置业务名称到流程传递参数中
			instance.getContextInstance().setVariable("businessName", businessname);
			
			//设置用户名
			String userName = null;
			if(userId != null && !"".equals(userId)){
				List<String[]> userInfos = this.getUupInterface().getUserInfoById(userId);
				if(userInfos == null || userInfos.isEmpty()){
					throw new WorkflowException(new StringBuilder("参数错误：Id为").append(userId).append("的用户不存在!").toString());
				}
				String[] userInfo = userInfos.get(0);
				userName = userInfo[1];
			}
			//自定义属性设置.
			instance.setBusinessName(businessname);
			instance.setMainFormId(String.valueOf(formId));
			instance.setName(workflowname);
			instance.setStartUserId(userId);
			instance.setStartUserName(userName);
			instance.setTypeId(definition.getTypeId());
			instance.setBusinessId(businessId);
			
			//增加一条流程启动信息到流程日志中.
			UserInfo currentUser = this.getUupInterface().getCurrentUserInfo();
			if(currentUser != null){
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									currentUser.getUserId(), currentUser.getUserName(),
									currentUser.getIp(), new StringBuilder("[").append(currentUser.getUserName()).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}else {
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									userId, userName,
									"", new StringBuilder("[").append(userName).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}
			//增加任务执行人.
			addTaskActorsToProcess(jbpmcontext,taskActorSet,instance);
			
			//保存新流程信息到流程业务信息表
			this.saveNewProcessBusiness(formId, pinstanceid, userId, userName,
										businessId,businessname,transitionName);
			
			//启动流程
			String currentNodeName = instance.getRootToken().getNode().getName();
			
			String startNodeName = instance.getProcessDefinition().getStartState().getName();
			if(currentNodeName.equals(startNodeName)){
				if(transitionName != null && !"".equals(transitionName)){
					instance.signal(transitionName);
				}else{
					instance.signal();
				}
			}

			//取得流程的所有任务实例.
			Collection taskInstances=instance.getTaskMgmtInstance().getTaskInstances();
			// Unlike the eight-argument variant there is no early return. Handle records and
			// pooled actors are set only when tasks exist, but the business data below is saved in
			// every case.
			if(taskInstances != null && taskInstances.size() != 0){
				Iterator it=taskInstances.iterator();
				//保存流程执行信息
				while(it.hasNext()){
					TaskInstance taskinstance = (TaskInstance)it.next();
					//保存流程业务处理表.
					if(userId != null && !"".equals(userId) && submitOption != null && !"".equals(submitOption)){
						// The two guards from before, folded into single conditions: a handle
						// record needs both a userId and a submitOption, and the starter is pooled
						// only when no actors were given.
						BusinessForm form = new BusinessForm();
						form.setBusinessId(businessId);
						form.setBusinessTitle(businessname);
						form.setInstanceId(String.valueOf(pinstanceid));
						form.setTaskId(String.valueOf(new Long(taskinstance.getId())));
						form.setTaskName(new String(taskinstance.getName()));
						form.setHandleassue(submitOption);
						form.setIsreturn(taskinstance.getIsBackspace());
						this.saveOrUpdateHandleRecord(form, userId, "0", new Long(form.getInstanceId()));
					}
					//如果没有实际的任务执行人,那么自动将任务执行人设置为流程启动者.
					if(userId != null && !"".equals(userId) && ((taskActorSet == null) || (taskActorSet.length == 0))){
						taskinstance.setPooledActors(new String[]{userId});
					}
				}
			}
			//保存业务数据
			taskService.saveBusinessData(pinstanceid.toString(), businessType, businessId, businessData);
			// The instance ID is returned only after saveBusinessData has stored businessData
			// under the given type and business ID.
			return String.valueOf(pinstanceid);
		} finally {
			jbpmcontext.close();
		}
	}
	
	/**
	 * 启动一个流程,并保存业务数据.
	 * @param formId 表单ID
	 * @param workflowname 流程名称
	 * @param businessId 业务ID
	 * @param userId 申请用户ID
	 * @param businessname 业务名称 
	 * @param taskActorSet 任务执行人
	 * @param transitionNames 提交路径名称
	 * @param submitOption 提交意见
	 * @param businessType 业务类型
	 * @param businessData 业务数据
	 * @return
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public String startProcess(Long formId,String workflowname, String businessId,String userId,
						String businessname, String[] taskActorSet,String transitionNames, String submitOption,
						String businessType, Map<String, String> businessData) 
				throws WorkflowException {
		//得到jbpmContext实例
		JbpmContext jbpmcontext=getJbpmContext();
		
		// Same flow as the eight-argument startProcess, with the caller's business data stored at
		// the end.
		Long pinstanceid = null;
		try {
			//取得最新流程定义
			ProcessDefinition definition=jbpmcontext.getGraphSession().findLatestProcessDefinition(workflowname);
			//生成新流程
			ProcessInstance instance=new ProcessInstance(definition);
			pinstanceid=new Long(instance.getId());
			//设置"申请用户ID"到流程传递参数中,用于动态设置任务执行人.
			instance.getContextInstance().setVariable("processStarter",userId);
			//设置主表单ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.mainFormID",formId,instance.getRootToken());
			//设置流程实例ID到流程传递参数中
			instance.getContextInstance().setVariable("com.alsabex.oriSupProcess", String.valueOf(instance.getId()), instance.getRootToken());
			//设置业务名称到流程传递参数中
			instance.getContextInstance().setVariable("businessName", businessname);
			//设置用户名
			List<String[]> userInfos = this.getUupInterface().getUserInfoById(userId);
			// As in the eight-argument startProcess, the user must exist. Its first row supplies
			// the ID and name for the fallback log entries.
			if(userInfos == null || userInfos.isEmpty()){
				throw new WorkflowException(new StringBuilder("参数错误：Id为").append(userId).append("的用户不存在!").toString());
			}
			String[] userInfo = userInfos.get(0);
			//自定义属性设置.
			instance.setBusinessName(businessname);
			instance.setMainFormId(String.valueOf(formId));
			instance.setName(workflowname);
			instance.setStartUserId(userId);
			instance.setStartUserName(userInfo[1]);
			instance.setTypeId(definition.getTypeId());
			instance.setBusinessId(businessId);
			
			//增加一条流程启动信息到流程日志中.
			UserInfo currentUser = this.getUupInterface().getCurrentUserInfo();
			if(currentUser != null){
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
									currentUser.getUserId(), currentUser.getUserName(),
									currentUser.getIp(), new StringBuilder("[").append(currentUser.getUserName()).
									append("]启动流程[").append(businessname).append("]").toString(),
									new Long(instance.getId()), "1");
			}else {
				this.addProcessLog(new Long(0), new Long(instance.getId()), businessname, "",
						userInfo[0], userInfo[1],
						"", new StringBuilder("[").append(userInfo[1]).
						append("]启动流程[").append(businessname).append("]").toString(),
						new Long(instance.getId()), "1");
			}
			
			//增加任务执行人.
			addTaskActorsToProcess(jbpmcontext,taskActorSet,instance);
			//保存新流程信息到流程业务信息表
			this.saveNewProcessBusiness(formId, pinstanceid, userId, userInfo[1],
					businessId,businessname,transitionNames);
			//触发流程
			String currentNodeName = instance.getRootToken().getNode().getName();
			String startNodeName = instance.getProcessDefinition().getStartState().getName();
			
			// The start state is left by its default transition. transitionNames only decides how
			// the first task is ended.
			if(currentNodeName.equals(startNodeName))
				instance.signal();
			
			//取得此流程的所有任务实例.
			Collection taskInstances=instance.getTaskMgmtInstance().getTaskInstances();
			// All first-task handling is skipped when the signal created no task. saveBusinessData
			// below still runs, so business data is stored for every started instance.
			if(taskInstances != null && taskInstances.size() != 0){
				//提交任务
				TaskInstance taskinstance = (TaskInstance)taskInstances.iterator().next();
				taskinstance.setIsReceive("1");
				//保存流程执行情况.
				BusinessForm form = new BusinessForm();
				form.setBusinessId(businessId);
				form.setBusinessTitle(businessname);
				form.setInstanceId(String.valueOf(pinstanceid));
				form.setTaskId(String.valueOf(new Long(taskinstance.getId())));
				form.setTaskName(new String(taskinstance.getName()));
				form.setHandleassue(submitOption);
				form.setTransitionto(transitionNames);
				form.setIsreturn(taskinstance.getIsBackspace());
				this.saveOrUpdateHandleRecord(form, userId, "0",new Long(form.getInstanceId()));
				//设置流程参数,记录流程流向,用于进行提前条件判断
				if("1".equals(getNextTranType(taskinstance.getTask().getTaskNode().getId()))){
					instance.getContextInstance().setVariable("com.alsabex.taskSelectFork", transitionNames, taskinstance.getToken());	
				}
				//绑定当前流向变量名到任务实例参数中去.
				taskinstance.setVariableLocally("currentTransition",transitionNames);
				//设置任务执行人.
				taskinstance.setActorId(userId);
				taskinstance.setPooledActors(new String[]{userId});
				//设置任务配置实例ID到流程参数中,用于取得该任务配置实例.
				instance.getContextInstance().setVariableLocally("com.alsabex.taskCurrentInfo",
										String.valueOf(taskinstance.getId()),taskinstance.getToken());
				//设置当前提交的任务配置实例ID到流程参数中,为了准确得到任务实例的信息.
				instance.getContextInstance().setVariableLocally("com.alsabex.truePretask",
										String.valueOf(taskinstance.getId()),taskinstance.getToken());
				//设置所有任务配置实例ID列表到流程参数中.
				instance.getContextInstance().setVariableLocally("com.alsabex.taskFetchInfo",
										String.valueOf(new StringBuilder(",").append(taskinstance.getId()).append(",").toString()),taskinstance.getToken());
				//备份流程参数,实现回退功能.
				this.backUpProcessInfoForFetch(taskinstance);
				
				//增加一条流程处理信息到流程日志中.
				if(currentUser != null){
					this.addProcessLog(new Long(taskinstance.getId()), new Long(instance.getId()), businessname,taskinstance.getName(),
							currentUser.getUserId(), currentUser.getUserName(),currentUser.getIp(),
							new StringBuilder("由[").append(currentUser.getUserName()).append("]处理完毕，").
							append("选择[").append(transitionNames).append("]路径提交").toString(),
							new Long(instance.getId()), "1");
				}else { 
					this.addProcessLog(new Long(taskinstance.getId()), new Long(instance.getId()), businessname,taskinstance.getName(),
							userInfo[0], userInfo[1],
							"", new StringBuilder("由[").append(userInfo[1]).append("]处理完毕，").
							append("选择[").append(transitionNames).append("]路径提交").toString(),
							new Long(instance.getId()), "1");
				}
				
				//完成任务
				if(transitionNames == null || "".equals(transitionNames)){
					taskinstance.end();
				}else{
					try{
						// Only the first comma-separated path name ends the task. The other names
						// survive only in the handle record and the bound variables.
						taskinstance.end(transitionNames.split(",")[0]);
					} catch(Exception e){
						e.printStackTrace();
						throw new WorkflowException(e.getMessage());
					}
				}
			}
			//保存业务数据
			taskService.saveBusinessData(pinstanceid.toString(), businessType, businessId, businessData);
			return String.valueOf(pinstanceid);
		} finally {
			jbpmcontext.close();
		}
	}
	
	/**
	 * 保存新启动流程的流程信息到流程业务信息和流程业务关系表.
	 * @param formId 表单ID
	 * @param processInstanceId 流程实例ID
	 * @param userId 用户ID
	 * @param userName 用户名
	 * @param businessId 业务ID
	 * @param businessName 业务名称
	 * @param businessState 业务状态
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	private void saveNewProcessBusiness(Long formId, Long processInstanceId,
									String userId, String userName, String businessId,
									String businessName, String businessState) throws WorkflowException{
		
		//定义流程业务信息对象
		TwfInfoBuspdi buspdinstance=new TwfInfoBuspdi();
		// The business record is keyed by the process instance ID. The start methods pass their
		// transition name as businessState, so the initial state column holds that name, which may
		// be null or empty.
		buspdinstance.setAiPiId(processInstanceId);
		buspdinstance.setBiStartUser(userId);
		//设置发起人名称
		buspdinstance.setBiStartUserName(userName);
		//设置初始状态
		buspdinstance.setBiState(businessState);
		//设置业务名称.
		buspdinstance.setAiBiName(businessName);
		//当前日期
		buspdinstance.setBiCreatedate(new Date());
		//非子流程.
		buspdinstance.setBiIsSub("0");
		//设置主表单ID
		buspdinstance.setBiMainform(String.valueOf(formId));
		//设置非草稿
		buspdinstance.setBiIsDraft("0");
		
		//定义流程业务走向信息对象
		TwfInfoProbusrelation relation=new TwfInfoProbusrelation();
		
		// The relation row links the business ID, the form ID and the instance ID to the business
		// record.
		relation.setWrBusinessId(businessId);
		relation.setWrFormId(formId);
		relation.setWrPiId(processInstanceId);
		
		//保存流程业务信息对象到流程业务信息表
		//设置流程业务走向信息对象的流程业务表属性.
		getServiceDAO().save(buspdinstance);
		// The business record is saved first and then attached to the relation, so the relation
		// refers to a persisted record when it is saved next.
		relation.setTwfInfoBuspdi(buspdinstance);
		//保存流程业务走向信息对象到流程业务走向信息表
		getServiceDAO().save(relation);
		
	}
	
	/**
	 * 执行任务(jobs)
	 */
	@Transactional(readOnly=false)
	public void executeJob(Job job, long maxLockTime,
			JbpmConfiguration jbpmConfiguration) throws WorkflowException{
		// The context comes from the configuration passed in, not from getJbpmContext, and is
		// closed in the finally block.
		JbpmContext jbpmContext = jbpmConfiguration.createJbpmContext();
		try {
			JobSession jobSession = jbpmContext.getJobSession();
			
			//委托任务不在jbpm任务表中,不需要重新加载
			if(!(job instanceof DelegationJobHelper)){
				// A jBPM job is reloaded by ID so that the object used below belongs to this
				// context. A delegation helper is not a stored job and is executed as given.
				job = jobSession.loadJob(job.getId());
			}
			try {
				// A job whose execute returns true is deleted through the job session; a false
				// result leaves it in place.
				if (job.execute(jbpmContext)) {
					jobSession.deleteJob(job);
				}
			} catch (Exception e) {
				// Failures are not rethrown. The stack trace text is stored on the job and its
				// retries drop by one, e.g. from 3 to 2.
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				job.setException(sw.toString());
				job.setRetries(job.getRetries() - 1);
			}
			if(!(job instanceof DelegationJobHelper)){
	    	    long l = System.currentTimeMillis() - job.getLockTime().getTime();
			}
			
		} finally {
			jbpmContext.close();
		}
	}
	
	/**
	 * 取得最近的委托任务执行时间(最早的委托开始时间或截至时间).
	 * @throws WorkflowException
	 */
	public Date getLastestJobTime() throws WorkflowException {
		// Each aggregate query returns one row, holding null when no delegation matches. The first
		// gives the earliest start date among delegations not yet started, the second the earliest
		// end date among started ones; both are limited to rows not timed out.
		StringBuffer hql = new StringBuffer("select min(t.deStartDate) from ToaInfoDelegation t where ");
		hql.append("t.deIsStart = '0' and t.deIsOuttime = '0'");
		List list = this.getServiceDAO().find(hql.toString());
		Date minStartDate = (Date)list.get(0);
		
		hql = new StringBuffer("select min(t.deEndDate) from ToaInfoDelegation t where ");
		hql.append("t.deIsStart = '1' and t.deIsOuttime = '0'");
		list = this.getServiceDAO().find(hql.toString());
		Date minEndDate = (Date)list.get(0);
		//开始日期与截至日期都为空
		if(minStartDate == null && minEndDate == null){
			return null;
		}
		//开始日期为空
		if(minStartDate == null){
			return minEndDate;
		}
		//截至日期为空
		if(minEndDate == null){
			return minStartDate;
		}
		// When both dates exist the earlier one wins, e.g. a start of 10:00 and an end of 09:30
		// give 09:30. before is strict, so equal dates return the start date.
		return minEndDate.before(minStartDate) ? minEndDate : minStartDate;
	}
	
	/**
	 * 对选取的流程实例和选取的任务执行人进行按任务执行人催办.
	 * @param processId 流程实例ID
	 * @param noticeTitle 催办标题
	 * @param noticeMethod 催办方式
	 * @param handlerMes 处理意见
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void urgencyProcessByPerson(String processId,String noticeTitle,
								List<String> noticeMethod,String handlerMes) throws WorkflowException {
		// The instance is loaded in this method's own context, which stays open until
		// urgencyProcessByTimer returns, so the lookups there work on a live instance.
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessInstance pi = jbpmContext.getProcessInstance(Long.valueOf(processId).longValue());
			String businessName = String.valueOf(pi.getContextInstance().getVariable("businessName"));
			// A blank title defaults to the business name followed by ":催办提示". An absent
			// businessName variable appears here as "null".
			if(noticeTitle == null || "".equals(noticeTitle)){
				noticeTitle = new StringBuilder(String.valueOf(businessName)).append(":").append("催办提示").toString();
			}
			// Only the "handler" group is passed, with send flag "person" and no timer bean, so
			// the recipients come only from loopFindSubProcessTaskHandler.
			List<String> noticeGroup = new ArrayList<String>(0);
			noticeGroup.add("handler");
			ProcessInstanceBean processInstanceBean = new ProcessInstanceBean();
			processInstanceBean.setProcessInstanceId(pi.getId());
			processInstanceBean.setProcessName(pi.getProcessDefinition().getName());
			processInstanceBean.setBusinessName(businessName);
			this.urgencyProcessByTimer("person"
							,processInstanceBean, pi,noticeGroup,noticeMethod,null);
		}
		finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 定时进行流程实例催办.
	 * @param sendFlag 发送标记
	 * @param processInstanceBean 流程实例对象
	 * @param pi 流程实例
	 * @param noticeGroup 催办组群
	 * @param noticeMethod 催办方式
	 * @param dueTimerBean 每次发生的定时数据
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void urgencyProcessByTimer(String sendFlag,ProcessInstanceBean processInstanceBean, ProcessInstance pi, 
										List<String> noticeGroup,List<String> noticeMethod, DueTimerBean dueTimerBean) throws WorkflowException{
		//流程所有者Id列表.
		List<String> processOwner = null;
		//流程发起人ID.
 		List<String> processStartor = null;
 		//流程当前执行任务执行人列表.
 		List<TaskInstanceBean> processHandler = null;
		// Each recognized group name adds one recipient list to the bean: "owner" reads the
		// definition's owners, "startor" the starter, and "handler" the task handlers. Other names
		// add nothing. urgencyUsers then receives the bean with a fixed "1" argument.
		if(noticeGroup.contains("owner")){
			//按流程名称查询流程所有者ID集合
			processOwner = getProcessOwners(pi.getProcessDefinition().getName());
			processInstanceBean.setProcessOwnerIdLst(processOwner);
		}
		if(noticeGroup.contains("startor")){
			// The starter comes from the processStarter variable written when the process was
			// started. When that variable is absent, String.valueOf adds the text "null".
			processStartor = new ArrayList<String>();
			//从流程实例中取得流程发起人
			processStartor.add(String.valueOf(pi.getContextInstance().getVariable("processStarter")));
			processInstanceBean.setProcessStartorIdLst(processStartor);
		}
		if(noticeGroup.contains("handler")){
			//依据流程实例查找到当前执行的任务节点处理人实例对象
			processHandler = loopFindSubProcessTaskHandler(pi);
			processInstanceBean.setTaskLst(processHandler);
		}
		urgencyUsers(sendFlag ,processInstanceBean, noticeGroup, noticeMethod,"1", dueTimerBean);
		
	}
	
	/**
	 * 设置初始节点的任务配置实例的定时任务.
	 * @param dueDate 定时日期
	 * @param repeatDate 定时间隔
	 * @param processInstanceId 流程实例ID
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void setActiveProcessTimerSet(String dueDate, String repeatDate, String processInstanceId) throws WorkflowException{
		// Loads the instance by its parsed ID in this method's context and delegates to the
		// overload while the context is still open.
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessInstance pi = jbpmContext.getProcessInstance(Long.parseLong(processInstanceId));
			setActiveProcessTimerSet(dueDate, repeatDate, pi);
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 设置初始节点的任务配置实例的定时任务.
	 * @param dueDate 定时日期
	 * @param repeatDate 定时间隔
	 * @param processInstance 流程实例对象
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public void setActiveProcessTimerSet(String dueDate, String repeatDate, ProcessInstance processInstance) throws WorkflowException{
		//取得流程开始环节.
		String nodeId = String.valueOf(processInstance.getProcessDefinition().getStartState().getId());
		// The timer is set for the definition's start state, whose node ID is passed to the task
		// service as a string.
		taskService.setActiveTaskTimerSet(dueDate, repeatDate, processInstance, nodeId);
	}
	
	/**
	 * Returns log rows as {plId, plPiname, plTaskname, plActorname, plDate, plAction} in ascending
	 * plId order. The Word export reads columns 2 to 5 by index.
	 */
	public List<Object[]> getProcessLogByProcessInstanceId(String processInstanceId) throws WorkflowException{
		StringBuffer hql = new StringBuffer("")
			.append("select t.plId, t.plPiname, t.plTaskname")
			.append(", t.plActorname, t.plDate, t.plAction")
			.append(" from TwfInfoProcessLog t")
			.append(" where t.plPiid = ? order by t.plId");
		return this.getServiceDAO().find(hql.toString(), Long.valueOf(processInstanceId));
	}
	
	/**
	 * 导出流程日志到指定的word文件路径.
	 * @param processInstanceId 流程实例ID
	 * @param filePath 文件路径
	 * @param fileName 文件名称
	 * @throws WorkflowException 
	 */
	public void exportProcessLogAsWordByPiId(String processInstanceId, String filePath, String fileName) throws WorkflowException{
		//构造html字符串
		StringBuffer wordFileStr = new StringBuffer("");
		//取得流程日志记录
		List<Object[]> processLogList = this.getProcessLogByProcessInstanceId(processInstanceId);
		// Builds an HTML page containing a four-column table, in which each log row fills task
		// name, handler, time and action.
		wordFileStr.append("<html><body><center><div><h1>流程处理日志</h1></div><table width=90% cellspacing=0 cellpadding=0")
				   .append(" style='border-top:1px solid #000;border-right:1px solid #000;'><tr>")
				   .append("<td width=15% align='center' style='border-left:1px solid #000;border-bottom:1px solid #000;'>任务名称</td>")
				   .append("<td width=15% align='center' style='border-left:1px solid #000;border-bottom:1px solid #000;'>处理人</td>")
				   .append("<td width=15% align='center' style='border-left:1px solid #000;border-bottom:1px solid #000;'>处理时间</td>")
				   .append("<td width=55% align='center' style='border-left:1px solid #000;border-bottom:1px solid #000;'>处理内容</td>")
				   .append("</tr>");
		// A null task or handler name prints as an empty cell, and the date is printed with
		// toString. The action is appended as an object, so a null action prints "null".
		for(Object[] processLog : processLogList){
			wordFileStr.append("<tr>")
				   .append("<td style='border-left:1px solid #000;border-bottom:1px solid #000;'>&nbsp;")
				   .append(processLog[2] == null ? "" : String.valueOf(processLog[2]))
				   .append("</td>")
				   .append("<td style='border-left:1px solid #000;border-bottom:1px solid #000;'>&nbsp;")
				   .append(processLog[3] == null ? "" : String.valueOf(processLog[3]))
				   .append("</td>")
				   .append("<td style='border-left:1px solid #000;border-bottom:1px solid #000;'>&nbsp;")
				   .append(processLog[4].toString())
				   .append("</td>")
				   .append("<td style='border-left:1px solid #000;border-bottom:1px solid #000;'>&nbsp;")
				   .append(processLog[5])
				   .append("</td>")
				   .append("</tr>");
		}
		wordFileStr.append("</table></center></body></html>");
		try {

 			// The HTML is encoded as UTF-8 and stored as a single stream named WordDocument in a
 			// POI OLE2 file system, which is then written out as the .doc file. The content stays
 			// HTML inside that container.
 			byte b[] = wordFileStr.toString().getBytes("utf-8"); 
			ByteArrayInputStream bais = new ByteArrayInputStream(b); 
			POIFSFileSystem fs = new POIFSFileSystem(); 
			//将html内容写入Word文档流
			fs.createDocument(bais, "WordDocument");
			// A blank fileName is replaced by the current time, formatted with "long", followed by
			// a random four-character string.
			if(fileName == null || "".equals(fileName)){
				fileName = new StringBuilder(String.valueOf(TimeKit.formatDate(new java.util.Date(), "long")))
								.append(this.getRandomFourLengthStr()).toString();
			}
			// The target is filePath, a slash, the file name and ".doc", e.g. "/tmp" and "log1"
			// give "/tmp/log1.doc". A null filePath becomes "null" through String.valueOf.
			FileOutputStream ostream=new FileOutputStream(new StringBuilder(String.valueOf(filePath)).append("/")
																.append(fileName).append(".doc").toString());
			//写入文件		
			fs.writeFilesystem(ostream); 
			bais.close(); 
			ostream.close();
			
		} catch (IOException ex) {
			// An IOException is rethrown as a WorkflowException with the same message and the
			// original stack trace.
			WorkflowException e = new WorkflowException(ex.getMessage());
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}
	}
	
	/**
	 * 依据流程名称取得该流程起始节点的下个节点的表单权限
	 * @param workflowName 流程名称
	 * @return
	 * @throws WorkflowException
	 */
	public String getFirstTaskNodeWordPrivilByWorkflowName(String workflowName) throws WorkflowException{
		// Uses the latest version of the named definition. A definition that does not exist, or a
		// start state without leaving transitions, throws a WorkflowException.
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessDefinition processDefinition = jbpmContext.getGraphSession().findLatestProcessDefinition(workflowName);
			if(processDefinition == null){
				throw new WorkflowException("该名称的流程定义不存在!");
			}
			List<Transition> transList = processDefinition.getStartState().getLeavingTransitions();
			if(transList == null || transList.size() == 0){
				throw new WorkflowException("该流程开始节点没有任何转移存在!");
			}
			// Only the first leaving transition of the start state counts, so with several of them
			// the second node is whichever target is listed first. Its node setting's word
			// privilege is returned through String.valueOf, which gives "null" when no value is
			// found.
			Transition transition = transList.get(0);
			Node secondNode = transition.getTo();
			String hql = "select t.nsTaskWordPrivil from TwfBaseNodesetting t where t.nsNodeId = ?";
			return String.valueOf((Object)this.getServiceDAO().findUnique(hql, new Object[]{secondNode.getId()}));
		}finally{
			jbpmContext.close();
		}
		
	}
	/**
	 * 根据processInstanceId取得表单ID和业务ID.
	 * @param processInstanceId
	 * @return  
	 * @throws WorkflowException
	 */
	public List<Object[]> getFormIdAndBusinessIdByProcessInstanceId(String processInstanceId) throws WorkflowException{
		// A blank ID returns null. Otherwise the result is rows of {form ID, business ID} from the
		// relation rows whose business record belongs to the instance.
		if(processInstanceId == null || "".equals(processInstanceId)){
			return null;
		}
		String hql = "select t.wrFormId, t.wrBusinessId from TwfInfoProbusrelation t where t.twfInfoBuspdi.aiPiId = ?";
		return this.getServiceDAO().find(hql, Long.valueOf(processInstanceId));
	}
	
	/**
	 * 统计流程执行数据，按流程定义分类.
	 * @param pdName 流程名称
	 * @param startDate 流程执行开始时间
	 * @param endDate 流程执行截至时间
	 * @param page 分页对象
	 * @return
	 * @throws WorkflowException
	 */
	public Page getStatisticProcessInstance(String pdName, String startDate, String endDate, Page page) throws WorkflowException{
		// Each result row is {definition ID, name, version, instance count, total seconds, average
		// seconds}, counting only instances with both a start and an end date. The end-minus-start
		// difference is scaled by 60*60*24, turning a difference in days into seconds: a 1.5-day
		// instance adds 129600.
		List valueList = new ArrayList();
		//取得流程定义ID，流程定义名称，流程定义版本，该流程定义的流程实例总数，该流程定义的流程实例执行总时间，该流程定义的平均执行时间.
		StringBuffer hql = new StringBuffer("select pi.processDefinition.id ")
				.append(",pi.processDefinition.name,pi.processDefinition.version,count(*)")
				.append(",sum(((pi.end+0)-(pi.start+0))*60*60*24),avg(((pi.end+0)-(pi.start+0))*60*60*24)")
				.append(" from  org.jbpm.graph.exe.ProcessInstance pi")
				.append(" where  pi.start is not null and pi.end is not null ");
		// Each filter appends one placeholder and pushes its value in the same order, so the
		// positional values line up. The name is matched with "%" on both sides, and date strings
		// are parsed with the pattern yyyy-MM-dd HH:mm:ss.
		if(pdName != null && !"".equals(pdName)){
			hql.append(" and pi.processDefinition.name like ? ");
			valueList.add("%" + pdName + "%");
		}
		if(startDate != null && !"".equals(startDate)){
			hql.append(" and pi.start >= ? ");
			valueList.add(TimeKit.getDateTimeByString(startDate, "yyyy-MM-dd HH:mm:ss"));
		}
		if(endDate != null && !"".equals(endDate)){
			hql.append(" and pi.end <= ? ");
			valueList.add(TimeKit.getDateTimeByString(endDate, "yyyy-MM-dd HH:mm:ss"));
		}
		// The grouping covers definition ID, name and version, so each version of a process is a
		// separate row, ordered by definition ID.
		hql.append(" Group by pi.processDefinition.id,pi.processDefinition.name,pi.processDefinition.version")
				   .append(" order by pi.processDefinition.id");
		
		return this.getServiceDAO().find(page, hql.toString(), valueList.toArray());
	}
	
	/**
	 * 统计流程环节执行数据.
	 * @param processDefinitionId 流程定义ID
	 * @param startDate 环节执行开始时间
	 * @param endDate 环节执行截至时间
	 * @param page 分页对象
	 * @return
	 * @throws WorkflowException
	 */
	public Page getStatisticTaskNode(String processDefinitionId, String startDate, String endDate, Page page) throws WorkflowException{
		// The definition ID is the first positional value, matching the first placeholder. Rows
		// are {task node ID, node name, count, total seconds, average seconds} over ended,
		// non-cancelled tasks of finished instances. Duration runs from task creation to task end,
		// with the same days-to-seconds factor.
		List valueList = new ArrayList();
		valueList.add(Long.valueOf(processDefinitionId));
		StringBuffer hql = new StringBuffer("select t.task.taskNode.id,t.task.taskNode.name,count(*)")
		.append(",sum(((t.end+0)-(t.create+0))*3600*24),avg(((t.end+0)-(t.create+0))*3600*24)")
		.append(" from org.jbpm.taskmgmt.exe.TaskInstance t ")
		.append(" where  t.end is not null  and t.isCancelled=0 and t.processInstance.end is not null")
		.append(" and t.processInstance.start is not null and t.processInstance.processDefinition.id = ?");
		
		// The optional date filters bound task creation from below and task end from above. Each
		// adds its value after the definition ID.
		if(startDate != null && !"".equals(startDate)){
			hql.append(" and t.create >= ?");
			valueList.add(TimeKit.getDateTimeByString(startDate, "yyyy-MM-dd HH:mm:ss"));
		}
		if(endDate != null && !"".equals(endDate)){
			hql.append(" and t.end <= ?");
			valueList.add(TimeKit.getDateTimeByString(endDate, "yyyy-MM-dd HH:mm:ss"));
		}
		hql.append(" group by t.task.taskNode.id,t.task.taskNode.name");
		
		return this.getServiceDAO().find(page, hql.toString(), valueList.toArray());
	}
	
	/**
	 * 统计个人环节执行数据.
	 * @param taskOperator 处理人
	 * @param taskstartDate　任务开始执行时间
	 * @param taskendDate 任务结束执行时间
	 * @param page
	 * @return
	 * @throws WorkflowException
	 */
	public Page getPersonalStatisticPerformance(String taskOperator, String taskstartDate, String taskendDate, Page page) throws WorkflowException{
		// Groups ended, non-cancelled tasks that have an actor, by actor ID, into {actor ID,
		// count, total seconds, average seconds}. The actor filter is a substring match: "u1"
		// matches any actor ID containing it.
		List valueList = new ArrayList();
		
		StringBuffer hql = new StringBuffer("select t.actorId, count(*)")
			.append(",sum(((t.end+0)-(t.create+0))*3600*24),avg(((t.end+0)-(t.create+0))*3600*24)")
			.append(" from org.jbpm.taskmgmt.exe.TaskInstance t")
			.append(" where t.actorId is not null and t.end is not null and t.isCancelled=0");
		if(taskOperator != null && !"".equals(taskOperator)){
			hql.append(" and t.actorId like ? ");
			valueList.add("%" + taskOperator + "%");
		}
		if(taskstartDate != null && !"".equals(taskstartDate)){
			hql.append(" and t.create >= ?");
			valueList.add(TimeKit.getDateTimeByString(taskstartDate, "yyyy-MM-dd HH:mm:ss"));
		}
		if(taskendDate != null && !"".equals(taskendDate)){
			hql.append(" and t.end <= ?");
			valueList.add(TimeKit.getDateTimeByString(taskendDate, "yyyy-MM-dd HH:mm:ss"));
		}
		hql.append(" group by t.actorId ");
		
		return this.getServiceDAO().find(page, hql.toString(), valueList.toArray());
	}
	
	/**
	 * 工作流实例执行数据按流程分类统计.
	 * @param page 分页对象
	 * @return Page 分页集合
	 * @throws WorkflowException
	 */
	public Page getStatisticProcessByTypeForPage(Page page) throws WorkflowException{
		// Each process type row gets two correlated counts built by
		// constructProcessAnalyzeSqlByType: running instances and finished instances. Rows are
		// {type ID, type name, running count, finished count}, highest type ID first. The
		// subqueries depend on the outer alias t.
		StringBuffer sql = new StringBuffer("select t.ptId, t.ptName,")
							   .append("(")
							   .append(this.constructProcessAnalyzeSqlByType("todo"))
							   .append("),(")
							   .append(this.constructProcessAnalyzeSqlByType("done"))
							   .append(")")
							   .append(" from TwfInfoProcessType t order by t.ptId desc");
		return this.getServiceDAO().find(page, sql.toString(), new Object[]{});
	}

	/**
	 * 工作流实例执行数据按流程分类统计.
	 * @return List 集合
	 * @throws WorkflowException
	 */
	public List<Object[]> getStatisticProcessByTypeForList() throws WorkflowException{
		// Same query as the paged version, returned as a plain list.
		StringBuffer sql = new StringBuffer("select t.ptId, t.ptName,")
							   .append("(")
							   .append(this.constructProcessAnalyzeSqlByType("todo"))
							   .append("),(")
							   .append(this.constructProcessAnalyzeSqlByType("done"))
							   .append(")")
							   .append(" from TwfInfoProcessType t order by t.ptId desc");
		return this.getServiceDAO().find(sql.toString(), new Object[]{});
	}
	
	private String constructProcessAnalyzeSqlByType(String type) throws WorkflowException {
		StringBuffer sql = new StringBuffer("");

		sql.append("select count(*)")
		.append(" from TwfBaseWorkflow tw, org.jbpm.graph.exe.ProcessInstance tp")
		.append(" where tp.start is not null")
		.append(" and tp.processDefinition.id = tw.wfPdid")
		.append(" and tw.twfInfoProcessType.ptId = t.ptId");
		if("todo".equals(type)){
			sql.append(" and tp.end is null");
		}else if("done".equals(type)){
			sql.append(" and tp.end is not null");
		}else if("all".equals(type)){
			
		}
		return sql.toString();
	}

	/**
	 * 工作流实例执行数据按流程分类和流程定义统计.
	 * @param page 分页对象
	 * @param processTypeId 流程分类ID
	 * @return Page 分页集合
	 * @throws WorkflowException
	 */
	public Page getProcessAnalyzeByProcessForPage(Page page, String processTypeId) throws WorkflowException{
		// For the given type, lists only process files that are not deleted and are deployed. Each
		// row is {file ID, file name, running count, finished count}, with the counts correlated
		// through the outer alias pf and the type ID bound as a Long.
		StringBuffer sql = new StringBuffer("select pf.pfId, pf.pfName,")
							   .append("(")
							   .append(this.constructProcessAnalyzeSqlByProcess("todo"))
							   .append("),(")
							   .append(this.constructProcessAnalyzeSqlByProcess("done"))
							   .append(")")
							   .append(" from TwfBaseProcessfile pf")
							   .append(" where pf.pfIsDelete = '0'")
							   .append(" and pf.pfIsDeploy = '1'")
							   .append(" and pf.twfInfoProcessType.ptId = ? order by pf.pfId desc");
		return this.getServiceDAO().find(page, sql.toString(), Long.valueOf(processTypeId));
	}
	
	/**
	 * 工作流实例执行数据按流程分类和流程定义统计.
	 * @param processTypeId 流程分类ID
	 * @return List 集合
	 * @throws WorkflowException
	 */
	public List<Object[]> getProcessAnalyzeByProcessForList(String processTypeId) throws WorkflowException{
		// List form of the same query, with the type ID as the only positional value.
		StringBuffer sql = new StringBuffer("select pf.pfId, pf.pfName,")
							   .append("(")
							   .append(this.constructProcessAnalyzeSqlByProcess("todo"))
							   .append("),(")
							   .append(this.constructProcessAnalyzeSqlByProcess("done"))
							   .append(")")
							   .append(" from TwfBaseProcessfile pf")
							   .append(" where pf.pfIsDelete = '0'")
							   .append(" and pf.pfIsDeploy = '1'")
							   .append(" and pf.twfInfoProcessType.ptId = ? order by pf.pfId desc");
		return this.getServiceDAO().find(sql.toString(), Long.valueOf(processTypeId));
	}
	
	 /**
	  * Same counting subquery as constructProcessAnalyzeSqlByType, but correlated to the outer
	  * process file alias pf instead of the type.
	  */
	 private String constructProcessAnalyzeSqlByProcess(String type) throws WorkflowException {
		StringBuffer sql = new StringBuffer("");
		
		sql.append("select count(*)")
		.append(" from TwfBaseWorkflow tw, org.jbpm.graph.exe.ProcessInstance tp")
		.append(" where tp.start is not null")
		.append(" and tp.processDefinition.id = tw.wfPdid")
		.append(" and tw.twfBaseProcessfile.pfId = pf.pfId");
		if("todo".equals(type)){
			sql.append(" and tp.end is null");
		}else if("done".equals(type)){
			sql.append(" and tp.end is not null");
		}else if("all".equals(type)){
			
		}
		return sql.toString();
	}
	 
	
	/**
	 * 依据流程实例ID取得流程定义文件ID.
	 * @param processInstanceId 流程实例ID
	 * @return String 流程定义文件ID
	 * @throws WorkflowException
	 */
	public String getProcessFileIdByProcessInstanceId(String processInstanceId) throws WorkflowException{
		// Joins the instance's definition ID to its workflow row and returns that row's process
		// file ID as a string, or null when nothing matches.
		String hql = "select workflow.twfBaseProcessfile.pfId from TwfBaseWorkflow workflow, org.jbpm.graph.exe.ProcessInstance instance where instance.id = ? and workflow.wfPdid = instance.processDefinition.id";
		Object processFileId = this.getServiceDAO().findUnique(hql, Long.valueOf(processInstanceId));
		if(processFileId == null){
			return null;
		}else{
			return String.valueOf(processFileId);
		}
	}
	
	/**
	 * 根据流程实例ID取得流程实例及其所属的流程名称和流程分类名称.
	 * @param processInstanceId 流程实例ID
	 * @return Object[] {流程实例ID，流程实例名称，流程开始时间，流程结束时间，业务标题（主题），流程发起人，
	 * 				流程定义ID，流程类型ID，流程类型名称}
	 * @throws WorkflowException
	 */
	public Object[] getProcessInstanceByPiId(String processInstanceId) throws WorkflowException{
		// A blank or non-numeric ID returns null instead of throwing.
		Long piId = null;
		if(processInstanceId == null || "".equals(processInstanceId)){
			return null;
		}
		try{
			piId = Long.valueOf(processInstanceId);
		}catch(NumberFormatException e){
			return null;
		}
		
		// The inner joins require both a business record and a workflow row for the instance; an
		// instance lacking either one also yields null.
		StringBuffer hql = new StringBuffer("select pi.id, pi.processDefinition.name,")
				.append(" pi.start, pi.end, tb.aiBiName,")
				.append(" tb.biStartUserName, pi.processDefinition.id,")
				.append(" workflow.twfInfoProcessType.ptId, workflow.twfInfoProcessType.ptName")
				.append(" from org.jbpm.graph.exe.ProcessInstance pi, TwfInfoBuspdi tb, TwfBaseWorkflow workflow")
				.append(" where pi.id = ? and pi.id = tb.aiPiId")
				.append(" and pi.processDefinition.id = workflow.wfPdid");
		
		Object result = this.getServiceDAO().findUnique(hql.toString(), piId);
		if(result != null){
			return (Object[])result;
		}else{
			return null;
		}
	
	}
	
	/**
	 * 根据任务实例ID取得流程实例及其所属的流程名称和流程分类名称.
	 * @param taskInstanceId 任务实例ID
	 * @return Object[] {流程实例ID，流程实例名称，流程开始时间，流程结束时间，业务标题（主题），流程发起人，
	 * 				流程定义ID，流程类型ID，流程类型名称}
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public Object[] getProcessInstanceByTiId(String taskInstanceId) throws WorkflowException{
		// Same null handling as getProcessInstanceByPiId, applied to a task ID.
		Long tiId = null;
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return null;
		}
		try{
			tiId = Long.valueOf(taskInstanceId);
		}catch(NumberFormatException e){
			return null;
		}
		
		// Same columns as getProcessInstanceByPiId, reached through the task's process instance,
		// so the result describes the process the task belongs to.
		StringBuffer hql = new StringBuffer("select ti.processInstance.id, ti.processInstance.processDefinition.name,")
				.append(" ti.processInstance.start, ti.processInstance.end, tb.aiBiName,")
				.append(" tb.biStartUserName, ti.processInstance.processDefinition.id,")
				.append(" workflow.twfInfoProcessType.ptId, workflow.twfInfoProcessType.ptName")
				.append(" from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoBuspdi tb, TwfBaseWorkflow workflow")
				.append(" where ti.id = ? and ti.processInstance.id = tb.aiPiId")
				.append(" and ti.processInstance.processDefinition.id = workflow.wfPdid");
		
		Object result = this.getServiceDAO().findUnique(hql.toString(), tiId);
		if(result != null){
			return (Object[])result;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据taskInstanceId得到流程实例ID.
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public String getProcessInstanceIdByTiId(String taskInstanceId) throws WorkflowException{
		// Returns null for a blank ID or when no task instance has that ID. Otherwise it returns
		// the owning process instance ID as a string.
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.valueOf(taskInstanceId));
			if(taskInstance == null){
				return null;
			}else{
				return String.valueOf(taskInstance.getProcessInstance().getId());
			}
		}
		finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 返回该流程实例的所有的审批意见.
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<TwfInfoApproveinfo> getApproveInfosByPIId(String processInstanceId) throws WorkflowException{
		// A blank ID gives an empty list here, whereas the other approval readers return null.
		// Entries are sorted by approval date only.
		if(processInstanceId == null || "".equals(processInstanceId)){
			return Collections.emptyList();
		}
		String hql = "from TwfInfoApproveinfo t where t.aiPiId = ? order by t.aiDate";
		List<TwfInfoApproveinfo> lst = this.getServiceDAO().find(hql, Long.valueOf(processInstanceId));
		return lst;
	}
	
	/**
	 * 返回该流程实例的所有的审批意见及节点对应的业务标志及节点名称.
	 * id[0] 审批意见ID
	 * id[1] 审批意见
	 * id[2] 处理人ID
	 * id[3] 处理人
	 * id[4] 审批时间
	 * id[5] 对应节点的业务标志值
	 * id[6] 对应节点的节点名称
	 * id[7] 对应节点的数字签名
	 * 列表最后一项为当前任务的节点ID.
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public List<Object[]> getProcessHandlesAndBusiFlagByTaskId(String taskInstanceId) throws WorkflowException{
		// A blank ID returns null. Otherwise the task is loaded to find its node ID and its
		// process instance, and that instance's approval entries are joined to task instances and
		// node settings.
		if(taskInstanceId == null || "".equals(taskInstanceId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.parseLong(taskInstanceId));
			
			// The current task's node ID is appended as a final one-element row. The list is
			// therefore never empty, and callers must treat the last row apart from the approval
			// rows.
			Long nodeid=new Long(taskInstance.getTask().getTaskNode().getId());
			StringBuffer hql = new StringBuffer("select app.aiTaskId, app.aiContent, app.aiActorId, app.aiActor, app.aiDate, node, app.aiDigital")
				.append(" from TwfInfoApproveinfo app, org.jbpm.taskmgmt.exe.TaskInstance taskInstance,")
				.append(" TwfBaseNodesetting node ")
				.append(" where app.aiPiId = ? and taskInstance.id = app.aiTaskId")
				.append(" and taskInstance.task.taskNode.id = node.nsNodeId order by app.aiDate asc");
			List<Object[]> list = getServiceDAO().find(hql.toString(), taskInstance.getProcessInstance().getId());
			List<Object[]> returnLst = new ArrayList<Object[]>(0);
			if(list != null && !list.isEmpty()){
				for(Object[] obj : list){
					// Each 7-column row {task ID, content, actor ID, actor, date, node setting,
					// digital} is widened to 8. Columns 0 to 5 are copied, then column 5 is
					// overwritten with the node's business-flag plugin, 6 gets the node name and 7
					// the digital value as a string. A null digital value therefore becomes
					// "null".
					Object[] returnObj = new Object[obj.length + 1];
					String aiDigital = String.valueOf(obj[obj.length-1]);
					System.arraycopy(obj, 0, returnObj, 0, obj.length-1);
					TwfBaseNodesetting nodeSettring = (TwfBaseNodesetting)obj[obj.length - 2];
					returnObj[obj.length - 2] = nodeSettring.getPlugin("plugins_businessFlag");
					returnObj[obj.length - 1] = nodeSettring.getNsNodeName();
					returnObj[obj.length] = aiDigital;
					returnLst.add(returnObj);
				}
			}
			returnLst.add(new Object[]{nodeid});
			
			return returnLst;
		} finally {
			jbpmContext.close();
		}
	}
	
	/**
	 * 返回该流程实例的所有的审批意见及节点设置.
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getProcessHandlesAndNodeSettingByPiId(String processInstanceId) throws WorkflowException{
		if(processInstanceId == null || "".equals(processInstanceId)){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// Rows hold 16 columns, with the node setting entity at index 8 and the approval ID
			// last. Approvals whose task has no node setting row are dropped by the inner join.
			StringBuffer hql = new StringBuffer("select app.aiTaskId, taskInstance.name, taskInstance.start, taskInstance.end, app.aiContent, app.aiActorId, app.aiActor, app.aiDate, node, app.aiDigital, app.aiAssigntype, app.aiFpersonid, app.aiFpersonname, app.aiOpersonid, app.aiOpersonname, app.aiId")
				.append(" from TwfInfoApproveinfo app, org.jbpm.taskmgmt.exe.TaskInstance taskInstance,")
				.append(" TwfBaseNodesetting node ")
				.append(" where app.aiPiId = ? and taskInstance.id = app.aiTaskId")
				.append(" and taskInstance.task.taskNode.id = node.nsNodeId order by app.aiDate asc");
			List<Object[]> list = getServiceDAO().find(hql.toString(), Long.valueOf(processInstanceId));
			return list;
		} finally {
			jbpmContext.close();
		}
	}
	/**
	 * 返回多个流程实例的所有的审批意见及节点设置.
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getProcessHandlesAndNodeSettingByPiIds(List<Long> processInstanceIds) throws WorkflowException{
		if(processInstanceIds == null || processInstanceIds.isEmpty()){
			return null;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			// Same as the single-instance query, plus the instance ID as column 16 so rows from
			// several instances can be told apart. The IDs are bound as a named parameter list; a
			// null or empty list returns null before any query.
			StringBuffer hql = new StringBuffer("select app.aiTaskId, taskInstance.name, taskInstance.start, taskInstance.end, app.aiContent, app.aiActorId, app.aiActor, app.aiDate, node, app.aiDigital, app.aiAssigntype, app.aiFpersonid, app.aiFpersonname, app.aiOpersonid, app.aiOpersonname, app.aiId, app.aiPiId")
				.append(" from TwfInfoApproveinfo app, org.jbpm.taskmgmt.exe.TaskInstance taskInstance,")
				.append(" TwfBaseNodesetting node ")
				.append(" where app.aiPiId in (:piIds) and taskInstance.id = app.aiTaskId")
				.append(" and taskInstance.task.taskNode.id = node.nsNodeId order by app.aiDate asc");
			Query query = getServiceDAO().getSession().createQuery(hql.toString());
			query.setParameterList("piIds", processInstanceIds);
			List<Object[]> list = query.list();
			
			return list;
		} finally {
			jbpmContext.close();
		}
	}
	
	/**
	 * 按集合大小构造sql参数占位符,非集合时为单个"?".
	 */
	private String buildCollectionStr(Object param){
		// Returns one "?" for a non-collection or an empty collection, and otherwise one "?" per
		// element joined by commas: a three-element list gives "?,?,?".
		String buildStr = "?";
		if(param != null && (param instanceof Collection)){
			Collection collection = (Collection)param;
			if(collection == null || collection.isEmpty()){
				return buildStr;
			}
			
			StringBuffer tmpStr = new StringBuffer("");
			for(int i = 0; i < collection.size(); i ++){
				tmpStr.append(",").append("?");
			}
			if(!"".equals(tmpStr.toString())){
				buildStr = tmpStr.toString().substring(1);
			}
		}
		return buildStr;
	}
	
	/**
	 * 按条件使用HQL查询流程实例.
	 * @param page 分页对象
	 * @param toSelectItems 要选择出的字段项List
	 * @param paramsMap 条件map{参数，参数值}.
	 * <br>{processInstanceId:3}
	 * <br>{processName:"流程实例名称"} 流程实例名称是模糊查找like
	 * <br>{processDefinitionId:3} 流程定义的ID
	 * <br>{startUserName:"张三"} 发起人名称是模糊查找like
	 * <br>{startUserId:3} 发起人的ID
	 * <br>{processStartDateStart:Date}
	 * <br>{processStartDateEnd:Date}
	 * <br>{processEndDateStart:Date}
	 * <br>{processEndDateEnd:Date}
	 * <br>{businessName:"业务主题"} 业务主题是模糊查找like
	 * <br>{processTypeName:"流程类型名称"}
	 * <br>{processTypeId:3}
	 * <br>{processMainFormId:3}
	 * <br>{processSuspend:"0"} 流程实例是否挂起 0:未挂起 其他:挂起
	 * <br>{processTimeout:"1"} 流程实例是否超时 1 0
	 * <br>{processStatus:"0"} 结束状态 0:未结束 1：已结束
	 * <br>{hasHandlerId:"handler"} 处理人ID或处理人ID集合
	 * <br>{processInstanceId:[1,2,34,6]} 参数值为集合时用 in
	 * @param orderMap 排序map{参数，排序方式}，值为"0"时升序，否则降序.
	 * <br>可用参数: processInstanceId, processName, processDefinitionId, startUserName, startUserId,
	 * processStartDate, processEndDate, businessName, processTypeName, processTypeId, processMainFormId,
	 * processMainFormBusinessId, processSuspend, processTimeout
	 * @param customSelectItems 自定义增加的查询项，用","分隔，格式可以如下"pi.id, pi.name"
	 * @param customFromItems 自定义增加的from项，用","分隔，格式可以如下"TwfBaseNodesetting tbn,TwfInfoApproveinfo tia"
	 * @param customQuery 自定义增加的查询条件,可使用@businessId,@eFormId,@processInstanceId通配符
	 * @param customValues 自定义查询条件的命名参数值
	 * @return Page<Object[]> 返回分页对象,各项按toSelectItems的顺序排列.
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page, List<String> toSelectItems, 
			Map<String, Object> paramsMap, Map<String, String> orderMap,
			String customSelectItems,String customFromItems,String customQuery,Map<String, Object> customValues) throws WorkflowException{
		// A null page is an error. An empty or null select list, however, returns the page
		// untouched without running any query.
		if(page == null){
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if(toSelectItems == null || toSelectItems.size() <= 0){
			return page;
		}
		//命名参数集合
		Map<String,Object> paramsLst = new HashMap<String, Object>(0);
		//流程类型表 别名
		String pt = "TwfInfoProcessType pt";
		//流程实例的任务表 别名
		String ti = "org.jbpm.taskmgmt.exe.TaskInstance ti";
		// fromLst holds the process type entity while it is not yet joined. Whichever of the
		// select list, the type-name filter or the "-1" type filter needs it first adds the join
		// and removes the entity, so the join appears at most once.
		List<String> fromLst = new ArrayList<String>(0);
		//表别名处理 处理不包含流程实例的表
		fromLst.add(pt);
		//用于拼装select语句 多字段
		StringBuffer selectSequence = new StringBuffer("");
		//表联结语句 多表
		String fromSequence = ",org.jbpm.graph.exe.ProcessInstance pi,";
		//条件判断sql
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		//排序sql
		StringBuffer orderSequence = new StringBuffer("");
		
		// Select columns follow the order of toSelectItems, and unknown names are skipped. Result
		// columns therefore map only to recognised names: {"processInstanceId", "x",
		// "businessName"} gives two columns, pi.id then pi.businessName.
		for(String toSelectItem : toSelectItems){
			if("processInstanceId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.id");
			}else if("processName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.name");
			}else if("processDefinitionId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.processDefinition.id");
			}else if("startUserName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.startUserName");
			}else if("startUserId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.startUserId");
			}else if("processStartDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.start");
			}else if("processEndDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.end");
			}else if("businessName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.businessName");
			}else if("processTypeName".equals(toSelectItem)){
				selectSequence.append(",").append("pt.ptName");
				if(fromLst.contains(pt)){
					whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
					fromLst.remove(pt);
				}
			}else if("processTypeId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.typeId");
			}else if("processMainFormId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.mainFormId");
			}else if("processMainFormBusinessId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.businessId");
			}else if("processSuspend".equals(toSelectItem)){
				selectSequence.append(",").append("pi.isSuspended");
			}else if("processTimeout".equals(toSelectItem)){
				selectSequence.append(",").append("pi.isTimeout");
			}
		}
		//过滤空map
		if(paramsMap != null && !paramsMap.isEmpty()){
			//用于存放map中循环的key
			Set<String> paramsSet = paramsMap.keySet();
			//等于 或者 包含
			String equal = " = ";
			// The operator and brackets are reset for each key. A Collection value turns "=" into
			// "in (...)": processInstanceId [1, 2] gives "pi.id in (:piid)", while a scalar gives
			// "pi.id = :piid".
			String left = "";
			String right = "";
			for(String param : paramsSet){
				Object paramsValue = paramsMap.get(param);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if("processInstanceId".equals(param)){
					whereSequence.append(" and ").append("pi.id").append(equal).append(left).append(":piid").append(right);
					// A scalar is converted through Long.valueOf of its text, so 15 and "15" both
					// bind 15L, and a non-numeric value throws NumberFormatException. A collection
					// is bound unchanged.
					paramsLst.put("piid", "".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				}else if("processName".equals(param)){
					// Like filters bind the value as given, so the caller supplies any wildcards,
					// e.g. "%abc%".
					whereSequence.append(" and ").append("pi.name like :piname");
					paramsLst.put("piname", paramsMap.get(param));
				}else if("processDefinitionId".equals(param)){
					whereSequence.append(" and ").append("pi.processDefinition.id").append(equal).append(left).append(":pipdid").append(right);
					paramsLst.put("pipdid", "".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				}else if("startUserName".equals(param)){
					whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
					paramsLst.put("pistartusername", paramsMap.get(param));
				}else if("startUserId".equals(param)){
					whereSequence.append(" and ").append("pi.startUserId").append(equal).append(left).append(":pistartUserId").append(right);
					paramsLst.put("pistartUserId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}else if("processStartDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.start >= :pistartstart");
					// Date filters cast the value to Date, so a string value fails with
					// ClassCastException.
					paramsLst.put("pistartstart", (Date)paramsMap.get(param));
				}else if("processStartDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.start <= :pistartend");
					paramsLst.put("pistartend", (Date)paramsMap.get(param));
				}else if("processEndDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.end >= :piendstart");
					paramsLst.put("piendstart", (Date)paramsMap.get(param));
				}else if("processEndDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.end <= :piendend");
					paramsLst.put("piendend", (Date)paramsMap.get(param));
				}else if("businessName".equals(param)){
					whereSequence.append(" and ").append("pi.businessName like :pibusinessname");
					paramsLst.put("pibusinessname", paramsMap.get(param));
				}else if("processTypeName".equals(param)){
					if(fromLst.contains(pt)){
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
					whereSequence.append(" and ").append("pt.ptName like :ptptname");
					paramsLst.put("ptptname", paramsMap.get(param));
				}else if("processTypeId".equals(param)){
					// A processTypeId of "-1" selects instances whose type row has a null ptType,
					// which needs the type join. Any other value compares typeId with the value's
					// text, or with the collection as given.
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)){
						if(fromLst.contains(pt)){
							//关联流程类型表
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
							//对多表情况进行构造时加上逗号
							fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
						whereSequence.append(" and ").append("pt.ptType is null");
					}else{
						whereSequence.append(" and ").append("pi.typeId").append(equal).append(left).append(":pitypeId").append(right);
						paramsLst.put("pitypeId", "".equals(left) ? paramsValue.toString() : paramsValue);
					}
				}else if("processMainFormId".equals(param)){
					whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left).append(":pimainFormId").append(right);
					paramsLst.put("pimainFormId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}else if("processStatus".equals(param)){
					// A processStatus of "0" keeps running instances and "1" keeps ended ones; any
					// other value adds no condition.
					String processStatus = String.valueOf(paramsMap.get(param)); 
					if("0".equals(processStatus)){
						whereSequence.append(" and ").append("pi.end is null");
					}else if("1".equals(processStatus)){
						whereSequence.append(" and ").append("pi.end is not null");
					}
				}else if("processSuspend".equals(param)){
					// Any processSuspend value other than "0" binds true, so "1", "2" and "yes"
					// all select suspended instances.
					whereSequence.append(" and ").append("pi.isSuspended = :piissuspended");
					//参数值为"0"时表示未挂起
					paramsLst.put("piissuspended", !"0".equals(paramsMap.get(param).toString()));
				}else if("processTimeout".equals(param)){
					whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
					paramsLst.put("piisTimeout", paramsMap.get(param).toString());
				}else if("hasHandlerId".equals(param)){
					//子查询 判定处理人权限
					whereSequence.append(" and ").append("exists(")
								 .append(" select ti.id from ").append(ti)
								 .append(" where ti.processInstance.id = pi.id")
								 .append(" and ").append("((ti.isCancelled = false")
								 .append(" and ").append("ti.actorId").append(equal).append(left).append(":handlerIdtiactorId").append(right)
								 .append(" and ").append("ti.isReceive = '1')")
								 .append(")").append(")");
					// The exists clause above keeps instances that have at least one non-cancelled
					// task marked received with "1" whose actor equals the value, or is in the
					// collection. Pooled actors are not considered.
					paramsLst.put("handlerIdtiactorId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}
			}
		}
		//过滤空map
		if(orderMap != null && !orderMap.isEmpty()){
			//用于存放map中循环的key,value
			Set<String> paramsSet = orderMap.keySet();
			// Sort keys are applied in the map's iteration order, so a LinkedHashMap preserves the
			// caller's precedence. "0" sorts ascending, and any other value, null included, sorts
			// descending.
			for(String param : paramsSet){
				String orderAttribute = orderMap.get(param);
				//"0"为升序,否则降序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				
				if("processInstanceId".equals(param)){
					orderSequence.append(",").append("pi.id").append(orderAttribute);
				}else if("processName".equals(param)){
					orderSequence.append(",").append("pi.name").append(orderAttribute);
				}else if("processDefinitionId".equals(param)){
					orderSequence.append(",").append("pi.processDefinition.id").append(orderAttribute);
				}else if("startUserName".equals(param)){
					orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
				}else if("startUserId".equals(param)){
					orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
				}else if("processStartDate".equals(param)){
					orderSequence.append(",").append("pi.start").append(orderAttribute);
				}else if("processEndDate".equals(param)){
					orderSequence.append(",").append("pi.end").append(orderAttribute);
				}else if("businessName".equals(param)){
					orderSequence.append(",").append("pi.businessName").append(orderAttribute);
				}else if("processTypeName".equals(param)){
					orderSequence.append(",").append("pt.ptName").append(orderAttribute);
				}else if("processTypeId".equals(param)){
					orderSequence.append(",").append("pi.typeId").append(orderAttribute);
				}else if("processMainFormId".equals(param)){
					orderSequence.append(",").append("pi.mainFormId").append(orderAttribute);
				}else if("processMainFormBusinessId".equals(param)){
					orderSequence.append(",").append("pi.businessId ").append(orderAttribute);
				}else if("processSuspend".equals(param)){
					orderSequence.append(",").append("pi.isSuspended ").append(orderAttribute);
				}else if("processTimeout".equals(param)){
					orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
				}
			}
		}
		
		// Custom select items come after all standard columns, so their values occupy the trailing
		// positions of each row.
		if(customSelectItems != null && !"".equals(customSelectItems)){
			selectSequence.append(",").append(customSelectItems);
		}
		
		// Custom from items are added with a trailing comma, so the final trimming still removes
		// exactly one comma at each end.
		if(customFromItems != null && !"".equals(customFromItems)){
			fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
		}

		// The tokens are replaced by the instance columns, so "@businessId = :bid" becomes
		// "pi.businessId = :bid". replaceAll treats each token as a regular expression, and these
		// tokens match themselves literally.
		if(customQuery != null && !"".equals(customQuery)){
			//定义一些sql的统配符 用来替换查询条件相关sql
			if(customQuery.indexOf("@businessId") != -1){
				customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
			}
			if(customQuery.indexOf("@eFormId") != -1){
				customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
			}
			if(customQuery.indexOf("@processInstanceId") != -1){
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		
		// Custom values are put after the built ones, so a custom key equal to a built name such
		// as piid replaces that value.
		if(customValues != null){
			paramsLst.putAll(customValues);
		}
		
		// The leading comma of the select list and the commas at both ends of the from list are
		// cut off: ",org.jbpm.graph.exe.ProcessInstance pi,TwfInfoProcessType pt," becomes
		// "org.jbpm.graph.exe.ProcessInstance pi,TwfInfoProcessType pt".
		String sql = new StringBuilder("select ")
						.append(selectSequence.substring(1)).append(" from ")
						.append(fromSequence.substring(1,fromSequence.length()-1)).append(" where ")
						.append(whereSequence)
						.append("".equals(orderSequence.toString()) ? "" : new StringBuilder(" order by ").append(orderSequence.substring(1)).toString())
					.toString();
		page = this.getServiceDAO().findNamed(page, sql, paramsLst);
		return page;
	}
	
	/**
	 * 按条件使用原生SQL查询流程实例,并可追加自定义排序字段.
	 * @param page 分页对象
	 * @param toSelectItems 要选择出的字段项List
	 * @param paramsMap 条件map{参数，参数值}.
	 * <br>{processInstanceId:3}
	 * <br>{processName:"流程实例名称"} 流程实例名称是模糊查找like
	 * <br>{processDefinitionId:3} 流程定义的ID
	 * <br>{startUserName:"张三"} 发起人名称是模糊查找like
	 * <br>{startUserId:3} 发起人的ID
	 * <br>{processStartDateStart:Date}
	 * <br>{processStartDateEnd:Date}
	 * <br>{processEndDateStart:Date}
	 * <br>{processEndDateEnd:Date}
	 * <br>{businessName:"业务主题"} 业务主题是模糊查找like
	 * <br>{processTypeName:"流程类型名称"}
	 * <br>{processTypeId:3}
	 * <br>{processMainFormId:3}
	 * <br>{processSuspend:0} 流程实例是否挂起 0 1
	 * <br>{processTimeout:"1"} 流程实例是否超时 1 0
	 * <br>{processStatus:"0"} 结束状态 0:未结束 1：已结束
	 * <br>{hasHandlerId:"handler"} 处理人ID或处理人ID集合
	 * <br>{processInstanceId:[1,2,34,6]} 参数值为集合时用 in
	 * @param orderMap 排序map{参数，排序方式}，值为"0"时升序，否则降序.
	 * @param customSelectItems 自定义增加的查询项，用","分隔
	 * @param customFromItems 自定义增加的from项，用","分隔
	 * @param customQuery 自定义增加的查询条件,可使用@businessId,@eFormId,@processInstanceId通配符
	 * @param customValues 自定义查询条件的参数值,按顺序匹配
	 * @param customOrderBy 自定义排序字段,不带order by
	 * @return Page<Object[]> 返回分页对象,各项按toSelectItems的顺序排列.
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page, List<String> toSelectItems, 
			Map<String, Object> paramsMap, Map<String, String> orderMap,
			String customSelectItems,String customFromItems,String customQuery,List<Object> customValues,String customOrderBy) throws WorkflowException{
		// Native SQL counterpart of the HQL query: the same field names map to jBPM table columns,
		// and values are bound by position. paramsLst must therefore receive them in the same
		// order as the placeholders appear.
		if(page == null){
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if(toSelectItems == null || toSelectItems.size() <= 0){
			return page;
		}
		//参数集合 按照顺序去匹配sql中的参数
		List<Object> paramsLst = new ArrayList<Object>(0);
		//流程类型表 别名
		String pt = "T_WF_INFO_PROCESSTYPE pt";
		//流程实例的任务表 别名
		String ti = "JBPM_TASKINSTANCE ti";
		// The type table join is tracked exactly as in the HQL variant, using the table name and
		// its columns.
		List<String> fromLst = new ArrayList<String>(0);
		//表别名处理 处理不包含流程实例的表
		fromLst.add(pt);
		//用于拼装select语句 多字段
		StringBuffer selectSequence = new StringBuffer("");
		//表联结语句 多表
		String fromSequence = ",JBPM_PROCESSINSTANCE pi,";
		//条件判断sql
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		//排序sql
		StringBuffer orderSequence = new StringBuffer("");
		
		for(String toSelectItem : toSelectItems){
			if("processInstanceId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.ID_");
			}else if("processName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.NAME_");
			}else if("processDefinitionId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.PROCESSDEFINITION_");
			}else if("startUserName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_USER_NAME_");
			}else if("startUserId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_USER_ID_");
			}else if("processStartDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_");
			}else if("processEndDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.END_");
			}else if("businessName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.BUSINESS_NAME_");
			}else if("processTypeName".equals(toSelectItem)){
				selectSequence.append(",").append("pt.PT_NAME");
				if(fromLst.contains(pt)){
					whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
					fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
					fromLst.remove(pt);
				}
			}else if("processTypeId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.TYPE_ID_");
			}else if("processMainFormId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.MAINFORM_ID_");
			}else if("processMainFormBusinessId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.BUSINESS_ID");
			}else if("processSuspend".equals(toSelectItem)){
				selectSequence.append(",").append("pi.ISSUSPENDED_");
			}else if("processTimeout".equals(toSelectItem)){
				selectSequence.append(",").append("pi.IS_TIMEOUT");
			}
		}
		//过滤空map
		if(paramsMap != null && !paramsMap.isEmpty()){
			//用于存放map中循环的key
			Set<String> paramsSet = paramsMap.keySet();
			//等于 或者 包含
			String equal = " = ";
			String left = "";
			String right = "";
			// Each condition and its values are appended in the same pass over the map, which
			// keeps every value aligned with its placeholder whatever order the map yields.
			for(String param : paramsSet){
				Object paramsValue = paramsMap.get(param);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if("processInstanceId".equals(param)){
					// A collection becomes one placeholder per element, and all its elements are
					// added: [4, 5, 6] gives "pi.ID_ in (?,?,?)" with three values. A scalar gives
					// one placeholder and one Long.
					whereSequence.append(" and ").append("pi.ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processName".equals(param)){
					whereSequence.append(" and ").append("pi.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processDefinitionId".equals(param)){
					whereSequence.append(" and ").append("pi.PROCESSDEFINITION_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("startUserName".equals(param)){
					whereSequence.append(" and ").append("pi.START_USER_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("startUserId".equals(param)){
					whereSequence.append(" and ").append("pi.START_USER_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processStartDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.START_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processStartDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.START_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processEndDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.END_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processEndDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.END_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("businessName".equals(param)){
					whereSequence.append(" and ").append("pi.BUSINESS_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processTypeName".equals(param)){
					if(fromLst.contains(pt)){
						whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
						fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
					whereSequence.append(" and ").append("pt.PT_NAME like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processTypeId".equals(param)){
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)){
						if(fromLst.contains(pt)){
							//关联流程类型表
							whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
							//对多表情况进行构造时加上逗号
							fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
						whereSequence.append(" and ").append("pt.PT_TYPE is null");
					}else{
						whereSequence.append(" and ").append("pi.TYPE_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)){
							paramsLst.add(paramsValue.toString());
						}else{
							paramsLst.addAll((Collection)paramsValue);
						}
					}
				}else if("processMainFormId".equals(param)){
					whereSequence.append(" and ").append("pi.MAINFORM_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processStatus".equals(param)){
					String processStatus = String.valueOf(paramsMap.get(param)); 
					if("0".equals(processStatus)){
						whereSequence.append(" and ").append("pi.END_ is null");
					}else if("1".equals(processStatus)){
						whereSequence.append(" and ").append("pi.END_ is not null");
					}
				}else if("processSuspend".equals(param)){
					whereSequence.append(" and ").append("pi.ISSUSPENDED_ = ?");
					// Here processSuspend is bound as a number parsed from the value, so "1" gives
					// 1L, unlike the boolean used in the HQL variant. A non-numeric value throws.
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				}else if("processTimeout".equals(param)){
					whereSequence.append(" and ").append("pi.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				}else if("hasHandlerId".equals(param)){
					//子查询 判定处理人权限
					whereSequence.append(" and ").append("exists(")
								 .append(" select ti.ID_ from ").append(ti)
								 .append(" where ti.PROCINST_ = pi.ID_")
								 .append(" and ").append("((ti.ISCANCELLED_ = 0")
								 .append(" and ").append("ti.ACTORID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right)
								 .append(" and ").append("ti.ISRECEIVE_ = '1')")
								 .append(")").append(")");
					// The actor list of the exists clause expands like the other collections,
					// adding each actor ID in order.
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}
			}
		}
		//过滤空map
		if(orderMap != null && !orderMap.isEmpty()){
			//用于存放map中循环的key,value
			Set<String> paramsSet = orderMap.keySet();
			for(String param : paramsSet){
				String orderAttribute = orderMap.get(param);
				//"0"为升序,否则降序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				
				if("processInstanceId".equals(param)){
					orderSequence.append(",").append("pi.ID_").append(orderAttribute);
				}else if("processName".equals(param)){
					orderSequence.append(",").append("pi.NAME_").append(orderAttribute);
				}else if("processDefinitionId".equals(param)){
					orderSequence.append(",").append("pi.PROCESSDEFINITION_").append(orderAttribute);
				}else if("startUserName".equals(param)){
					orderSequence.append(",").append("pi.START_USER_NAME_").append(orderAttribute);
				}else if("startUserId".equals(param)){
					orderSequence.append(",").append("pi.START_USER_ID_").append(orderAttribute);
				}else if("processStartDate".equals(param)){
					orderSequence.append(",").append("pi.START_").append(orderAttribute);
				}else if("processEndDate".equals(param)){
					orderSequence.append(",").append("pi.END_").append(orderAttribute);
				}else if("businessName".equals(param)){
					orderSequence.append(",").append("pi.BUSINESS_NAME_").append(orderAttribute);
				}else if("processTypeName".equals(param)){
					orderSequence.append(",").append("pt.PT_NAME").append(orderAttribute);
				}else if("processTypeId".equals(param)){
					orderSequence.append(",").append("pi.TYPE_ID_").append(orderAttribute);
				}else if("processMainFormId".equals(param)){
					orderSequence.append(",").append("pi.MAINFORM_ID_").append(orderAttribute);
				}else if("processMainFormBusinessId".equals(param)){
					orderSequence.append(",").append("pi.BUSINESS_ID ").append(orderAttribute);
				}else if("processSuspend".equals(param)){
					orderSequence.append(",").append("pi.ISSUSPENDED_ ").append(orderAttribute);
				}else if("processTimeout".equals(param)){
					orderSequence.append(",").append("pi.IS_TIMEOUT ").append(orderAttribute);
				}
			}
		}
		
		if(customSelectItems != null && !"".equals(customSelectItems)){
			selectSequence.append(",").append(customSelectItems);
		}
		
		if(customFromItems != null && !"".equals(customFromItems)){
			fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
		}

		if(customQuery != null && !"".equals(customQuery)){
			//定义一些sql的统配符 用来替换查询条件相关sql
			if(customQuery.indexOf("@businessId") != -1){
				customQuery = customQuery.replaceAll("@businessId", "pi.BUSINESS_ID");
			}
			if(customQuery.indexOf("@eFormId") != -1){
				customQuery = customQuery.replaceAll("@eFormId", "pi.MAINFORM_ID_");
			}
			if(customQuery.indexOf("@processInstanceId") != -1){
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.ID_");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		
		// Custom values are appended after all built values, matching the custom condition, which
		// is the last part of the where clause.
		if(customValues != null){
			paramsLst.addAll(customValues);
		}
		
		String sql = new StringBuilder("select ")
						.append(selectSequence.substring(1)).append(" from ")
						.append(fromSequence.substring(1,fromSequence.length()-1)).append(" where ")
						.append(whereSequence)
					.toString();
		
		// The built ordering comes first and customOrderBy follows it: " order by pi.ID_ desc"
		// plus "pi.START_" gives " order by pi.ID_ desc,pi.START_". With no built ordering, the
		// custom one stands alone.
		String order = "".equals(orderSequence.toString()) ? "" : new StringBuilder(" order by ").append(orderSequence.substring(1)).toString();
		String orderBy = "";
		if(customOrderBy != null && !"".equals(customOrderBy)){
			if("".equals(order)){
				orderBy = new StringBuilder(" order by ").append(customOrderBy).toString();
			}else{
				orderBy = new StringBuilder(order).append(",").append(customOrderBy).toString();
			}
		}else{
			orderBy = order;
		}
					
		// The order clause is handed to the DAO separately from the query text.
		page = this.getServiceDAO().excuteSqlForPage(page, sql, paramsLst, orderBy);
		
		return page;
	}
	
	/**
	 * 同getProcessInstanceByConditionForPage对象基本一致，只是不能进行分页。
	 * 参见{@link #getProcessInstanceByConditionForPage(Page, List, Map, Map, String, String, String, Map)}
	 * @param toSelectItems
	 * @param paramsMap
	 * @param orderMap
	 * @param customSelectItems
	 * @param customFromItems
	 * @param customQuery
	 * @param customValues
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getProcessInstanceByConditionForList(List<String> toSelectItems, 
			Map<String, Object> paramsMap, Map<String, String> orderMap,
			String customSelectItems,String customFromItems,String customQuery,Map<String, Object> customValues) throws WorkflowException{
		// A null or empty select list returns a new empty list rather than null. Otherwise the
		// query is built exactly as in the paged HQL variant and run without paging.
		if(toSelectItems == null || toSelectItems.size() <= 0){
			return new ArrayList(0);
		}
		//命名参数集合
		Map<String,Object> paramsLst = new HashMap<String, Object>(0);
		//流程类型表 别名
		String pt = "TwfInfoProcessType pt";
		//流程实例的任务表 别名
		String ti = "org.jbpm.taskmgmt.exe.TaskInstance ti";
		List<String> fromLst = new ArrayList<String>(0);
		//表别名处理 处理不包含流程实例的表
		fromLst.add(pt);
		//用于拼装select语句 多字段
		StringBuffer selectSequence = new StringBuffer("");
		//表联结语句 多表
		String fromSequence = ",org.jbpm.graph.exe.ProcessInstance pi,";
		//条件判断sql
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		//排序sql
		StringBuffer orderSequence = new StringBuffer("");
		
		for(String toSelectItem : toSelectItems){
			if("processInstanceId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.id");
			}else if("processName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.name");
			}else if("processDefinitionId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.processDefinition.id");
			}else if("startUserName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.startUserName");
			}else if("startUserId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.startUserId");
			}else if("processStartDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.start");
			}else if("processEndDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.end");
			}else if("businessName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.businessName");
			}else if("processTypeName".equals(toSelectItem)){
				selectSequence.append(",").append("pt.ptName");
				if(fromLst.contains(pt)){
					whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
					fromLst.remove(pt);
				}
			}else if("processTypeId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.typeId");
			}else if("processMainFormId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.mainFormId");
			}else if("processMainFormBusinessId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.businessId");
			}else if("processSuspend".equals(toSelectItem)){
				selectSequence.append(",").append("pi.isSuspended");
			}else if("processTimeout".equals(toSelectItem)){
				selectSequence.append(",").append("pi.isTimeout");
			}
		}
		//过滤空map
		if(paramsMap != null && !paramsMap.isEmpty()){
			//用于存放map中循环的key
			Set<String> paramsSet = paramsMap.keySet();
			//等于 或者 包含
			String equal = " = ";
			String left = "";
			String right = "";
			for(String param : paramsSet){
				Object paramsValue = paramsMap.get(param);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if("processInstanceId".equals(param)){
					whereSequence.append(" and ").append("pi.id").append(equal).append(left).append(":piid").append(right);
					paramsLst.put("piid", "".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				}else if("processName".equals(param)){
					whereSequence.append(" and ").append("pi.name like :piname");
					paramsLst.put("piname", paramsMap.get(param));
				}else if("processDefinitionId".equals(param)){
					whereSequence.append(" and ").append("pi.processDefinition.id").append(equal).append(left).append(":pipdid").append(right);
					paramsLst.put("pipdid", "".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				}else if("startUserName".equals(param)){
					whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
					paramsLst.put("pistartusername", paramsMap.get(param));
				}else if("startUserId".equals(param)){
					whereSequence.append(" and ").append("pi.startUserId").append(equal).append(left).append(":pistartUserId").append(right);
					paramsLst.put("pistartUserId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}else if("processStartDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.start >= :pistartstart");
					paramsLst.put("pistartstart", (Date)paramsMap.get(param));
				}else if("processStartDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.start <= :pistartend");
					paramsLst.put("pistartend", (Date)paramsMap.get(param));
				}else if("processEndDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.end >= :piendstart");
					paramsLst.put("piendstart", (Date)paramsMap.get(param));
				}else if("processEndDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.end <= :piendend");
					paramsLst.put("piendend", (Date)paramsMap.get(param));
				}else if("businessName".equals(param)){
					whereSequence.append(" and ").append("pi.businessName like :pibusinessName");
					paramsLst.put("pibusinessName", paramsMap.get(param));
				}else if("processTypeName".equals(param)){
					if(fromLst.contains(pt)){
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
					whereSequence.append(" and ").append("pt.ptName like :ptptname");
					paramsLst.put("ptptname", paramsMap.get(param));
				}else if("processTypeId".equals(param)){
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)){
						if(fromLst.contains(pt)){
							//关联流程类型表
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
							//对多表情况进行构造时加上逗号
							fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
						whereSequence.append(" and ").append("pt.ptType is null");
					}else{
						whereSequence.append(" and ").append("pi.typeId").append(equal).append(left).append(":pitypeId").append(right);
						paramsLst.put("pitypeId", "".equals(left) ? paramsValue.toString() : paramsValue);
					}
				}else if("processMainFormId".equals(param)){
					whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left).append(":pimainFormId").append(right);
					paramsLst.put("pimainFormId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}else if("processStatus".equals(param)){
					String processStatus = String.valueOf(paramsMap.get(param)); 
					if("0".equals(processStatus)){
						whereSequence.append(" and ").append("pi.end is null");
					}else if("1".equals(processStatus)){
						whereSequence.append(" and ").append("pi.end is not null");
					}
				}else if("processSuspend".equals(param)){
					whereSequence.append(" and ").append("pi.isSuspended = :piissuspended");
					//参数值为"0"时表示未挂起
					paramsLst.put("piissuspended", !"0".equals(paramsMap.get(param).toString()));
				}else if("processTimeout".equals(param)){
					whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
					paramsLst.put("piisTimeout", paramsMap.get(param).toString());
				}else if("hasHandlerId".equals(param)){
					//子查询 判定处理人权限
					whereSequence.append(" and ").append("exists(")
								 .append(" select ti.id from ").append(ti)
								 .append(" where ti.processInstance.id = pi.id")
								 .append(" and ").append("((ti.isCancelled = false")
								 .append(" and ").append("ti.actorId").append(equal).append(left).append(":handlerIdtiactorId").append(right)
								 .append(" and ").append("ti.isReceive = '1')")
								 .append(")").append(")");
					paramsLst.put("handlerIdtiactorId", "".equals(left) ? paramsValue.toString() : paramsValue);
				}
			}
		}
		//过滤空map
		if(orderMap != null && !orderMap.isEmpty()){
			//用于存放map中循环的key,value
			Set<String> paramsSet = orderMap.keySet();
			for(String param : paramsSet){
				String orderAttribute = orderMap.get(param);
				//"0"为升序,否则降序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				
				if("processInstanceId".equals(param)){
					orderSequence.append(",").append("pi.id").append(orderAttribute);
				}else if("processName".equals(param)){
					orderSequence.append(",").append("pi.name").append(orderAttribute);
				}else if("processDefinitionId".equals(param)){
					orderSequence.append(",").append("pi.processDefinition.id").append(orderAttribute);
				}else if("startUserName".equals(param)){
					orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
				}else if("startUserId".equals(param)){
					orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
				}else if("processStartDate".equals(param)){
					orderSequence.append(",").append("pi.start").append(orderAttribute);
				}else if("processEndDate".equals(param)){
					orderSequence.append(",").append("pi.end").append(orderAttribute);
				}else if("businessName".equals(param)){
					orderSequence.append(",").append("pi.businessName").append(orderAttribute);
				}else if("processTypeName".equals(param)){
					orderSequence.append(",").append("pt.ptName").append(orderAttribute);
				}else if("processTypeId".equals(param)){
					orderSequence.append(",").append("pi.typeId").append(orderAttribute);
				}else if("processMainFormId".equals(param)){
					orderSequence.append(",").append("pi.mainFormId").append(orderAttribute);
				}else if("processMainFormBusinessId".equals(param)){
					orderSequence.append(",").append("pi.businessId ").append(orderAttribute);
				}else if("processSuspend".equals(param)){
					orderSequence.append(",").append("pi.isSuspended ").append(orderAttribute);
				}else if("processTimeout".equals(param)){
					orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
				}
			}
		}
		
		if(customSelectItems != null && !"".equals(customSelectItems)){
			selectSequence.append(",").append(customSelectItems);
		}
		
		if(customFromItems != null && !"".equals(customFromItems)){
			fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
		}

		if(customQuery != null && !"".equals(customQuery)){
			//定义一些sql的统配符 用来替换查询条件相关sql
			if(customQuery.indexOf("@businessId") != -1){
				customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
			}
			if(customQuery.indexOf("@eFormId") != -1){
				customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
			}
			if(customQuery.indexOf("@processInstanceId") != -1){
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		
		if(customValues != null){
			paramsLst.putAll(customValues);
		}
		
		
		String sql = new StringBuilder("select ")
						.append(selectSequence.substring(1)).append(" from ")
						.append(fromSequence.substring(1,fromSequence.length()-1)).append(" where ")
						.append(whereSequence)
						.append("".equals(orderSequence.toString()) ? "" : new StringBuilder(" order by ").append(orderSequence.substring(1)).toString())
					.toString();
		// findNamed runs the HQL with the named values and returns every matching row.
		List list = this.getServiceDAO().findNamed(sql, paramsLst);
		return list;
	}
	
	/**
	 * 同getProcessInstanceByConditionForPage基本一致，只是不能进行分页。
	 * @param toSelectItems
	 * @param paramsMap
	 * @param orderMap
	 * @param customSelectItems
	 * @param customFromItems
	 * @param customQuery
	 * @param customValues
	 * @param customOrderBy
	 * @return
	 * @throws WorkflowException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getProcessInstanceByConditionForList(List<String> toSelectItems, 
			Map<String, Object> paramsMap, Map<String, String> orderMap,
			String customSelectItems,String customFromItems,String customQuery,List<Object> customValues,String customOrderBy) throws WorkflowException{
		// Builds the same native query as the paged SQL variant; a null or empty select list
		// returns an empty list.
		if(toSelectItems == null || toSelectItems.size() <= 0){
			return new ArrayList(0);
		}
		//参数集合 按照顺序去匹配sql中的参数
		List<Object> paramsLst = new ArrayList<Object>(0);
		//流程类型表 别名
		String pt = "T_WF_INFO_PROCESSTYPE pt";
		//流程实例的任务表 别名
		String ti = "JBPM_TASKINSTANCE ti";
		List<String> fromLst = new ArrayList<String>(0);
		//表别名处理 处理不包含流程实例的表
		fromLst.add(pt);
		//用于拼装select语句 多字段
		StringBuffer selectSequence = new StringBuffer("");
		//表联结语句 多表
		String fromSequence = ",JBPM_PROCESSINSTANCE pi,";
		//条件判断sql
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		//排序sql
		StringBuffer orderSequence = new StringBuffer("");
		
		for(String toSelectItem : toSelectItems){
			if("processInstanceId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.ID_");
			}else if("processName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.NAME_");
			}else if("processDefinitionId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.PROCESSDEFINITION_");
			}else if("startUserName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_USER_NAME_");
			}else if("startUserId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_USER_ID_");
			}else if("processStartDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.START_");
			}else if("processEndDate".equals(toSelectItem)){
				selectSequence.append(",").append("pi.END_");
			}else if("businessName".equals(toSelectItem)){
				selectSequence.append(",").append("pi.BUSINESS_NAME_");
			}else if("processTypeName".equals(toSelectItem)){
				selectSequence.append(",").append("pt.PT_NAME");
				if(fromLst.contains(pt)){
					whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
					fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
					fromLst.remove(pt);
				}
			}else if("processTypeId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.TYPE_ID_");
			}else if("processMainFormId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.MAINFORM_ID_");
			}else if("processMainFormBusinessId".equals(toSelectItem)){
				selectSequence.append(",").append("pi.BUSINESS_ID");
			}else if("processSuspend".equals(toSelectItem)){
				selectSequence.append(",").append("pi.ISSUSPENDED_");
			}else if("processTimeout".equals(toSelectItem)){
				selectSequence.append(",").append("pi.IS_TIMEOUT");
			}
		}
		//过滤空map
		if(paramsMap != null && !paramsMap.isEmpty()){
			//用于存放map中循环的key
			Set<String> paramsSet = paramsMap.keySet();
			//等于 或者 包含
			String equal = " = ";
			String left = "";
			String right = "";
			for(String param : paramsSet){
				Object paramsValue = paramsMap.get(param);
				if(paramsValue instanceof Collection){
					equal = " in ";
					left = "(";
					right = ")";
				}else{
					equal = " = ";
					left = "";
					right = "";
				}
				if("processInstanceId".equals(param)){
					whereSequence.append(" and ").append("pi.ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processName".equals(param)){
					whereSequence.append(" and ").append("pi.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processDefinitionId".equals(param)){
					whereSequence.append(" and ").append("pi.PROCESSDEFINITION_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("startUserName".equals(param)){
					whereSequence.append(" and ").append("pi.START_USER_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("startUserId".equals(param)){
					whereSequence.append(" and ").append("pi.START_USER_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processStartDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.START_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processStartDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.START_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processEndDateStart".equals(param)){
					whereSequence.append(" and ").append("pi.END_ >= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("processEndDateEnd".equals(param)){
					whereSequence.append(" and ").append("pi.END_ <= ?");
					paramsLst.add((Date)paramsMap.get(param));
				}else if("businessName".equals(param)){
					whereSequence.append(" and ").append("pi.BUSINESS_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processTypeName".equals(param)){
					if(fromLst.contains(pt)){
						whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
						fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
					whereSequence.append(" and ").append("pt.PT_NAME like ?");
					paramsLst.add(paramsMap.get(param));
				}else if("processTypeId".equals(param)){
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)){
						if(fromLst.contains(pt)){
							//关联流程类型表
							whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
							//对多表情况进行构造时加上逗号
							fromSequence  = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
						whereSequence.append(" and ").append("pt.PT_TYPE is null");
					}else{
						whereSequence.append(" and ").append("pi.TYPE_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)){
							paramsLst.add(paramsValue.toString());
						}else{
							paramsLst.addAll((Collection)paramsValue);
						}
					}
				}else if("processMainFormId".equals(param)){
					whereSequence.append(" and ").append("pi.MAINFORM_ID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}else if("processStatus".equals(param)){
					String processStatus = String.valueOf(paramsMap.get(param)); 
					if("0".equals(processStatus)){
						whereSequence.append(" and ").append("pi.END_ is null");
					}else if("1".equals(processStatus)){
						whereSequence.append(" and ").append("pi.END_ is not null");
					}
				}else if("processSuspend".equals(param)){
					whereSequence.append(" and ").append("pi.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				}else if("processTimeout".equals(param)){
					whereSequence.append(" and ").append("pi.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				}else if("hasHandlerId".equals(param)){
					//子查询 判定处理人权限
					whereSequence.append(" and ").append("exists(")
								 .append(" select ti.ID_ from ").append(ti)
								 .append(" where ti.PROCINST_ = pi.ID_")
								 .append(" and ").append("((ti.ISCANCELLED_ = 0")
								 .append(" and ").append("ti.ACTORID_").append(equal).append(left).append(this.buildCollectionStr(paramsValue)).append(right)
								 .append(" and ").append("ti.ISRECEIVE_ = '1')")
								 .append(")").append(")");
					if("".equals(left)){
						paramsLst.add(paramsValue.toString());
					}else{
						paramsLst.addAll((Collection)paramsValue);
					}
				}
			}
		}
		//过滤空map
		if(orderMap != null && !orderMap.isEmpty()){
			//用于存放map中循环的key,value
			Set<String> paramsSet = orderMap.keySet();
			for(String param : paramsSet){
				String orderAttribute = orderMap.get(param);
				//"0"为升序,否则降序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				
				if("processInstanceId".equals(param)){
					orderSequence.append(",").append("pi.ID_").append(orderAttribute);
				}else if("processName".equals(param)){
					orderSequence.append(",").append("pi.NAME_").append(orderAttribute);
				}else if("processDefinitionId".equals(param)){
					orderSequence.append(",").append("pi.PROCESSDEFINITION_").append(orderAttribute);
				}else if("startUserName".equals(param)){
					orderSequence.append(",").append("pi.START_USER_NAME_").append(orderAttribute);
				}else if("startUserId".equals(param)){
					orderSequence.append(",").append("pi.START_USER_ID_").append(orderAttribute);
				}else if("processStartDate".equals(param)){
					orderSequence.append(",").append("pi.START_").append(orderAttribute);
				}else if("processEndDate".equals(param)){
					orderSequence.append(",").append("pi.END_").append(orderAttribute);
				}else if("businessName".equals(param)){
					orderSequence.append(",").append("pi.BUSINESS_NAME_").append(orderAttribute);
				}else if("processTypeName".equals(param)){
					orderSequence.append(",").append("pt.PT_NAME").append(orderAttribute);
				}else if("processTypeId".equals(param)){
					orderSequence.append(",").append("pi.TYPE_ID_").append(orderAttribute);
				}else if("processMainFormId".equals(param)){
					orderSequence.append(",").append("pi.MAINFORM_ID_").append(orderAttribute);
				}else if("processMainFormBusinessId".equals(param)){
					orderSequence.append(",").append("pi.BUSINESS_ID ").append(orderAttribute);
				}else if("processSuspend".equals(param)){
					orderSequence.append(",").append("pi.ISSUSPENDED_ ").append(orderAttribute);
				}else if("processTimeout".equals(param)){
					orderSequence.append(",").append("pi.IS_TIMEOUT ").append(orderAttribute);
				}
			}
		}
		
		if(customSelectItems != null && !"".equals(customSelectItems)){
			selectSequence.append(",").append(customSelectItems);
		}
		
		if(customFromItems != null && !"".equals(customFromItems)){
			fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
		}

		if(customQuery != null && !"".equals(customQuery)){
			//定义一些sql的统配符 用来替换查询条件相关sql
			if(customQuery.indexOf("@businessId") != -1){
				customQuery = customQuery.replaceAll("@businessId", "pi.BUSINESS_ID");
			}
			if(customQuery.indexOf("@eFormId") != -1){
				customQuery = customQuery.replaceAll("@eFormId", "pi.MAINFORM_ID_");
			}
			if(customQuery.indexOf("@processInstanceId") != -1){
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.ID_");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		
		if(customValues != null){
			paramsLst.addAll(customValues);
		}
		
		String sql = new StringBuilder("select ")
						.append(selectSequence.substring(1)).append(" from ")
						.append(fromSequence.substring(1,fromSequence.length()-1)).append(" where ")
						.append(whereSequence)
					.toString();
		
		String order = "".equals(orderSequence.toString()) ? "" : new StringBuilder(" order by ").append(orderSequence.substring(1)).toString();
		String orderBy = "";
		if(customOrderBy != null && !"".equals(customOrderBy)){
			if("".equals(order)){
				orderBy = new StringBuilder(" order by ").append(customOrderBy).toString();
			}else{
				orderBy = new StringBuilder(order).append(",").append(customOrderBy).toString();
			}
		}else{
			orderBy = order;
		}
		
		// The order clause is appended directly to the query text, which is then run with the
		// positional values.
		List list = this.getServiceDAO().excuteSqlForList(new StringBuilder(sql).append(orderBy).toString(), paramsLst);
		
		return list;
	}
	
	/**
	 * 按条件使用HQL查询流程实例.
	 * 参见{@link #getProcessInstanceByConditionForPage(Page, List, Map, Map, String, String, String, Map)}
	 * @param page 分页对象
	 * @param toSelectItems 要选择出的字段项List
	 * @param paramsMap 条件map{参数，参数值}
	 * @param orderMap 排序map{参数，排序方式}
	 * @return Page<Object[]> 返回分页对象.
	 * @throws WorkflowException
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Page<Object[]> getProcessInstanceByConditionForPage(Page<Object[]> page, List<String> toSelectItems, 
																Map<String, Object> paramsMap, Map<String, String> orderMap) throws WorkflowException{
		// Delegates with no custom select, from, condition or values.
		return this.getProcessInstanceByConditionForPage(page, toSelectItems, paramsMap, orderMap, null, null, null, (Map<String, Object>)null);
	}
	
	/**
	 * 启动流程并提交第一个任务.
	 * @param formId 表单ID
	 * @param workflowname 流程名称
	 * @param userId 流程发起人
	 * @param businessId 业务ID
	 * @param businessname 业务名称
	 * @param taskActorSet 任务执行人.
	 * @param transitionName 默认连接线名称
	 * @param selectTrans 选择的连接线.
	 * @param submitOption 提交意见
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	@Transactional(readOnly=false)
	public String addbusiness(Long formId,String workflowname, String userId,String businessId,
						String businessname, String[] taskActorSet,String transitionName,String selectTrans, String submitOption) 
							throws WorkflowException {
		// For the two concurrency markers, the transition name is replaced by a comma list of
		// names taken from the first task node's transitions. Each of those rows gives the name at
		// index 0 and an ID at index 1.
		StringBuffer transitionNames = new StringBuffer("");
		
		// 选择并发 keeps the transitions whose ID appears in selectTrans, in the order of the selected
		// IDs: "7,5" with rows {a, 5} and {b, 7} gives "b,a". If nothing matches, the marker
		// itself stays as the transition name.
		if("选择并发".equals(transitionName)){
			List<Object[]> concurrencyTransList = taskService.getFirstTaskNodeTransitions(workflowname);
			if(concurrencyTransList != null && !concurrencyTransList.isEmpty()){
				String[] selectTran = (selectTrans != null && !"".equals(selectTrans)) ? selectTrans.split(",") : null;
				if(selectTran != null && selectTran.length > 0){
					for(String selectTransId : selectTran){
						for(Object[] concurrencyTran : concurrencyTransList){
							if(selectTransId.equals(String.valueOf(concurrencyTran[1]))){
								transitionNames.append(",").append(concurrencyTran[0]);
							}
						}
					}
				}
			}
			if(transitionNames.length() > 0){
				transitionName = transitionNames.substring(1);
			}
		}else if("全部并发".equals(transitionName)){
			// 全部并发 takes every transition name in the order returned. Any other transitionName
			// passes through unchanged.
			List<Object[]> concurrencyTransList = taskService.getFirstTaskNodeTransitions(workflowname);
			if(concurrencyTransList != null && !concurrencyTransList.isEmpty()){
				for(Object[] concurrencyTran : concurrencyTransList){
					transitionNames.append(",").append(concurrencyTran[0]);			
				}
			}
			if(transitionNames.length() > 0){
				transitionName = transitionNames.substring(1);
			}
		}
		
		// startProcess ends the first task with only the first name of the list, while the full
		// list is stored in the handle record and the task variables.
		return this.startProcess(formId, workflowname, businessId, userId, businessname, taskActorSet, transitionName, submitOption);
	}
	
	/**
	 * 取得流程监控的数据.
	 * @param instanceId 流程实例ID
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	public Object[] getPDMonitorData(Long instanceId) throws WorkflowException{
		// Same data as getProcessInstanceMonitorData in a different slot order: logs in slot 4,
		// parents in 5 and children in 6.
		Object[] obj = new Object[7];
		obj[0] = getMonitorProcessData(instanceId); 	//流程实例
		obj[1] = getMonitorTaskData(instanceId);		//任务实例
		obj[2] = getMonitorVariableData(instanceId);	//流程实例参数
		obj[3] = getMonitorTokenData(instanceId);		//流程实例令牌
		
		obj[4] = getMonitorProcessLogs(instanceId);		//流程日志
		obj[5] = getMonitorParentInstanceIds(instanceId);	//父流程ID
		obj[6] = getMonitorChildrenInstanceIds(instanceId);	//子流程ID
		return obj;
	}
	
	/**
	 * 依据流程实例ID返回流程审批意见List
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public List<TwfInfoApproveinfo> getProcessApproveinfoByPiIdForList(String processInstanceId) throws WorkflowException{
		// A blank ID returns null. Entries are sorted by approval date, then by task ID.
		List<TwfInfoApproveinfo> approveInfoLst = null;
		if(processInstanceId == null || "".equals(processInstanceId)){
			return approveInfoLst;
		}
		String hql = "from TwfInfoApproveinfo t where t.aiPiId = ? order by t.aiDate, t.aiTaskId";
		approveInfoLst = this.getServiceDAO().find(hql, Long.valueOf(processInstanceId));
		return approveInfoLst;
	}
	
	/**
	 * 依据流程实例ID和节点ID返回流程审批意见List
	 * @param processInstanceId
	 * @param nodeIds
	 * @return
	 * @throws WorkflowException
	 */
	public List<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForList(String processInstanceId,List<String> nodeIds) throws WorkflowException{
		List<TwfInfoApproveinfo> approveInfoLst = null;
		if(processInstanceId == null || "".equals(processInstanceId) || nodeIds == null || nodeIds.isEmpty()){
			return approveInfoLst;
		}
		List tmpLst = new ArrayList(0);
		// The "1<>1" seed lets every node be added with " or ": node IDs {"3","4"} give "(1<>1 or
		// ti.nodeId = ? or ti.nodeId = ?)" with values {instance ID, 3L, 4L}. A non-numeric node
		// ID throws NumberFormatException.
		StringBuffer hql = new StringBuffer("from TwfInfoApproveinfo t")
				.append(" where t.aiPiId = ? and exists (select ti.id")
				.append(" from org.jbpm.taskmgmt.exe.TaskInstance ti")
				.append(" where ti.id = t.aiTaskId and (1<>1");
		tmpLst.add(Long.valueOf(processInstanceId));
		for(String nodeId : nodeIds){
			hql.append(" or ").append("ti.nodeId = ?");
			tmpLst.add(Long.valueOf(nodeId));
		}
		hql.append(")) order by t.aiDate, t.aiTaskId");
		
		approveInfoLst = this.getServiceDAO().find(hql.toString(), tmpLst.toArray());
		return approveInfoLst;
	}
	
	/**
	 * 依据流程实例ID返回流程审批意见Page
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public Page<TwfInfoApproveinfo> getProcessApproveinfoByPiIdForPage(Page page, String processInstanceId) throws WorkflowException{
		// A null page or a blank ID leaves the page as passed, without querying.
		if(page == null || processInstanceId == null || "".equals(processInstanceId)){
			return page;
		}
		String hql = "from TwfInfoApproveinfo t where t.aiPiId = ? order by t.aiDate, t.aiTaskId";
		page = this.getServiceDAO().find(page, hql, Long.valueOf(processInstanceId));
		return page;
	}
	
	/**
	 * 依据流程实例ID和节点ID返回流程审批意见Page
	 * @param processInstanceId
	 * @param nodeIds
	 * @return
	 * @throws WorkflowException
	 */
	public Page<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForPage(Page page, String processInstanceId,List<String> nodeIds) throws WorkflowException{
		// Paged form of the node-filtered query; any absent argument returns the page untouched.
		if(page == null || processInstanceId == null || "".equals(processInstanceId) || nodeIds == null || nodeIds.isEmpty()){
			return page;
		}
		List tmpLst = new ArrayList(0);
		StringBuffer hql = new StringBuffer("from TwfInfoApproveinfo t")
				.append(" where t.aiPiId = ? and exists (select ti.id")
				.append(" from org.jbpm.taskmgmt.exe.TaskInstance ti")
				.append(" where ti.id = t.aiTaskId and (1<>1");
		tmpLst.add(Long.valueOf(processInstanceId));
		for(String nodeId : nodeIds){
			hql.append(" or ").append("ti.nodeId = ?");
			tmpLst.add(Long.valueOf(nodeId));
		}
		hql.append(")) order by t.aiDate, t.aiTaskId");
		
		page = this.getServiceDAO().find(page, hql.toString(), tmpLst.toArray());
		return page;
	}
	
	/**
	 * 依据流程实例从jbpm容器中取得该流程当前的状态数据.
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public Object[] getProcessStatusByPiId(String processInstanceId) throws WorkflowException{
		// Returns null for a blank ID or an unknown instance. Otherwise it returns a 7-element
		// array whose first six slots hold the ID, name, business ID and name, and starter ID and
		// name.
		Object[] processStatus = null;	
		if(processInstanceId == null || "".equals(processInstanceId)){
			return processStatus;
		}
		JbpmContext jbpmContext = getJbpmContext();
		try{
			ProcessInstance processInstance = jbpmContext.getProcessInstance(Long.valueOf(processInstanceId).longValue());
			
			if(processInstance != null){
				Object[] os = new Object[7];
				os[0] = processInstanceId;
				os[1] = processInstance.getName();
				os[2] = processInstance.getBusinessId();
				os[3] = processInstance.getBusinessName();
				os[4] = processInstance.getStartUserId();
				os[5] = processInstance.getStartUserName();
					
				processStatus = os;
				
				//取得流程的所有任务实例.
				Collection taskInstances = processInstance.getTaskMgmtInstance().getTaskInstances();
				
				//取得主根令牌.
				Token rootToken = processInstance.getRootToken();
				//取得主根令牌及其所有活动的子令牌.
				Map<Long,Token> tokenMap = new HashMap<Long, Token>(0);
				// The token map starts with the root and its direct active children. Tokens that
				// carry an open task are removed below, and whatever remains is checked for a
				// subprocess node.
				tokenMap.put(rootToken.getId(), rootToken);
				
				Map<String,Token> activeTokenMap = (Map<String,Token>)rootToken.getActiveChildren();
				if(activeTokenMap != null && !activeTokenMap.isEmpty()){
					for(Token subToken : activeTokenMap.values()){
						tokenMap.put(subToken.getId(), subToken);
					}
				}
				
				//存放所有正在执行的任务或子流程的节点ID,名称,进入时间,实例执行人
				Map<Long,Object[]> statusMap = new HashMap<Long,Object[]>(0);
				//取得所有任务的节点名称,开始时间,实例执行人.
				if(taskInstances != null && !taskInstances.isEmpty()){
					for(Object obTi : taskInstances){
						TaskInstance taskInstance = (TaskInstance)obTi;
						// Ended tasks are skipped. Each open task removes its token from the
						// candidates and merges into one entry per task node ID.
						if(taskInstance.hasEnded()){
							continue;
						}else {
							
							if(tokenMap.containsKey(taskInstance.getToken().getId())){
								tokenMap.remove(taskInstance.getToken().getId());
							}
							// A second open task at the same node appends its actors to the
							// existing entry: one task held by u1 and another pooled to u2 and u3
							// give "u1,u2,u3".
							if(statusMap.containsKey(taskInstance.getTask().getTaskNode().getId())){
								Object[] obj = statusMap.get(taskInstance.getTask().getTaskNode().getId());
								// A set actor ID is used on its own; pooled actor IDs are used
								// only when no actor ID is set.
								if((taskInstance.getActorId() != null) && (!"".equals(taskInstance.getActorId()))){
									obj[3] = (obj[3] != null && !"".equals(obj[3])) ? (((String)obj[3]) + "," + taskInstance.getActorId()) : taskInstance.getActorId();
								}else {
									Set<PooledActor> tempSet = taskInstance.getPooledActors();
									StringBuffer tempStrb = new StringBuffer("");
									if(tempSet != null && !tempSet.isEmpty()){
										for(PooledActor pooledActor : tempSet){
											tempStrb.append(",").append(pooledActor.getActorId());
										}
									}
									String tempStr = "".equals(tempStrb.toString()) ? "" : tempStrb.toString().substring(1);
									obj[3] = (obj[3] != null && !"".equals(obj[3])) ? (((String)obj[3]) + "," + tempStr) : tempStr;
								}
							}else {
								// A new entry is {"task", node name, the token's node-enter time,
								// actors}. Its actor slot starts empty, so the first task's actors
								// are stored without a leading comma.
								Object[] obj = new Object[]{"task",taskInstance.getTask().getTaskNode().getName(),taskInstance.getToken().getNodeEnter(),""};
								if((taskInstance.getActorId() != null) && (!"".equals(taskInstance.getActorId()))){
									obj[3] = (obj[3] != null && !"".equals(obj[3])) ? (((String)obj[3]) + "," + taskInstance.getActorId()) : taskInstance.getActorId();
								}else {
									Set<PooledActor> tempSet = taskInstance.getPooledActors();
									StringBuffer tempStrb = new StringBuffer("");
									if(tempSet != null && !tempSet.isEmpty()){
										for(PooledActor pooledActor : tempSet){
											tempStrb.append(",").append(pooledActor.getActorId());
										}
									}
									String tempStr = "".equals(tempStrb.toString()) ? "" : tempStrb.toString().substring(1);
									obj[3] = (obj[3] != null && !"".equals(obj[3])) ? (((String)obj[3]) + "," + tempStr) : tempStr;
								}
								statusMap.put(taskInstance.getTask().getTaskNode().getId(), obj);
							}
						}
					}
				}
				//取得所有子流程实例的节点名称,开始时间.
				if(tokenMap != null && !tokenMap.isEmpty()){
					// Leftover tokens become {"subProcess", node name, node-enter time, ""}
					// entries only when their node setting has a non-empty subprocess type; other
					// leftover tokens are ignored.
					for(Token token : tokenMap.values()){
						TwfBaseNodesetting nodeSetting = processDefinitionService.getNodesettingByNodeId(String.valueOf(token.getNode().getId()));
						if(nodeSetting != null && nodeSetting.getNsSubprocessType() != null && !"".equals(nodeSetting.getNsSubprocessType())){
							Object[] obj = new Object[]{"subProcess",token.getNode().getName(),token.getNodeEnter(),""};
							statusMap.put(token.getNode().getId(), obj);
						}
					}
				}
				
				// Slot 6 receives the map's values view, one entry per node, in no defined order.
				processStatus[6] = statusMap.values();
				
			}
		}catch(Exception ex){
			// Any exception, including a WorkflowException from the lookups, is rethrown as a new
			// WorkflowException carrying only the message.
			throw new WorkflowException(ex.getMessage());
		}
		finally{
			jbpmContext.close();
		}
		return processStatus;
	}
	
	/**
	 * 依据流程实例ID返回流程轨迹List
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public List<TwfBaseFlowtrack> getFlowTrackByProcessInstanceId(String processInstanceId) throws WorkflowException{
		List<TwfBaseFlowtrack> lst = null;
		if(processInstanceId == null || "".equals(processInstanceId)){
			return lst;
		}
		// A blank ID returns null. Otherwise every flow track row of the instance is returned,
		// with no ordering clause.
		String hql = "from TwfBaseFlowtrack t where t.ftProcessinstanceid = ?";
		lst = this.getServiceDAO().find(hql, Long.valueOf(Long.parseLong(processInstanceId)));
		return lst;
	}
	
	/**
	 * 重新设置流程实例的定时器.
	 * @param processInstanceId 流程实例ID
	 * @param reSetInfo {定时日期, 定时间隔}
	 * @return 设置成功返回true,否则返回false
	 * @throws WorkflowException
	 */
	@Transactional(readOnly=false)
	public boolean reSetProcessTimer(String processInstanceId,Object[] reSetInfo) throws WorkflowException{
		// Returns false for a blank ID, when the instance has no create timer with retries left,
		// or when no due date is given. Only the first matching timer is changed.
		if(processInstanceId == null || "".equals(processInstanceId)){
			return false;
		}
		String hql = "from org.jbpm.job.Timer t where t.retries > 0 and t.processInstance.id = ? and t.name = ?";
		List<Timer> lst = this.getServiceDAO().find(hql, new Object[]{Long.valueOf(processInstanceId),"com.alsabex.processCreateTimer"});
		if(lst == null || lst.isEmpty()){
			return false;
		}else {
			Timer job = lst.get(0);
			// reSetInfo[0] must be a Date and becomes the due date. reSetInfo[1], when present,
			// sets the repeat text, except that "0 day", "0 hour" or "0 minute" in any case clears
			// it: "2 hour" is kept, while "0 Hour" gives no repeat. An absent second value leaves
			// the repeat unchanged.
			if(reSetInfo != null && reSetInfo.length > 0 && reSetInfo[0] != null){
				job.setDueDate((Date)reSetInfo[0]);
				if(reSetInfo.length > 1 && reSetInfo[1] != null){
					//若定时间隔为0,即只执行一次,则repeat应为null.
					if(!"0 day".equalsIgnoreCase(String.valueOf(reSetInfo[1]))
							&& !"0 hour".equalsIgnoreCase(String.valueOf(reSetInfo[1]))
							&& !"0 minute".equalsIgnoreCase(String.valueOf(reSetInfo[1]))){
						job.setRepeat(String.valueOf(reSetInfo[1]));
					}else{
						job.setRepeat(null);
					}
				}
				this.getServiceDAO().save(job);
			}else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Descendants are found through biProcessCode, which holds the ancestors' business IDs wrapped
	 * in commas. A top-level record with biId 5 searches ",5,%", and a subprocess with code ",5,"
	 * and biId 9 searches ",5,9,%". Rows are {instance ID, business name, definition name} ordered
	 * by code; a blank ID or no record gives null.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getSubProcessInstanceInfos(String processInstanceId) throws WorkflowException{
		List<Object[]> subProcessLst = null;
		try{
			if(processInstanceId != null && !"".equals(processInstanceId)){
				//查询主流程实例
				String hql = "from TwfInfoBuspdi t where t.aiPiId = ?";
				
				List<TwfInfoBuspdi> processLst = this.getServiceDAO().find(hql, new Object[]{Long.valueOf(processInstanceId)});
				if(processLst != null && !processLst.isEmpty()){
					TwfInfoBuspdi process = processLst.get(0);
					String searchParamsValue;
					if("1".equals(process.getBiIsSub())){
						searchParamsValue = new StringBuilder(String.valueOf(process.getBiProcessCode())).append(process.getBiId()).append(",%").toString();
					}else{
						searchParamsValue = new StringBuilder(",").append(process.getBiId()).append(",%").toString();
					}
					hql = "select tb.aiPiId, tb.aiBiName, pi.processDefinition.name from TwfInfoBuspdi tb, org.jbpm.graph.exe.ProcessInstance pi where pi.id=tb.aiPiId and tb.biProcessCode like ? order by tb.biProcessCode";
					subProcessLst = this.getServiceDAO().find(hql, new Object[]{searchParamsValue});
				}
			}
			return subProcessLst;
		}catch(WorkflowException ex){
			// A WorkflowException passes through unchanged; any other exception is wrapped
			// together with its cause.
			throw ex;
		}catch(Exception ex){
			throw new WorkflowException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Ancestors come from the record's biProcessCode: the first and last characters are cut and
	 * the rest is split on commas, so ",5,9," yields business IDs 5 and 9. These are loaded as
	 * {instance ID, business name, definition name} in creation order. A null or empty code, a
	 * blank ID or no record gives null.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getSupProcessInstanceInfos(String processInstanceId) throws WorkflowException{
		List<Object[]> supProcessLst = null;
		try{
			if(processInstanceId != null && !"".equals(processInstanceId)){
				//查询主流程实例
				String hql = "from TwfInfoBuspdi t where t.aiPiId = ?";
				List<TwfInfoBuspdi> processLst = this.getServiceDAO().find(hql, new Object[]{Long.valueOf(processInstanceId)});
				if(processLst != null && !processLst.isEmpty()){
					TwfInfoBuspdi process = processLst.get(0);
					//取得上级流程实例ID集合
					String supProcessIdStr = process.getBiProcessCode();
					if(supProcessIdStr != null && !"".equals(supProcessIdStr)){
						String[] supProcessIds = supProcessIdStr.substring(1, supProcessIdStr.length()-1).split(",");
						List<Long> supProcessIdLst = new ArrayList<Long>();
						for(String supProcessId : supProcessIds){
							supProcessIdLst.add(Long.valueOf(supProcessId));
						}
						hql = "select tb.aiPiId, tb.aiBiName, pi.processDefinition.name from TwfInfoBuspdi tb, org.jbpm.graph.exe.ProcessInstance pi where pi.id=tb.aiPiId and tb.biId in (:supProcessIds) order by tb.biCreatedate";
						Query query = this.getServiceDAO().getSession().createQuery(hql);
						query.setParameterList("supProcessIds", supProcessIdLst);
						supProcessLst = query.list();
					}
				}
			}
			return supProcessLst;
		}catch(WorkflowException ex){
			throw ex;
		}catch(Exception ex){
			throw new WorkflowException(ex.getMessage(),ex);
		}
	}
}
