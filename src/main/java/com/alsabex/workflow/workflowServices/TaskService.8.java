package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.hibernate.Query;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)

public class TaskService extends BaseService implements ITaskService {

	/*
	 * Builds the select, from, where and order parts of a paged SQL query over task instances,
	 * runs it, and then fills in the columns that have to be looked up separately.
	 */
	@SuppressWarnings("unchecked")
	public Page getTaskInfosByConditionForPage(Page page,
			List<String> toSelectItems, Map<String, Object> paramsMap,
			Map<String, String> orderMap, String customSelectItems,
			String customFromItems, String customQuery,
			List<Object> customValues, String customOrderBy) throws WorkflowException {
		if(page == null) {
			logger.error("参数错误：page参数为空!");
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if ((toSelectItems == null || toSelectItems.size() <= 0) 
				&& ((customSelectItems == null) || ("".equals(customSelectItems)))) {
			logger.info("要选择的数据项为空!");
			return page;
		}
			
		//标记是否已关联流程实例表
		boolean isPi = false;
		//标记是否需要查询节点表单业务ID
		boolean isNodeFormBusinessId = false;
		boolean needNodeFormBusinessId = false;
		//标记是否查询已分配任务信息
		boolean isTaskAssign = false;
		//标记是否查询未分配任务信息
		boolean isTaskNotAssign = false;
		boolean needTaskAssign = false;
		//ti.ID_字段在查询结果中的位置(从1开始,0表示未查询)
		int taskId = 0;
		
		if((customQuery != null) && (customQuery.indexOf("@nodeBusinessId") != -1)) {
			isNodeFormBusinessId = true;
		}
		
		if((paramsMap != null) && paramsMap.containsKey("assignType")) {
			isTaskAssign = true;
			if("3".equals(paramsMap.get("assignType").toString())) {
				isTaskNotAssign = true;
			}
		}
				
		//需要查询的字段在其他表中需要另外查询的字段位置
		Map<String, Integer> lazySearchLst = new HashMap<String, Integer>(0);
		//待执行sql中的查询条件值列表
		List<Object> paramsLst = new ArrayList<Object>(0);
		
		String hql = "";
		
		String pt = "T_WF_INFO_PROCESSTYPE pt";
		String taskForm = "T_WF_INFO_PROBUSRELATION taskForm";
		String assignTask = "T_WF_INFO_ASSIGN_TASK assignTask";
		List<String> fromLst = new ArrayList<String>(0);
		fromLst.add(pt);
		fromLst.add(taskForm);
		fromLst.add(assignTask);
		
		StringBuffer selectSequence = new StringBuffer("");
		String fromSequence = ((paramsMap == null || !paramsMap.containsKey("handlerId")) && 
								(customQuery == null || customQuery.indexOf("@handlerId") == -1)) ? 
								",JBPM_TASKINSTANCE ti," : 
								",jbpm_taskinstance ti " +
									"join jbpm_taskactorpool ta on (ti.id_ = ta.taskinstance_ ) " +
										"join jbpm_pooledactor pa on (ta.pooledactor_ = pa.id_)," ;
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");
		StringBuffer orderSequence = new StringBuffer("");
		
		if(toSelectItems != null && toSelectItems.size() > 0) {
			/*****************************select with jbpm_taskinstance info*********************************/
			//迭代要选择的列名
			int i = 0;
			for(String toSelectItem : toSelectItems) {				
				if("taskId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ID_ as tiid");
					taskId = i + 1;
				}else if("taskName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NAME_ as tiname");
				}else if("taskNodeId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NODE_ID_");
				}else if("taskNodeName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.NODE_NAME_");
				}else if("taskStartDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.START_ as tistart");
				}else if("taskEndDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.END_ as tiend");
				}else if("isBackspace".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISBACKSPACE_");
				}else if("isReceived".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISRECEIVE_");
				}else if("taskSuspend".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISSUSPENDED_ as tisuspend");
				}else if("taskTimeout".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.IS_TIMEOUT as titimeout");
				}else if("isHandlerNotExist".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.ISACTORNOTEXIST_");
				}else if("taskFormId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.FORM_ID_");
				}else if("taskFormBusinessId".equals(toSelectItem)) {
					if(isNodeFormBusinessId) {
						selectSequence.append(",").append("taskForm.WR_BUSINESS_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needNodeFormBusinessId = true;
						
						lazySearchLst.put("taskFormBusinessId", i);
					}
				}else if("assignType".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_ASSIGN_TYPE");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignType", i);
					}
				}else if("assignHandlerName".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_FPERSON_NAME");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignHandlerName", i);
					}
				}else if("toAssignHandlerName".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_TPERSON_NAME");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("toAssignHandlerName", i);
					}
				}else if("assignHandlerId".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_FPERSON_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("assignHandlerId", i);
					}
				}else if("toAssignHandlerId".equals(toSelectItem)) {
					if((isTaskAssign) && (isTaskNotAssign)) {
						selectSequence.append(",").append("''");
					}else if((isTaskAssign) && (!isTaskNotAssign)){
						selectSequence.append(",").append("assignTask.AT_TPERSON_ID");
					}else {
						selectSequence.append(",").append("ti.ID_ as tiid" + i);
						needTaskAssign = true;
						
						lazySearchLst.put("toAssignHandlerId", i);
					}
				}else if("processInstanceId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.PROCINST_");
				}else if("processName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.NAME_ as piname");
				}else if("processDefinitionId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.PROCESSDEFINITION_");
				}else if("startUserName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_USER_NAME_");
				}else if("startUserId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_USER_ID_");
				}else if("processStartDate".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.START_ as pistart");
				}else if("processEndDate".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.END_ as piend");
				}else if("businessName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.BUSINESS_NAME_");
				}else if("processTypeName".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					
					selectSequence.append(",").append("pt.PT_NAME");
					
					if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
						whereSequence.append(" and ").append("pt.PT_ID = pi.TYPE_ID_ ");
					}
					
					if(fromLst.contains(pt)) {
						fromSequence += pt + ",";
						fromLst.remove(pt);
					}
				}else if("processTypeId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.TYPE_ID_");
				}else if("processMainFormId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.MAINFORM_ID_");
				}else if("processMainFormBusinessId".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.BUSINESS_ID");
				} else if ("processSuspend".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.ISSUSPENDED_ as pisuspend");
				} else if ("processTimeout".equals(toSelectItem)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					selectSequence.append(",").append("pi.IS_TIMEOUT as piistimeout");
				}
				i++;
			}
		}
			
		/*****************************with(paramsMap)*******************************************/
		//select的where条件子句
		if((paramsMap != null) && (!paramsMap.isEmpty())) {
			Set<String> paramsSet = paramsMap.keySet();
			
			String equal = " = ";
			String left = "";
			String right = "";
			for (String param : paramsSet) {
				Object paramsValue = paramsMap.get(param);
				
				if (paramsValue instanceof Collection) {
					equal = " in ";
					left = "(";
					right = ")";
				} else {
					equal = " = ";
					left = "";
					right = "";
				}
				
				if ("taskId".equals(param)) {
					whereSequence.append(" and ").append("ti.ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else {
						paramsLst.addAll((Collection<Long>)paramsValue);
					}
				} else if ("taskName".equals(param)) {
					whereSequence.append(" and ").append("ti.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("taskNodeId".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(Long.valueOf(paramsValue.toString()));
					}else {
						paramsLst.addAll((Collection<Long>)paramsValue);
					}
				} else if ("taskNodeName".equals(param)) {
					whereSequence.append(" and ").append("ti.NODE_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("handlerId".equals(param)) {
					whereSequence.append(" and ").append("pa.ACTORID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("taskStartDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskStartDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.START_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskEndDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("taskEndDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.END_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("isBackspace".equals(param)) {
					whereSequence.append(" and ").append("ti.ISBACKSPACE_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("taskTimeout".equals(param)) {
					whereSequence.append(" and ").append("ti.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("taskFormId".equals(param)) {
					whereSequence.append(" and ").append("ti.FORM_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("taskSuspend".equals(param)) {
					whereSequence.append(" and ").append("ti.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
				} else if ("taskType".equals(param)) {
					String paramValue = paramsMap.get(param).toString();
					if("0".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1 and " +
								"ti.ISRECEIVE_ is null");
					}else if("1".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1 and " +
								"ti.ISRECEIVE_ = '1'");
					}else if("2".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 1");
					}else if("3".equals(paramValue)) {
						whereSequence.append(" and ti.ISOPEN_ = 0 and ti.END_ is not null and ti.ISCANCELLED_ = 0");
					}
				} else if ("assignType".equals(param)) {
					if(isTaskNotAssign) {//未分配任务
						whereSequence.append(" and not exists(select " +
								"assignTask.AT_TASK_ID from T_WF_INFO_ASSIGN_TASK assignTask where " +
								"assignTask.AT_TASK_ID = ti.ID_)");
						
						continue;
					}
					String paramValue = paramsMap.get(param).toString();
					if(fromLst.contains(assignTask)) {
						fromSequence += assignTask + ",";
						fromLst.remove(assignTask);
					}
					if("0".equals(paramValue) || "1".equals(paramValue)) {
						whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_ " +
								"and assignTask.AT_ASSIGN_TYPE = ?");
						paramsLst.add(paramsMap.get(param).toString());
					}else if("2".equals(paramValue)) {
						whereSequence.append(" and assignTask.AT_TASK_ID = ti.ID_");
					}
				} else if ("assignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_FPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if ("toAssignHandlerName".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and assignTask.AT_TPERSON_NAME like ?");
						paramsLst.add(paramsMap.get(param));
					}
				} else if ("assignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_FPERSON_ID")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("toAssignHandlerId".equals(param)) {
					if(isTaskAssign && !isTaskNotAssign) {
						whereSequence.append(" and ").append("assignTask.AT_TPERSON_ID")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("isHandlerNotExist".equals(param)) { 
					whereSequence.append(" and ti.ISACTORNOTEXIST_ = ?");
					paramsLst.add(paramsMap.get(param).toString());
				} else if ("processInstanceId".equals(param)) {
					whereSequence.append(" and ").append("ti.PROCINST_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("processDefinitionId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.PROCESSDEFINITION_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("startUserName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("startUserId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_USER_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processStartDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processStartDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.START_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processEndDateStart".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ >= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("processEndDateEnd".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.END_ <= ?");
					paramsLst.add((Date) paramsMap.get(param));
				} else if ("businessName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.BUSINESS_NAME_ like ?");
					paramsLst.add(paramsMap.get(param));
				} else if ("processTypeName".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					
					if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
						whereSequence.append(" and ").append(
								"pt.PT_ID = pi.TYPE_ID_ ");
					}
					
					whereSequence.append(" and ").append(
							"pt.PT_NAME like ?");
					paramsLst.add(paramsMap.get(param));
					
					if(fromLst.contains(pt)) {
						fromSequence += pt + ",";
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String paramValue = paramsMap.get(param).toString();
					if("-1".equals(paramValue)) {//根节点流程类型--暂用-1表示,写死啦
						if(whereSequence.indexOf("pt.PT_ID = pi.TYPE_ID_") == -1) {
							whereSequence.append(" and ").append(
									"pt.PT_ID = pi.TYPE_ID_ ");
						}
						whereSequence.append(" and ").append(
								"pt.PT_TYPE is null");
						
						if(fromLst.contains(pt)) {
							fromSequence += pt + ",";
							fromLst.remove(pt);
						}
						continue;
					}else {
						whereSequence.append(" and ").append("pi.TYPE_ID_")
							.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
						if("".equals(left)) {
							paramsLst.add(paramsValue.toString());
						}else {
							paramsLst.addAll((Collection<String>)paramsValue);
						}
					}
				} else if ("processMainFormId".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.MAINFORM_ID_")
						.append(equal).append(left).append(buildCollectionStr(paramsValue)).append(right);
					if("".equals(left)) {
						paramsLst.add(paramsValue.toString());
					}else {
						paramsLst.addAll((Collection<String>)paramsValue);
					}
				} else if ("processStatus".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					String processStatus = String.valueOf(paramsMap.get(param));
					if("0".equals(processStatus)) {//未结束
						whereSequence.append(" and ").append("pi.END_ is null");
					}else if("1".equals(processStatus)){//已结束
						whereSequence.append(" and ").append("pi.END_ is not null");
					}
					
				} else if ("processSuspend".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.ISSUSPENDED_ = ?");
					paramsLst.add(Long.valueOf(paramsValue.toString()));
					
				} else if ("processTimeout".equals(param)) {
					if(!isPi) {
						isPi = true;
						fromSequence = addPiSql(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.IS_TIMEOUT = ?");
					paramsLst.add(paramsMap.get(param).toString());
					
				}
			}
		}

		/***************************orderBy with(orderMap)******************************/
		if((orderMap != null) && (!orderMap.isEmpty())) {
			Set<String> paramsSet = orderMap.keySet();
			for (String param : paramsSet) {
				String orderAttribute = orderMap.get(param);//0是正序，其他是倒序
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
				if ("taskId".equals(param)) {
					orderSequence.append(",").append("ti.ID_ ").append(orderAttribute);
				} else if ("taskName".equals(param)) {
					orderSequence.append(",").append("ti.NAME_ ").append(orderAttribute);
				} else if ("taskNodeId".equals(param)) {
					orderSequence.append(",").append("ti.NODE_ID_ ").append(orderAttribute);
				} else if ("taskNodeName".equals(param)) {
					orderSequence.append(",").append("ti.NODE_NAME_ ").append(orderAttribute);
				} else if ("taskStartDate".equals(param)) {
					orderSequence.append(",").append("ti.START_ ").append(orderAttribute);
				} else if ("taskEndDate".equals(param)) {
					orderSequence.append(",").append("ti.END_ ").append(orderAttribute);
				} else if ("isBackspace".equals(param)) {
					orderSequence.append(",").append("ti.ISBACKSPACE_ ").append(orderAttribute);
				} else if ("taskTimeout".equals(param)) {
					orderSequence.append(",").append("ti.IS_TIMEOUT ").append(orderAttribute);
				} else if ("isReceived".equals(param)) {
					orderSequence.append(",").append("ti.ISRECEIVE_ ").append(orderAttribute);
				} else if ("taskSuspend".equals(param)) {
					orderSequence.append(",").append("ti.ISSUSPENDED_ ").append(orderAttribute);
				} else if ("isHandlerNotExist".equals(param)) {
					orderSequence.append(",").append("ti.ISACTORNOTEXIST_ ").append(orderAttribute);
				} else if ("taskFormId".equals(param)) {
					orderSequence.append(",").append("ti.FORM_ID_ ").append(orderAttribute);
				} else if ("taskFormBusinessId".equals(param)) {
					orderSequence.append(",").append("taskForm.WR_BUSINESS_ID ").append(orderAttribute);
				} else if ("assignType".equals(param)) {
					orderSequence.append(",").append("assignTask.AT_ASSIGN_TYPE ").append(orderAttribute);
				} else if ("assignHandlerName".equals(param)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_NAME ").append(orderAttribute);
				} else if ("toAssignHandlerName".equals(param)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_NAME ").append(orderAttribute);
				} else if ("assignHandlerId".equals(param)) {
					orderSequence.append(",").append("assignTask.AT_FPERSON_ID ").append(orderAttribute);
				} else if ("toAssignHandlerId".equals(param)) {
					orderSequence.append(",").append("assignTask.AT_TPERSON_ID ").append(orderAttribute);
				} else if ("processInstanceId".equals(param)) {
					orderSequence.append(",").append("ti.PROCINST_ ").append(orderAttribute);
				} else if ("processName".equals(param)) {
					orderSequence.append(",").append("pi.NAME_ ").append(orderAttribute);
				} else if ("processDefinitionId".equals(param)) {
					orderSequence.append(",").append("pi.PROCESSDEFINITION_ ").append(orderAttribute);
				} else if ("startUserName".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_NAME_ ").append(orderAttribute);
				} else if ("startUserId".equals(param)) {
					orderSequence.append(",").append("pi.START_USER_ID_ ").append(orderAttribute);
				} else if ("processStartDate".equals(param)) {
					orderSequence.append(",").append("pi.START_ ").append(orderAttribute);
				} else if ("processEndDate".equals(param)) {
					orderSequence.append(",").append("pi.END_ ").append(orderAttribute);
				} else if ("businessName".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_NAME_ ").append(orderAttribute);
				} else if ("processTypeName".equals(param)) {
					orderSequence.append(",").append("pt.PT_NAME ").append(orderAttribute);
				} else if ("processTypeId".equals(param)) {
					orderSequence.append(",").append("pi.TYPE_ID_ ").append(orderAttribute);
				} else if ("processMainFormId".equals(param)) {
					orderSequence.append(",").append("pi.MAINFORM_ID_ ").append(orderAttribute);
				} else if ("processMainFormBusinessId".equals(param)) {
					orderSequence.append(",").append("pi.BUSINESS_ID ").append(orderAttribute);
				} else if ("processSuspend".equals(param)) {
					orderSequence.append(",").append("pi.ISSUSPENDED_ ").append(orderAttribute);
				} else if ("processTimeout".equals(param)) {
					orderSequence.append(",").append("pi.IS_TIMEOUT ").append(orderAttribute);
				}
			}
		}
		
		/***************************customSelectItems with customQuery and customValues******************************/
		if((customSelectItems != null) && (!"".equals(customSelectItems))) {
			selectSequence.append(",").append(customSelectItems);
		}
		if((customFromItems!= null) && (!"".equals(customFromItems))) {
			fromSequence += customFromItems + ",";
		}
		if((customQuery != null) && (!"".equals(customQuery))) {
			if(customQuery.indexOf("@businessId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
		
				customQuery = customQuery.replaceAll("@businessId", "pi.BUSINESS_ID");
		
			}
			
			if(customQuery.indexOf("@eFormId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
			
				customQuery = customQuery.replaceAll("@eFormId", "pi.MAINFORM_ID_");
			}
		
			if(customQuery.indexOf("@processInstanceId") != -1) {
				if(!isPi) {
					isPi = true;
					fromSequence = addPiSql(fromSequence, whereSequence);
				}
				
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.ID_");
			}
			
			if(customQuery.indexOf("@handlerId") != -1) {
				customQuery = customQuery.replaceAll("@handlerId", "pa.ACTORID_");
			}
		
			if(customQuery.indexOf("@nodeBusinessId") != -1) {
				whereSequence.append(" and ").append("taskForm.WR_PI_ID = ti.PROCINST_ and taskForm.WR_FORM_ID = ti.FORM_ID_");
				if(fromLst.contains(taskForm)) {
					fromSequence = "," + taskForm + fromSequence;
					fromLst.remove(taskForm);
				}
				
				customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.WR_BUSINESS_ID");
			}
			
			if(customQuery.indexOf("@nodeEFormId") != -1) {
				customQuery = customQuery.replaceAll("@nodeEFormId", "ti.FORM_ID_");
			}
			if(customQuery.indexOf("@taskInstanceId") != -1) {
				customQuery = customQuery.replaceAll("@taskInstanceId", "ti.ID_");
			}
		
			whereSequence.append(" and ").append(customQuery);
		}
		if(customValues != null) {
			paramsLst.addAll(customValues);
		}
	
		/*****************************construct sql and excuteSqlForPage***********************/
		//需要延迟查询且未选择taskId时,在最后追加ti.ID_列
		String sql = "select " + ((!needNodeFormBusinessId && !needTaskAssign) || taskId != 0 ? selectSequence.substring(1) : selectSequence.substring(1) + ",ti.ID_") + 
		" from " + 
				fromSequence.substring(1, fromSequence.length() - 1) + 
		" where " + 
				whereSequence;
		String order = "".equals(orderSequence.toString()) ? "" : (" order by " + orderSequence.substring(1));
		String orderBy = "";
		if(customOrderBy != null && !"".equals(customOrderBy)) {
			if("".equals(order))
				orderBy = " order by " + customOrderBy;
			else
				orderBy = order + "," + customOrderBy;
		}else {
			orderBy = order;
		}
		
		page = getServiceDAO().excuteSqlForPage(page , sql, paramsLst, orderBy);
		if(!(needNodeFormBusinessId || needTaskAssign)) {//无需延迟查询直接返回
			return page;
		}
		/*****************************收集当前页的任务ID***********************/
		List<Long> taskIdsLst = new ArrayList<Long>(0);
		List<Object[]> pageLst = (List<Object[]>)page.getResult();
		if(pageLst == null || pageLst.isEmpty()) {//无需延迟查询直接返回
			return page;
		}
		
		for(Object[] obj : pageLst) {
			int taskIdPosition = taskId == 0 ? obj.length - 1 : taskId - 1;
			taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
		}
		List<Object[]> wrBusinessIdLst = null;
		List<Object[]> assignTaskLst = null;
		List<Object[]> pageLst2 = null;
		Query query;
		
		if(needNodeFormBusinessId) {
			hql = "select ti.id, pr.wrBusinessId" +
					" from TwfInfoProbusrelation pr, org.jbpm.taskmgmt.exe.TaskInstance ti" +
					" where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId" +
						" and ti.id in (:taskIds)";
			query = getServiceDAO().getSession().createQuery(hql);
			query.setParameterList("taskIds", taskIdsLst);
			wrBusinessIdLst = (List<Object[]>)query.list();
		}
		
		if(needTaskAssign) {
			hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, assignTask.atTpersonName, " +
					"assignTask.atFpersonId, assignTask.atTpersonId" +
					" from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask" +
					" where ti.id = assignTask.atTaskId and assignTask.atTpersonId = :tPersonId" +
						" and ti.id in (:taskIds)";
			query = getServiceDAO().getSession().createQuery(hql);
			query.setParameterList("taskIds", taskIdsLst);
			query.setParameter("tPersonId", paramsMap.get("toAssignHandlerId").toString());
			assignTaskLst = (List<Object[]>)query.list();
		}
		
		/*****************************根据查询结果给需要延迟查询的字段赋值***********************/
		pageLst2 = new ArrayList<Object[]>(0);
		for(int j = 0; j < pageLst.size(); j++) {
			Object[] pageObj = pageLst.get(j);
			if(needNodeFormBusinessId) {
				int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId").toString()); 
				if(wrBusinessIdLst != null && !wrBusinessIdLst.isEmpty()) {
					for(Object[] wrBuObj : wrBusinessIdLst) {
						if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
							pageObj[position] = wrBuObj[1];
							break;
						}
					}
				}else {
					pageObj[position] = null;
				}
			}
			
			if(needTaskAssign) {
				int position = Integer.parseInt(lazySearchLst.get("assignType").toString()); 
				if(assignTaskLst != null && !assignTaskLst.isEmpty()) {
					for(Object[] taObj : assignTaskLst) {
						if(pageObj[position].toString().equalsIgnoreCase(taObj[0].toString())) {
							pageObj[position] = taObj[1];

							if(lazySearchLst.containsKey("assignHandlerName")) {
								position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString()); 
								pageObj[position] = null;
							}
							if(lazySearchLst.containsKey("toAssignHandlerName")) {
								position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString()); 
								pageObj[position] = null;
							}
							if(lazySearchLst.containsKey("assignHandlerId")) {
								position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString()); 
								pageObj[position] = null;
							}
							if(lazySearchLst.containsKey("toAssignHandlerId")) {
								position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString()); 
								pageObj[position] = null;
							}

							break;
						}
					}
				}else {
					pageObj[position] = null;

					if(lazySearchLst.containsKey("assignHandlerName")) {
						position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("toAssignHandlerName")) {
						position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("assignHandlerId")) {
						position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString()); 
						pageObj[position] = null;
					}
					if(lazySearchLst.containsKey("toAssignHandlerId")) {
						position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString()); 
						pageObj[position] = null;
					}
				}
			}
			pageLst2.add(pageObj);
		}
		page.setResult(pageLst2);
		
	
		return page;
	}
}
