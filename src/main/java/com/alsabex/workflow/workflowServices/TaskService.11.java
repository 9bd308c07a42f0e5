package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.IProcessDefinitionService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	private IProcessDefinitionService processDefinitionService;

	/**
	 * 添加流程实例信息表关联查询条件(HQL)
	 */
	private String addPiQuery(String fromSequence, StringBuffer whereSequence) {
		fromSequence = new StringBuilder(",org.jbpm.graph.exe.ProcessInstance pi").append(fromSequence).toString();
		whereSequence.append(" and ").append("ti.processInstance.id = pi.id");
		return fromSequence;
	}

	/**
	 * 添加流程实例信息表关联查询条件(SQL)
	 */
	private String addPiSql(String fromSequence, StringBuffer whereSequence) {
		fromSequence = new StringBuilder(",JBPM_PROCESSINSTANCE pi").append(fromSequence).toString();
		whereSequence.append(" and ").append("ti.PROCINST_ = pi.ID_");
		return fromSequence;
	}

	/**
	 * 此方法已过时。已由根据条件查询用工作任务的方法(getTaskInfosByConditionForPage)取代。
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId, String searchType, String processType,
			String businessName, String userName, Date startDate, Date endDate, List<String> whereCases,
			List<String> tableNames, List<String> tableColNames) throws WorkflowException {
		//要查询的字段名称集合
		List<String> toSelectItems_taskInfo = new ArrayList<String>(0);
		toSelectItems_taskInfo.add("taskId");// 任务id
		toSelectItems_taskInfo.add("taskStartDate");// 任务开始时间
		toSelectItems_taskInfo.add("taskName");// 任务名称
		toSelectItems_taskInfo.add("processInstanceId");// 流程实例id
		toSelectItems_taskInfo.add("processStartDate");// 流程开始时间
		toSelectItems_taskInfo.add("taskSuspend");// 任务是否暂停
		toSelectItems_taskInfo.add("businessName");// 业务名称
		toSelectItems_taskInfo.add("startUserName");// 启动流程的用户
		toSelectItems_taskInfo.add("processTypeId");// 流程类型id
		toSelectItems_taskInfo.add("assignHandlerName");// 被转办的人员姓名
		toSelectItems_taskInfo.add("assignType");// 转办类型
		toSelectItems_taskInfo.add("processName");// 流程名称
		toSelectItems_taskInfo.add("processTypeName");// 流程类型名称
		toSelectItems_taskInfo.add("processMainFormBusinessId");// 流程主表单业务id
		//查询条件参数
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);// 经办人
			paramsMap.put("toAssignHandlerId", userId);// 指定办理人
		}
		//查询任务类型
		if ("doing".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "1");// 在办理
		} else if ("todo".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "0");// 未办理
		} else if ("done".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "3");// 已办理
		} else if ("all".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "2");// 已办理与未办理
		}
		//查询其它相关条件
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);// 流程类型
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);// 业务名称
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);// 启动流程用户姓名
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);// 开始时间('>=')
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);// 结束时间('<=')
		}
		//排序
		Map<String, String> orderMap = new HashMap<String, String>(0);
		orderMap.put("taskStartDate", "1");
		//附加查询条件
		StringBuffer customQuery = new StringBuffer("");
		//如果存在附加业务查询条件
		if (whereCases != null && tableNames != null && tableColNames != null) {
			//如果所有参数集合的个数不匹配
			if (whereCases.size() != tableNames.size() || tableNames.size() != tableColNames.size()) {
				throw new WorkflowException("whereCases、tableNames和tableColNames参数个数不匹配！");
			} else {
				customQuery.append("(");
				StringBuffer whereHql = new StringBuffer("");
				for (int i = 0; i < whereCases.size(); i++) {
					String whereCase = whereCases.get(i);
					String tableName = tableNames.get(i);
					String tableColName = tableColNames.get(i);
					if (whereCase != null && !"".equals(whereCase)) {
						whereHql.append(" or exists (").append(whereCase);
						if (tableName != null && !"".equals(tableName) && tableColName != null
								&& !"".equals(tableColName)) {
							whereHql
									.append(" and ")
									.append("@businessId = ")
									.append(new StringBuilder("to_char(").append(tableName).toString())
									.append(".")
									.append(new StringBuilder(tableColName).append(")").toString());
						}
						whereHql.append(")");
					}
				}
				customQuery.append(whereHql.substring(4));
				customQuery.append(")");
			}
		}
		//返回查询结果
		return this.getTaskInfosByConditionForPage(page, toSelectItems_taskInfo, paramsMap, orderMap, null, null,
				customQuery.toString(), null);
	}

	/**
	 * 此方法已过时。已由根据条件查询用工作任务的方法(getTaskInfosByConditionForList)取代。
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public List<Object[]> getTodoTasksForList(String userId, String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate, List<String> whereCases, List<String> tableNames,
			List<String> tableColNames) throws WorkflowException {
		//要查询的字段名称集合
		List<String> toSelectItems_taskInfo = new ArrayList<String>(0);
		toSelectItems_taskInfo.add("taskId");// 任务id
		toSelectItems_taskInfo.add("taskStartDate");// 任务开始时间
		toSelectItems_taskInfo.add("taskName");// 任务名称
		toSelectItems_taskInfo.add("processInstanceId");// 流程实例id
		toSelectItems_taskInfo.add("processStartDate");// 流程开始时间
		toSelectItems_taskInfo.add("taskSuspend");// 任务是否暂停
		toSelectItems_taskInfo.add("businessName");// 业务名称
		toSelectItems_taskInfo.add("startUserName");// 启动流程的用户
		toSelectItems_taskInfo.add("processTypeId");// 流程类型id
		toSelectItems_taskInfo.add("assignHandlerName");// 被转办的人员姓名
		toSelectItems_taskInfo.add("assignType");// 转办类型
		toSelectItems_taskInfo.add("processMainFormBusinessId");// 流程主表单业务id
		//查询条件参数
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);// 经办人
			paramsMap.put("toAssignHandlerId", userId);// 指定办理人
		}
		//查询任务类型
		if ("doing".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "1");// 在办理
		} else if ("todo".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "0");// 未办理
		} else if ("done".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "3");// 已办理
		} else if ("all".equalsIgnoreCase(searchType)) {
			paramsMap.put("taskType", "2");// 已办理与未办理
		}
		//查询其它相关条件
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);// 流程类型
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);// 业务名称
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);// 启动流程用户姓名
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);// 开始时间('>=')
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);// 结束时间('<=')
		}
		//排序
		Map<String, String> orderMap = new HashMap<String, String>(0);
		orderMap.put("taskStartDate", "1");
		//附加查询条件
		StringBuffer customQuery = new StringBuffer("");
		//如果存在附加业务查询条件
		if (whereCases != null && tableNames != null && tableColNames != null) {
			//如果所有参数集合的个数不匹配
			if (whereCases.size() != tableNames.size() || tableNames.size() != tableColNames.size()) {
				throw new WorkflowException("whereCases、tableNames和tableColNames参数个数不匹配！");
			} else {
				customQuery.append("(");
				StringBuffer whereHql = new StringBuffer("");
				for (int i = 0; i < whereCases.size(); i++) {
					String whereCase = whereCases.get(i);
					String tableName = tableNames.get(i);
					String tableColName = tableColNames.get(i);
					if (whereCase != null && !"".equals(whereCase)) {
						whereHql.append(" or exists (").append(whereCase);
						if (tableName != null && !"".equals(tableName) && tableColName != null
								&& !"".equals(tableColName)) {
							whereHql
									.append(" and ")
									.append("@businessId = ")
									.append(new StringBuilder("to_char(").append(tableName).toString())
									.append(".")
									.append(new StringBuilder(tableColName).append(")").toString());
						}
						whereHql.append(")");
					}
				}
				customQuery.append(whereHql.substring(4));
				customQuery.append(")");
			}
		}
		//返回查询结果
		return this.getTaskInfosByConditionForList(toSelectItems_taskInfo, paramsMap, orderMap, null, null, customQuery
				.toString(), null);
	}

	/**
	 * 此方法已过时，主要用于代码接口,目的为获取待办箱任务
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public Page getTodoTasks(Page page, String userId, String searchType, String processType, String businessName,
			String userName, Date startDate, Date endDate) throws WorkflowException {
		List<String> selectItemsList = new ArrayList<String>(0);
		selectItemsList.add("taskId");
		selectItemsList.add("taskStartDate");
		selectItemsList.add("taskName");
		selectItemsList.add("processInstanceId");
		selectItemsList.add("processStartDate");
		selectItemsList.add("taskSuspend");
		selectItemsList.add("businessName");
		selectItemsList.add("startUserName");
		selectItemsList.add("processTypeId");
		selectItemsList.add("assignHandlerName");
		selectItemsList.add("assignType");
		Map<String, Object> paramsMap = new HashMap<String, Object>(0);
		if (userId != null && !"".equals(userId)) {
			paramsMap.put("handlerId", userId);
			paramsMap.put("toAssignHandlerId", userId);
		}
		if (searchType != null && !"".equals(searchType)) {
			if ("doing".equals(searchType)) {
				paramsMap.put("taskType", "1");// 在办理
			} else if ("todo".equals(searchType)) {
				paramsMap.put("taskType", "0");// 未办理
			} else if ("all".equals(searchType)) {
				paramsMap.put("taskType", "2");// 已办理与未办理
			}
		}
		if (processType != null && !"".equals(processType) && !"0".equals(processType)) {
			paramsMap.put("processTypeId", processType);
		}
		if (businessName != null && !"".equals(businessName)) {
			paramsMap.put("businessName", businessName);
		}
		if (userName != null && !"".equals(userName)) {
			paramsMap.put("startUserName", userName);
		}
		if (startDate != null) {
			paramsMap.put("taskStartDateStart", startDate);
		}
		if (endDate != null) {
			paramsMap.put("taskStartDateEnd", endDate);
		}
		Map<String, String> orderParamsMap = new HashMap<String, String>(0);
		orderParamsMap.put("taskStartDate", "1");
		page = getTaskInfosByConditionForPage(page, selectItemsList, paramsMap, orderParamsMap, null, null, null, null);
		return page;
	}
	
	/**
	 * 此方法已过时。
	 * 获得第二个节点的办理人
	 * @param workflowname 流程名称
	 * @param transition 迁移线原id，当为0时，表示可以通过所有下面的迁移线需要进行该节点的办理人的定义；为-1时，表示通过selectedTran里面的迁移线，才能进入该节点的办理人的定义
	 * @param selectedTran 迁移线id，以","分割
	 * @return HTML的Select
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getSecondNodeActor(String workflowname,String transition,String selectedTran) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		Set finalHtml = new HashSet(0);
		try{
			// 取流程定义
			ProcessDefinition processdefinition = null;
			processdefinition = jbpmContext.getGraphSession().findLatestProcessDefinition(workflowname);
			Node node = processdefinition.getStartState();
			node = (Node)((Transition) node.getLeavingTransitions().get(0)).getTo();
			//如果第一个任务节点不是自动节点
			if("0".equals(transition)){
				Collection transitions = node.getLeavingTransitions();
				if(!transitions.isEmpty()){
					Iterator it = transitions.iterator();
					while(it.hasNext()){
						Transition tran = (Transition)it.next();
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
						if(html!=null && !html.isEmpty()){
							finalHtml.addAll(html);
						}
					}
					return finalHtml;
				}else{
					//当流程结束
					return finalHtml;
				}
			}else{
				//否则，第一个任务节点为自动节点-【流程仅通过一条迁移线流向下一个任务节点】（在这种情况下，只获取一个办理人）
				if("-1".equals(transition) && !"".equals(selectedTran)){
					String[]selectTran = selectedTran.split(",");
					for(int j=0;j<selectTran.length;j++){
						StringBuffer sql = new StringBuffer("");
						sql.append("from org.jbpm.graph.def.Transition t ").append("where t.id=:transitionId");
						List list = jbpmContext.getSession().createQuery(sql.toString())
								.setLong("transitionId", Long.parseLong(selectTran[j].trim())).list();
						if(list.isEmpty()){
							throw new WorkflowException("不存在该迁移线！");
						}else{
							Transition tran =(Transition)list.get(0);
							Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
							if(html!=null && !html.isEmpty()){
								finalHtml.addAll(html);
							}
						}
					}
					return finalHtml;
				}else if("-1".equals(transition) && "".equals(selectedTran)){
					//流程仍然在第一个办理节点上
					return finalHtml;
				}else{
					StringBuffer sql = new StringBuffer("");
					sql.append("from org.jbpm.graph.def.Transition t ").append("where t.id=:transitionId");
					List list = jbpmContext.getSession().createQuery(sql.toString())
							.setLong("transitionId", Long.parseLong(transition.trim())).list();
					if(list.isEmpty()){
						throw new WorkflowException("不存在该迁移线！");
					}else{
						Transition tran =(Transition)list.get(0);
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext, tran, 0);
						if(html!=null && !html.isEmpty()){
							finalHtml.addAll(html);
						}
						return finalHtml;
					}
				}
			}
		}finally{
			jbpmContext.close();
		}
	}
	
	/**
	 * 此方法已过时。
	 * 获取到达某个任务节点的下一级任务节点
	 * @param taskId 用户正在处理的任务实例id, 用来以此反推第一个正在办理的任务节点
	 * @param transition 迁移线原id，当为0时,表示正在办理的任务节点为"办结前的最后一个节点"或者"该节点的下一个节点都是办结节点(end-task)"；当为-1时,表示下一个节点的办理人为多个,要结合下面的selectedTran参数来获取到达某一个节点的办理人。
	 * @param selectedTran 迁移线id，以","分割各线
	 * @return 以HTML形式返回到达某个任务节点的下一级任务节点信息
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getToSetTaskNode(String taskId,String transition, String selectedTran) throws WorkflowException{
		JbpmContext jbpmContext = getJbpmContext();
		Set finalHtml = new HashSet(0);
		try{
			TaskInstance ti = jbpmContext.getTaskInstance(Long.parseLong(taskId));
			long processId = ti.getProcessInstance().getId();
			// 如果(正在办理的)第一个任务节点不是自动节点
			if ("0".equals(transition)) {
				Node node = ti.getTask().getTaskNode();
				Collection transitions = node.getLeavingTransitions();
				if (!transitions.isEmpty()) {
					Iterator it = transitions.iterator();
					while (it.hasNext()) {
						Transition tran = (Transition) it.next();
						Set html = loopGetNeedToSelectActorTaskNode(jbpmContext,
								tran, processId);
						if (html != null && !html.isEmpty()) {
							finalHtml.addAll(html);
						}
					}
					return finalHtml;
				} else {
					// 当流程结束
					return finalHtml;
				}
			} else {
				// 否则，第一个任务节点为自动节点-【流程仅通过一条迁移线流向下一个任务节点】（在这种情况下，只获取一个办理人）
				if ("-1".equals(transition) && !"".equals(selectedTran)) {
					String[] selectTran = selectedTran.split(",");
					for (int j = 0; j < selectTran.length; j++) {
						StringBuffer sql = new StringBuffer("");
						sql.append("from org.jbpm.graph.def.Transition t ")
								.append("where t.id=:transitionId");
						List list = jbpmContext.getSession().createQuery(
								sql.toString()).setLong("transitionId",
								Long.parseLong(selectTran[j].trim())).list();
						if (list.isEmpty()) {
							throw new WorkflowException("不存在该迁移线！");
						} else {
							Transition tran = (Transition) list.get(0);
							Set html = loopGetNeedToSelectActorTaskNode(
									jbpmContext, tran, processId);
							if (html != null && !html.isEmpty()) {
								finalHtml.addAll(html);
							}
						}
					}
					return finalHtml;
				} else if ("-1".equals(transition) && "".equals(selectedTran)) {
					// 流程仍然在第一个办理节点上
					return finalHtml;
				} else {
					StringBuffer sql = new StringBuffer("");
					sql.append("from org.jbpm.graph.def.Transition t ").append(
							"where t.id=:transitionId");
					List list = jbpmContext.getSession().createQuery(
							sql.toString()).setLong("transitionId",
							Long.parseLong(transition.trim())).list();
					if (list.isEmpty()) {
						throw new WorkflowException("不存在该迁移线！");
					} else {
						Transition tran = (Transition) list.get(0);
						Set html = loopGetNeedToSelectActorTaskNode(
								jbpmContext, tran, processId);
						if (html != null && !html.isEmpty()) {
							finalHtml.addAll(html);
						}
						return finalHtml;
					}
				}
			}
		} finally {
			jbpmContext.close();
		}
	}
	
	/**
	 * 判断任务实例是否是该流程中的首个任务
	 * @param taskInstanceId 任务实例Id
	 * @return true or false
	 * @throws WorkflowException 
	 */
	public boolean checkIsFirstTaskNode(String taskInstanceId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			if (taskInstanceId != null && !"".equals(taskInstanceId)) {
				//根据任务id获取任务实例
				TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.valueOf(taskInstanceId));
				//获取任务实例所在节点的入线迁移线
				Set<Transition>transitionSet = taskInstance.getTask().getTaskNode().getArrivingTransitions();
				if(transitionSet!=null && !transitionSet.isEmpty()){
					Iterator<Transition> iterator = transitionSet.iterator();
					while(iterator.hasNext()){
						Transition transition = iterator.next();
						//获取开始节点的入线迁移线
						Set<Transition> startNodeTransitionSet = transition.getFrom().getArrivingTransitions();
						//如果开始节点的入线迁移线为空(即此节点为开始节点的下一节点)时
						if(startNodeTransitionSet==null || startNodeTransitionSet.isEmpty()){
							return true;
						}
					}
				}
				return false;
			}
		} catch (NumberFormatException e) {
			throw new WorkflowException("任务实例Id【" + taskInstanceId + "】数据格式错误!", e);
		} finally {
			jbpmContext.close();
		}
		return false;
	}
	
	/**
	 * 通过父流程实例id和父流程父节点id,获取到子流程
	 * @param processInstatnceId	父流程实例id
	 * @param nodeId				父流程父节点id
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getSubProcessesByPiIdAndNodeId(String processInstatnceId, String nodeId) throws WorkflowException{
		List<Object[]> subProcessLst = null;
		if(processInstatnceId != null && !"".equals(processInstatnceId) && nodeId != null && !"".equals(nodeId)){
			TwfBaseNodesetting node = processDefinitionService.getNodesettingByNodeId(nodeId);
			if(node != null){
				String nodeName = node.getNsNodeName();
				//获得符合条件的子流程的id集合
				String sql = new StringBuilder("select jvi.processInstance.id from org.jbpm.context.exe.variableinstance.StringInstance jvi where jvi.name = 'com.alsabex.subSupNode' and jvi.value like ?")
					.append(" and jvi.processInstance.id in (select sp.subProcessId from TwfBaseSubprocess sp where sp.twfInfoBuspdi.aiPiId = ?")
					.append(")").toString();
				List<Object> lst = getServiceDAO().find(sql, new Object[] { nodeName, Long.valueOf(processInstatnceId.trim()) });
				if(lst != null && !lst.isEmpty()){
					StringBuffer hql = new StringBuffer("select bp.aiPiId, bp.aiBiName, pi.processDefinition.name from TwfInfoBuspdi bp, org.jbpm.graph.exe.ProcessInstance pi where pi.id=bp.aiPiId and (");
					for(Object obj : lst){
						hql.append("bp.aiPiId = ").append(obj).append(" or ");
					}
					subProcessLst = (List<Object[]>)getServiceDAO().find(hql.toString().substring(0, hql.toString().length()-4)+") order by bp.aiPiId desc", new Object[0]);
					
					return subProcessLst;
				}
			}
		}
		return subProcessLst;
	}
}
