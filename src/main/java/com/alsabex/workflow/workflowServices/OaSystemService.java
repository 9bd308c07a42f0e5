/*
 * Answers queries about jBPM workflows: what a task node should present, which business record
 * belongs to a process instance, and lists of processes started or handled by a user. The queries
 * mix HQL over the workflow tables (business and process links, node settings, approvals) with
 * jBPM's ProcessInstance and TaskInstance entities. Methods that open a JbpmContext from
 * BaseService close it in a finally block. The paged process search delegates to the injected
 * IProcessInstanceService, while the list search builds its HQL here. Both read the current user
 * from getUupInterface.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.workflowInterface.IOaSystemService;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.JbpmContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class OaSystemService extends BaseService implements IOaSystemService {

	/**
	 * Injected by Spring. Only getProcessInfoForPageByQueryCondition uses it.
	 */
	private IProcessInstanceService processInstanceService; // 流程实例service

	@Autowired
	public void setProcessInstanceService(IProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}

	/**
	 * Resolves the task's node and loads its node setting, then returns a comma-separated
	 * descriptor: the kind, then the action setting if a listener is set, then the form path, the
	 * business id and the form id. Example: a plain form node with business id 15 and form 7
	 * yields 'form,,15,7', because formpath stays empty.
	 */
	public String getProcessNodeSettingInfo(String taskId) throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			// taskId must be numeric; otherwise new Long throws NumberFormatException.
			TaskInstance taskinstance = jbpmContext.getTaskInstance(new Long(taskId));
			Long nodeid = new Long(taskinstance.getTask().getTaskNode().getId());
			StringBuffer hql = new StringBuffer("from TwfBaseNodesetting t where t.nsNodeId=?");
			List nodeSetting = getServiceDAO().find(hql.toString(), new Object[] { nodeid });
			if (nodeSetting.size() == 0) {
				throw new WorkflowException("不存在该任务节点!");
			}
			// When several settings share the node id, only the first row returned is used.
			TwfBaseNodesetting setting = (TwfBaseNodesetting) nodeSetting.get(0);
			ProcessInstance pi = taskinstance.getProcessInstance(); // 获取流程实例
			String formpath = ""; // 节点表单路径
			// In a subprocess whose node is flagged to use the main form, the form id comes from
			// the root token's mainFormID variable. In every other case it is the node's own form
			// id.
			Long formid; // 节点表单id
			// 获取主表单id
			if ("1".equals(pi.getContextInstance().getVariableLocally("com.alsabex.isSubProcess", pi.getRootToken())))
				if ("1".equals(setting.getNsIsMainform())) // 判断节点是否为主表单
					formid = Long.valueOf(String.valueOf(pi.getContextInstance().getVariableLocally("com.alsabex.mainFormID", pi.getRootToken())));
				else
					formid = setting.getNsNodeFormId();
			else
				formid = setting.getNsNodeFormId();
			// Stays '0' when the instance has no business link for its main form.
			String bi = "0"; // 业务ID

			// 获取业务id
			hql = new StringBuffer("select t.wrBusinessId from TwfInfoProbusrelation t").append(" where t.twfInfoBuspdi.aiPiId=? and t.wrFormId = t.twfInfoBuspdi.biMainform order by t.wrId asc");
			// When there are several main-form links, ordering by ascending wrId picks the
			// earliest one.
			List bis = getServiceDAO().find(hql.toString(), new Object[] { new Long(pi.getId()) });
			if (bis.size() != 0) bi = String.valueOf(bis.get(0));

			// Nodes marked '2' get the 'sub' prefixes, and any other value is handled as an
			// ordinary node. Within each branch, NsIsSetaction '1' adds the action setting after
			// the prefix.
			if ("2".equals(setting.getNsIsSubprocess())) {// 判断节点是否为子流程节点
				if ("1".equals(setting.getNsIsSetaction())) // 是否设置了节点监听
					return new StringBuilder("subaction,").append(setting.getNsActionSetting()).append(",").append(formpath).append(",").append(bi).append(",").append(formid).toString();
				else return new StringBuilder("subprocess,").append(formpath).append(",").append(bi).append(",").append(formid).toString();
			} else {
				if ("1".equals(setting.getNsIsSetaction())) // 是否设置了节点监听
					return new StringBuilder("action,").append(setting.getNsActionSetting()).append(",").append(formpath).append(",").append(bi).append(",").append(formid).toString();
				else
					return new StringBuilder("form,").append(formpath).append(",").append(bi).append(",").append(formid).toString();
			}
		} finally {
			// Runs on both the return path and the exception path.
			jbpmContext.close();
		}
	}

	/**
	 * Returns the business id linked to the instance's main form, or null when none exists;
	 * processInstanceId must parse as a long. Unlike getProcessNodeSettingInfo, the rows are not
	 * ordered, so with several links the first row returned is used.
	 */
	public String getBusinessIdByProcessInstanceId(String processInstanceId) throws WorkflowException {
		StringBuffer hql = new StringBuffer(
			"select t.wrBusinessId from TwfInfoProbusrelation t")
			.append(" where t.twfInfoBuspdi.aiPiId = ? and t.wrFormId = t.twfInfoBuspdi.biMainform");
		List list = getServiceDAO().find(hql.toString(), new Object[] {Long.valueOf(processInstanceId)});
		if(!list.isEmpty()){
			return String.valueOf(list.get(0));
		}
		return null;
	}

	/**
	 * Pages the top-level processes (biIsSub '0') started by userId, joined to their main-form
	 * link, their jBPM instance and their workflow definition, with the newest biId first.
	 */
	public Page getStartProcessInfoByUserId(Page page, String userId, String processType, String businessName, Date startDate, Date endDate) throws WorkflowException {		
		List<Object> argsList = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select b.biId,b.aiPiId,b.biCreatedate,b.biState,b.aiBiName,")
		.append("b.biStartUser,b.biStartUserName,t.twfInfoProcessType.ptId,")
		.append("p.end,pb.wrBusinessId,pb.wrFormId from TwfInfoBuspdi b join b.twfInfoProbusrelations pb");
		sql
		.append(", org.jbpm.graph.exe.ProcessInstance p, TwfBaseWorkflow t ");
		sql.append(" where b.biIsSub='0' and b.biStartUser=? ");
			argsList.add(userId);
			sql.append(" and pb.wrFormId = b.biMainform ");	
		sql.append(" and b.aiPiId = p.id and p.processDefinition.id = t.wfPdid");
		//加入对取得流程类型的条件,如果取得的参数是0则不参与查询
		if(!"0".equals(processType) && !"-1".equals(processType)){
			// A processType of '0' means any type, and '-1' selects workflows whose type has a
			// null ptType. Any other value must parse as a long type id.
			sql.append(" and t.twfInfoProcessType.ptId = ? ");
			argsList.add(Long.valueOf(processType));
		}else if("-1".equals(processType)){//查询无流程类型的流程
			sql.append(" and t.twfInfoProcessType.ptType is null ");
		}
		//加入对业务的条件
		if(businessName != null && !"".equals(businessName)){
			sql.append(" and b.aiBiName like ? ");
			// Wildcards are added here, so businessName 'loan' matches any name containing 'loan'.
			argsList.add("%" + businessName + "%");
		}
		//加入对开始日期的条件
		if(startDate != null){
			// Both date bounds are inclusive and apply to biCreatedate.
			sql.append(" and b.biCreatedate >= ? ");
			argsList.add(startDate);
		}
		//加入对结束日期的条件
		if(endDate != null){
			sql.append(" and b.biCreatedate <= ? ");
			argsList.add(endDate);
		}						
		sql.append(" order by b.biId desc");
		// Arguments are appended in the same order as their '?' placeholders, which keeps the
		// positional binding aligned.
		return getServiceDAO().find(page, sql.toString(), argsList.toArray(new Object[argsList.size()]));
	}

	/**
	 * Unpaged variant that returns rows of instance id, business name, start, end, main form id
	 * and business id, newest instance first.
	 */
	public List<Object[]> getProcessInfoByQueryCondition(String processName, String processStatus, String searchScope, Date startDate, Date endDate, String userId,
			String businessName) throws WorkflowException {
		StringBuffer hql = new StringBuffer("select distinct pi.id, tb.aiBiName, pi.start,")
				.append(" pi.end, tp.wrFormId, tp.wrBusinessId ")
				.append(" from org.jbpm.graph.exe.ProcessInstance pi, TwfInfoBuspdi tb, ");
		// TaskInstance enters the FROM clause only for scopes '0' and '1', which filter on it;
		// select distinct drops the duplicate rows that this join produces.
		if("1".equals(searchScope) || "0".equals(searchScope)){
			hql.append(" org.jbpm.taskmgmt.exe.TaskInstance ti, ");
		}
		hql.append(" TwfInfoProbusrelation tp ").append("  where ")
				.append(" tp.twfInfoBuspdi.biId = tb.biId ")
				.append(" and tp.wrFormId = tp.twfInfoBuspdi.biMainform and tb.aiPiId = pi.id ");				
		List<Object> paramList = new ArrayList<Object>();
		
		//取流程名称
		if(processName != null){
			// processName is bound as given, with no added wildcards, so the caller must supply
			// any '%'.
			hql.append(" and pi.processDefinition.name like ? ");				
			paramList.add(processName);
		}
		// A status of '1' keeps running instances and '2' keeps finished ones; any other value
		// applies no status filter.
		if ("1".equals(processStatus))
			hql.append(" and pi.end is null ");
		else if ("2".equals(processStatus))
			hql.append(" and pi.end is not null ");
		// The current user drives scopes '0' to '2' and is the fallback for scope '3'.
		UserInfo currentUser = getUupInterface().getCurrentUserInfo();
		if("0".equals(searchScope)){			
			//如果是个人流程查询，要增加条件：1.当前登录用户有效的流程任务或者2.当前登录用户开始的有效的流程 
			hql.append(" and ((ti.processInstance.id = pi.id and ti.isCancelled is false ")
			.append(" and ti.actorId = ? and ti.isReceive = ?) ");
			paramList.add(currentUser.getUserId());
			paramList.add("1");
			//加流程开始人，改为有效流程
			hql.append(" or (tb.biStartUser = ? and tb.biIsSub = ?)) ");
			paramList.add(currentUser.getUserId());
			paramList.add("0");
		}else if("1".equals(searchScope)){
			//如果是经手流程查询，要增加的条件：1.当前登录用户有效的流程任务
			hql.append(" and ti.processInstance.id = pi.id and ti.isCancelled is false ")
			.append(" and ti.actorId = ? and ti.isReceive = ? ");
			paramList.add(currentUser.getUserId());
			paramList.add("1");
		}else if("2".equals(searchScope)){
			//如果是发起流程查询，要增加的条件：1.是当前登录用户开始的有效的流程
			hql.append(" and tb.biStartUser = ? and tb.biIsSub = ? ");
			paramList.add(currentUser.getUserId());
			paramList.add("0");
		}else if("3".equals(searchScope)){
			hql.append(" and tb.aiPiId = pi.id and tb.biStartUser = ? and tb.biIsSub = ? ");
			// For scope '3', an explicit userId takes precedence over the logged-in user.
			if(userId != null){
				paramList.add(userId);
			}else{
				paramList.add(currentUser.getUserId());
			}
			paramList.add("0");
		}
		if(startDate != null){
			hql.append(" and pi.start >= ? ");
			paramList.add(startDate);
		}
		if(endDate != null){
			// endDate bounds the instance end time, so when it is set, instances that are still
			// running (null end) are excluded.
			hql.append(" and pi.end <= ? ");
			paramList.add(endDate);
		}
		if(businessName != null){
			hql.append(" and tb.aiBiName like ?");
			paramList.add("%" + businessName + "%");
		}		
		hql.append(" order by pi.id desc ");
		return getServiceDAO().find(hql.toString(), paramList.toArray());
	}	
	
	/**
	 * Paged variant that translates its arguments into the field names and parameter map expected
	 * by IProcessInstanceService and lets that service build the query.
	 */
	public Page getProcessInfoForPageByQueryCondition(Page page, String processName, String processStatus, String searchScope, Date startDate, Date endDate, String userId,
			String businessName) throws WorkflowException {
		// Output columns, in order, for each row of the returned page.
		List<String> toSelectItems = new ArrayList<String>();
		toSelectItems.add("processInstanceId"); 
		toSelectItems.add("businessName"); 
		toSelectItems.add("processStartDate"); 
		toSelectItems.add("processEndDate"); 
		toSelectItems.add("processMainFormId"); 
		toSelectItems.add("processMainFormBusinessId"); 
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		if (processName != null && !"".equals(processName))
			paramsMap.put("processName", processName);
		// Status codes are remapped before delegation: '1' becomes '0' and '2' becomes '1'. Null,
		// empty or '0' adds no filter, and any other value passes through unchanged.
		if (processStatus != null && !"".equals(processStatus) && !"0".equals(processStatus)) {
			if ("1".equals(processStatus))
				processStatus = "0";
			else if ("2".equals(processStatus))
				processStatus = "1";
			paramsMap.put("processStatus", processStatus);
		}
		// Wildcards are added here for the business name only; processName is passed without them.
		if (businessName != null && !"".equals(businessName))
			paramsMap.put("businessName", "%" + businessName + "%");
		// startDate bounds the process start from below and endDate bounds the process end from
		// above, under the keys the delegate expects.
		if (startDate != null)
			paramsMap.put("processStartDateStart", startDate);
		if (endDate != null)
			paramsMap.put("processEndDateEnd", endDate);
		UserInfo currentUser = getUupInterface().getCurrentUserInfo();
		// Scope "3" without a userId is unfiltered.
		String customQuery = null;
		Map<String, Object> customValues = null;
		// Scope '0' is an OR of two conditions, so it is sent as a custom clause with its own
		// named parameter, :scopeUserId, and the @processInstanceId token. The other scopes only
		// add map keys.
		if("0".equals(searchScope)){
			//如果是个人流程查询，要增加条件：1.当前登录用户有效的流程任务或者2.当前登录用户开始的有效的流程
			customQuery = "(exists(select ti.id from org.jbpm.taskmgmt.exe.TaskInstance ti where ti.processInstance.id = @processInstanceId"
					+ " and ti.isCancelled = false and ti.actorId = :scopeUserId and ti.isReceive = '1') or pi.startUserId = :scopeUserId)";
			customValues = new HashMap<String, Object>();
			customValues.put("scopeUserId", currentUser.getUserId());
		}else if("1".equals(searchScope)){
			//如果是经手流程查询，要增加的条件：1.当前登录用户有效的流程任务
			paramsMap.put("hasHandlerId", currentUser.getUserId());
		}else if("2".equals(searchScope)){
			//如果是发起流程查询，要增加的条件：1.是当前登录用户开始的有效的流程
			paramsMap.put("startUserId", currentUser.getUserId());
		}else if("3".equals(searchScope)){
			// An empty userId is treated like null, so no handler filter is added.
			if(userId != null && !"".equals(userId)){
				paramsMap.put("hasHandlerId", userId);
			}
		}
		Map<String, String> orderMap = new HashMap<String, String>();	
		orderMap.put("processInstanceId", "1");
		// Returns the Page produced by the delegate rather than the one passed in; the results are
		// ordered by processInstanceId.
		page = processInstanceService.getProcessInstanceByConditionForPage(page, toSelectItems, paramsMap,
															orderMap, null, null, customQuery, customValues);		
		return page;
	}

	/**
	 * Lists the process files whose pfIsDelete is '0', as rows of id, name, main form id, type id,
	 * type name, pfProStartor and ptType, sorted by descending type id and then file id.
	 */
	public List getAllProcessFilesList() throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		try {
			StringBuffer hql = new StringBuffer("select tbp.pfId, tbp.pfName, tbp.pfMainformId")
					.append(", tbp.twfInfoProcessType.ptId, tbp.twfInfoProcessType.ptName ")
					.append(", tbp.pfProStartor, tbp.twfInfoProcessType.ptType")
					.append(" from TwfBaseProcessfile tbp where ")
					.append(" tbp.pfIsDelete=? ").append(" order by tbp.twfInfoProcessType.ptId desc, tbp.pfId desc");
			List listArray = getServiceDAO().find(hql.toString(), new Object[] { "0" });
			return listArray;
		} finally {
			jbpmContext.close();
		}
	}

	/**
	 * Returns null for a null or empty id, or when no approval matches; a non-numeric id throws
	 * NumberFormatException from new Long.
	 */
	public TwfInfoApproveinfo getApproveInfoById(String Id) throws WorkflowException {
		if(Id != null && !"".equals(Id)){
			Long approveId = new Long(Id);
			String hql = "from TwfInfoApproveinfo t where t.aiId = ?";
			List<TwfInfoApproveinfo> lst = getDataByHql(hql, new Object[] {approveId});
			if(!lst.isEmpty()){
				return lst.get(0);
			}
			return null;
		}
		return null;
	}

	/**
	 * Null input is ignored rather than rejected.
	 */
	@Transactional(readOnly = false)
	public void saveApproveInfo(TwfInfoApproveinfo approveinfo) throws WorkflowException {
		if(approveinfo != null){
			getServiceDAO().save(approveinfo);
		}
	}

	/**
	 * Returns null, not an empty list, when taskId is null or empty or the task is not found.
	 * Otherwise it returns the node settings of the task's process definition with preTranType
	 * '1', in nsId order.
	 */
	public List<TwfBaseNodesetting> getJoinNodesByTaskInstanceId(String taskId) throws WorkflowException {
		List<TwfBaseNodesetting> lst = null;
		if(taskId != null && !"".equals(taskId)){
			JbpmContext jbpmContext = getJbpmContext();
			try {
				TaskInstance ti = jbpmContext.getTaskInstance(Long.valueOf(taskId));
				if(ti != null){
					String hql = "from TwfBaseNodesetting t where t.nsProcessdefinitionId = ? and t.preTranType = ? order by t.nsId";
					lst = getDataByHql(hql, new Object[] {ti.getProcessInstance().getProcessDefinition().getId(), "1"});					
				}
			} catch (Exception ex){
				// Any failure, including a non-numeric taskId, is rethrown as a WorkflowException
				// that carries only the original message.
				throw new WorkflowException(ex.getMessage());
			} finally {
				jbpmContext.close();
			}
		}
		return lst;
	}
	
}
