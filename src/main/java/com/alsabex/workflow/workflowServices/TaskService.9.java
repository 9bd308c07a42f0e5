package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;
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

/**
 * Class-level transaction is read-only, so every query in this service runs in a read-only
 * transaction.
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	/**
	 * Builds one HQL query over jBPM task instances from named select items, filter values, sort
	 * keys and caller-supplied fragments, then fills some columns with a second query. Returns the
	 * rows as Object[] in select order. A null or empty result from the first query is returned as
	 * is. If nothing is selected, an empty list is returned, never null.
	 */
	public List<Object[]> getTaskInfosByConditionForList(List<String> toSelectItems,
			Map<String, Object> paramsMap,Map<String,String> orderIndexMap,
			String customSelectItems,String customFromItems,String customQuery,Map<String,Object> customValues)	
	throws WorkflowException {
		// At least one select source is needed. toSelectItems is iterated below either way, so it
		// must be non-null.
		if((toSelectItems != null && toSelectItems.size() > 0) || (customSelectItems != null && !"".equals(customSelectItems))){
			boolean isPi = false;
			boolean isNodeFormBusinessId = false;
			boolean needNodeFormBusinessId = false;
			boolean isTaskAssign = false;
			boolean isTaskNotAssign = false;
			boolean needTaskAssign = false;
			int taskId = 0;
			// Detected before the select loop so that taskFormBusinessId can read
			// taskForm.wrBusinessId straight from the joined relation instead of being loaded in a
			// second query.
			if(customQuery != null && customQuery.indexOf("@nodeBusinessId") != -1){
				isNodeFormBusinessId = true;
			}	
			// assignType "3" selects tasks with no assignment record. The assignment columns then
			// become empty literals and the handler filters are skipped.
			if(paramsMap != null && paramsMap.containsKey("assignType")){
				isTaskAssign = true;
				if("3".equals(paramsMap.get("assignType").toString())){
					isTaskNotAssign = true;
				}
			} 
			// Maps each lazily loaded select item to its 0-based column index. That column holds
			// ti.id as a placeholder until the second query replaces it.
			Map<String,Integer> lazySearchLst = new HashMap<String,Integer>(0);
			Map<String,Object> paramsLst = new HashMap<String,Object>(0);
			String pt = "TwfInfoProcessType pt";
			String taskForm =  "TwfInfoProbusrelation taskForm";
			String assignTask = "TwfInfoAssignTask assignTask";
			// Entity declarations not yet in the FROM clause. Each one is removed when it is
			// added, so none is declared twice.
			List<String> fromLst = new ArrayList<String>(0);
			fromLst.add(pt);
			fromLst.add(taskForm);
			fromLst.add(assignTask);
			StringBuffer selectSequence = new StringBuffer("");
			String fromSequence = "";
			// The pooled-actor join (alias pa) is needed both for the handlerId filter and for
			// @handlerId in customQuery.
			if((paramsMap != null && paramsMap.containsKey("handlerId")) || (customQuery != null && customQuery.indexOf("@handlerId") != -1)){
				// Every FROM fragment starts and ends with a comma. The final query strips the
				// first and last character.
				fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti join ti.pooledActors pa,";
			}else{
				fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti,";
			}
			StringBuffer whereSequence = new StringBuffer(" 1=1 ");
			StringBuffer orderSequence = new StringBuffer("");
			
			int i = 0;
			for (String toSelectItem : toSelectItems) {
				if ("taskId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.id");
					// 1-based position of ti.id in the select list; 0 means it was not selected.
					// For example, [taskName, taskId, assignType] gives taskId = 2, with the task
					// id in row index 1.
					taskId = i + 1;
				} else if ("taskName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.name");
				} else if ("taskNodeId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.nodeId");
				} else if ("taskNodeName".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.nodeName");
				} else if ("taskStartDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.start");
				} else if ("taskEndDate".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.end");
				} else if ("isBackspace".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isBackspace");
				} else if ("isReceived".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isReceive");
				} else if ("taskSuspend".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isSuspended");
				} else if ("taskTimeout".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isTimeout");
				} else if ("isHandlerNotExist".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.isActorNotExist");
				} else if ("taskFormId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.formId");
				} else if ("taskFormBusinessId".equals(toSelectItem)) { 
					//长业务标识
					if(isNodeFormBusinessId){
						selectSequence.append(",").append("taskForm.wrBusinessId");	
					}else{
						// Placeholder: the business id is resolved per task id after the main
						// query.
						selectSequence.append(",").append("ti.id");
						needNodeFormBusinessId = true;
						lazySearchLst.put("taskFormBusinessId", i);
					}
				} else if ("assignType".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						// An empty literal keeps the column count and positions unchanged for
						// tasks with no assignment.
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atAssignType");
					}else{
						// Placeholder task id, replaced after the main query.
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignType", i);
					}
				} else if ("assignHandlerName".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atFpersonName");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignHandlerName", i);
					}
				} else if ("toAssignHandlerName".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atTpersonName");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("toAssignHandlerName", i);
					}
				} else if ("assignHandlerId".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atFpersonId");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("assignHandlerId", i);
					}
				} else if ("toAssignHandlerId".equals(toSelectItem)) {
					if(isTaskAssign && isTaskNotAssign){
						selectSequence.append(",").append("''");
					}else if(isTaskAssign){
						selectSequence.append(",").append("assignTask.atTpersonId");
					}else{
						selectSequence.append(",").append("ti.id");
						needTaskAssign = true;
						lazySearchLst.put("toAssignHandlerId", i);
					}
				} else if ("processInstanceId".equals(toSelectItem)) {
					selectSequence.append(",").append("ti.processInstance.id");
				} else if ("processName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.name");
				} else if ("processDefinitionId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.processDefinition.id");	
				} else if ("startUserName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.startUserName");
				} else if ("startUserId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.startUserId");
				} else if ("processStartDate".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.start");
				} else if ("processEndDate".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.end");
				} else if ("businessName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.businessName");
				} else if ("processTypeName".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pt.ptName");
					// The join condition may already have been added by a filter or another item,
					// so it is added only once.
					if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					}
					if(fromLst.contains(pt)){
						fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.typeId");
				} else if ("processMainFormId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.mainFormId");
				} else if ("processMainFormBusinessId".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.businessId");
				} else if ("processSuspend".equals(toSelectItem)) {
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.isSuspended");
				}else if("processTimeout".equals(toSelectItem)){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					selectSequence.append(",").append("pi.isTimeout");
				}
				i++;
			}
			// Key order follows the map's iteration order, which decides the order of the AND
			// clauses.
			if (paramsMap != null && !paramsMap.isEmpty()) {
				Set<String> paramsSet = paramsMap.keySet();
				String equal = " = ";
				String left = "";
				String right = "";
				for (String param : paramsSet) {
					Object paramsValue =  paramsMap.get(param);
					// Collection values turn the condition into "in (:name)" and are bound
					// unchanged. Scalar values are converted, to Long for numeric ids and to
					// String otherwise. Both fragments are reset for every key.
					if(paramsValue instanceof Collection){
						equal = " in ";
						left = "(";
						right = ")";
					}else{
						equal = " = ";
						left = "";
						right = "";
					}
					if ("taskId".equals(param)) {
						whereSequence.append(" and ").append("ti.id").append(equal).append(left).append(":tiid").append(right);
						// A scalar task id must parse as a long, or Long.valueOf throws
						// NumberFormatException.
						paramsLst.put("tiid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("taskName".equals(param)) {
						whereSequence.append(" and ").append("ti.name like :tiname");
						paramsLst.put("tiname", paramsMap.get(param));
					} else if ("taskNodeId".equals(param)) {
						whereSequence.append(" and ").append("ti.nodeId").append(equal).append(left).append(":tinodeId").append(right);
						paramsLst.put("tinodeId", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("taskNodeName".equals(param)) {
						whereSequence.append(" and ").append("ti.nodeName like :tinodename");
						paramsLst.put("tinodename", paramsMap.get(param));
					} else if("handlerId".equals(param)){
						whereSequence.append(" and ").append("pa.actorId").append(equal).append(left).append(":paactorId").append(right);
						paramsLst.put("paactorId", "".equals(left)?paramsValue.toString():paramsValue);
					} else if ("taskStartDateStart".equals(param)) {
						whereSequence.append(" and ").append("ti.start >= :tistartstart");
						paramsLst.put("tistartstart", (Date) paramsMap.get(param));
					} else if ("taskStartDateEnd".equals(param)) {
						whereSequence.append(" and ").append("ti.start <= :tistartend");
						paramsLst.put("tistartend", (Date) paramsMap.get(param));
					}else if ("taskEndDateStart".equals(param)) {
						whereSequence.append(" and ").append("ti.end >= :tiendstart");
						paramsLst.put("tiendstart", (Date) paramsMap.get(param));
					} else if ("taskEndDateEnd".equals(param)) {
						whereSequence.append(" and ").append("ti.end <= :tiendend");
						paramsLst.put("tiendend", (Date) paramsMap.get(param));
					} else if ("isBackspace".equals(param)) {
						whereSequence.append(" and ").append("ti.isBackspace = :tiisbackspace");
						paramsLst.put("tiisbackspace", paramsMap.get(param).toString());
					}  else if ("taskTimeout".equals(param)) {
						whereSequence.append(" and ").append("ti.isTimeout = :tiisTimeout");
						paramsLst.put("tiisTimeout", paramsMap.get(param).toString());
					} else if ("taskFormId".equals(param)) {
						whereSequence.append(" and ").append("ti.formId").append(equal).append(left).append(":tiformId").append(right);
						paramsLst.put("tiformId", "".equals(left)?paramsValue.toString():paramsValue);
					} else if ("taskSuspend".equals(param)) {
						whereSequence.append(" and ").append("ti.isSuspended = :tiissuspended");
						// Any value other than "0" filters for suspended tasks.
						paramsLst.put("tiissuspended", !"0".equals(paramsMap.get(param).toString()));
					} else if ("taskType".equals(param)) {
						// Codes: 0 = open and isReceive null; 1 = open and received; 2 = open; 3 =
						// not open, ended and not cancelled. Any other value adds no condition.
						String paramValue = paramsMap.get(param).toString();
						if("0".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true and ti.isReceive is null");
						}else if("1".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true and ti.isReceive = '1'");
						}else if("2".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = true");
						}else if("3".equals(paramValue)){
							whereSequence.append(" and ti.isOpen = false and ti.end is not null and ti.isCancelled = false");
						}
					} else if("assignType".equals(param)){
						// The subquery declares its own assignTask alias, so the outer FROM does
						// not need TwfInfoAssignTask here.
						if(isTaskNotAssign){
							whereSequence.append(" and not exists(select assignTask.atTaskId ")
							.append("from TwfInfoAssignTask assignTask where assignTask.atTaskId = ti.id)");
						}else{
							String paramValue = paramsMap.get(param).toString();
							if(fromLst.contains(assignTask)){
								fromSequence = new StringBuilder(fromSequence).append(assignTask).append(",").toString();
								fromLst.remove(assignTask);
							}
							// 0 and 1 filter on that assignment type. 2 only requires an
							// assignment to exist. Any other value adds the entity to FROM without
							// joining it to the task.
							if("0".equals(paramValue) || "1".equals(paramValue)){
								whereSequence.append(" and assignTask.atTaskId = ti.id and assignTask.atAssignType = :atassigntype");
								paramsLst.put("atassigntype", paramsMap.get(param).toString());
							}
							else if("2".equals(paramValue)){
								whereSequence.append(" and assignTask.atTaskId = ti.id");
							}							
						}					
					} else if("assignHandlerName".equals(param)){
						// Handler filters apply only when assignType is present and not "3".
						// Otherwise they are silently ignored.
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and assignTask.atFpersonName like :atfpersonname");
							paramsLst.put("atfpersonname", paramsMap.get(param));
						}
					} else if("toAssignHandlerName".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and assignTask.atTpersonName like :attpersonname");
							paramsLst.put("attpersonname", paramsMap.get(param));
						}
					} else if("assignHandlerId".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and ").append("assignTask.atFpersonId").append(equal).append(left).append(":atFpersonId").append(right);
							paramsLst.put("atFpersonId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if("toAssignHandlerId".equals(param)){
						if(isTaskAssign && !isTaskNotAssign){
							whereSequence.append(" and ").append("assignTask.atTpersonId").append(equal).append(left).append(":atTpersonId").append(right);
							paramsLst.put("atTpersonId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if ("isHandlerNotExist".equals(param)) {
						whereSequence.append(" and ti.isActorNotExist = :tisiactornotexist");
						paramsLst.put("tisiactornotexist", paramsMap.get(param).toString());
					} else if ("processInstanceId".equals(param)) {					
						whereSequence.append(" and ").append("ti.processInstance.id").append(equal).append(left).append(":tipiid").append(right);
						paramsLst.put("tipiid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("processName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.name like :piname");
						paramsLst.put("piname", paramsMap.get(param));
					} else if ("processDefinitionId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						} 
						whereSequence.append(" and ").append("pi.processDefinition.id").append(equal).append(left).append(":pipdid").append(right);
						paramsLst.put("pipdid", "".equals(left)?Long.valueOf(paramsValue.toString()):paramsValue);
					} else if ("startUserName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
						paramsLst.put("pistartusername", paramsMap.get(param));
					} 
					else if ("startUserId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.startUserId").append(equal).append(left).append(":pistartUserId").append(right);
						paramsLst.put("pistartUserId", "".equals(left)?paramsValue.toString():paramsValue);
					}
					else if ("processStartDateStart".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.start >= :pistartstart");
						paramsLst.put("pistartstart", (Date) paramsMap.get(param));
					} else if ("processStartDateEnd".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.start <= :pistartend");
						paramsLst.put("pistartend", (Date) paramsMap.get(param));
					}else if ("processEndDateStart".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.end >= :piendstart");
						paramsLst.put("piendstart", (Date) paramsMap.get(param));
					} else if ("processEndDateEnd".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.end <= :piendend");
						paramsLst.put("piendend", (Date) paramsMap.get(param));
					} else if ("businessName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.businessName like :pibusinessname");
						paramsLst.put("pibusinessname", paramsMap.get(param));
					} else if ("processTypeName".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						}
						whereSequence.append(" and ").append("pt.ptName like :ptptname");
						paramsLst.put("ptptname", paramsMap.get(param));
						if(fromLst.contains(pt)){
							fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
							fromLst.remove(pt);
						}
					} else if ("processTypeId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						String paramValue = paramsMap.get(param).toString();
						// "-1" means a process type whose ptType is null. This needs the process
						// type entity joined.
						if("-1".equals(paramValue)){
							if(whereSequence.indexOf("pt.ptId = pi.typeId") == -1){
								whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
							}
							whereSequence.append(" and ").append("pt.ptType is null");
							if(fromLst.contains(pt)){
								fromSequence = new StringBuilder(fromSequence).append(pt).append(",").toString();
								fromLst.remove(pt);
							}
						}else{
							whereSequence.append(" and ").append("pi.typeId").append(equal).append(left).append(":pitypeId").append(right);
							paramsLst.put("pitypeId", "".equals(left)?paramsValue.toString():paramsValue);
						}
					} else if ("processMainFormId".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left).append(":pimainFormId").append(right);
						paramsLst.put("pimainFormId", "".equals(left)?paramsValue.toString():paramsValue);
					}  else if ("processStatus".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						String processStatus = String.valueOf(paramsMap.get(param));
						// 0 keeps processes with no end date and 1 those with one. Other values
						// add no condition.
						if("0".equals(processStatus)){
							whereSequence.append(" and ").append("pi.end is null");
						}else if("1".equals(processStatus)){
							whereSequence.append(" and ").append("pi.end is not null");
						}
					} else if ("processSuspend".equals(param)) {
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.isSuspended = :piissuspended");
						paramsLst.put("piissuspended", !"0".equals(paramsMap.get(param).toString()));
					}  else if("processTimeout".equals(param)){
						if(!isPi){
							isPi = true;
							fromSequence = addPiQuery(fromSequence,whereSequence);
						}
						whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
						paramsLst.put("piisTimeout", paramsMap.get(param).toString());
					}
				}
			}
			// "0" sorts ascending and any other value descending. Sort precedence follows the
			// map's iteration order. Columns on pi, pt, taskForm or assignTask only resolve if a
			// select item, filter or custom query has already added that alias to FROM.
			if (orderIndexMap != null && !orderIndexMap.isEmpty()) {
				Set<String> paramsSet = orderIndexMap.keySet();
				for (String param : paramsSet) {
					String orderAttribute = orderIndexMap.get(param);
					orderAttribute = "0".equals(orderAttribute)?"":" desc";
					if ("taskId".equals(param)) {
						orderSequence.append(",").append("ti.id").append(orderAttribute);
					} else if ("taskName".equals(param)) {
						orderSequence.append(",").append("ti.name").append(orderAttribute);
					} else if ("taskNodeId".equals(param)) {
						orderSequence.append(",").append("ti.nodeId").append(orderAttribute);
					} else if ("taskNodeName".equals(param)) {
						orderSequence.append(",").append("ti.nodeName").append(orderAttribute);
					} else if ("taskStartDate".equals(param)) {
						orderSequence.append(",").append("ti.start").append(orderAttribute);
					}else if ("taskEndDate".equals(param)) {
						orderSequence.append(",").append("ti.end").append(orderAttribute);
					}else if ("isBackspace".equals(param)) {
						orderSequence.append(",").append("ti.isBackspace").append(orderAttribute);
					}  else if ("taskTimeout".equals(param)) {
						orderSequence.append(",").append("ti.isTimeout").append(orderAttribute);
					}else if ("isReceived".equals(param)) {
						orderSequence.append(",").append("ti.isReceive").append(orderAttribute);
					} else if ("taskSuspend".equals(param)) {
						orderSequence.append(",").append("ti.isSuspended").append(orderAttribute);
					}else if ("isHandlerNotExist".equals(param)) {
						orderSequence.append(",").append("ti.isActorNotExist").append(orderAttribute);
					} else if ("taskFormId".equals(param)) {
						orderSequence.append(",").append("ti.formId").append(orderAttribute);
					}else if ("taskFormBusinessId".equals(param)) {
						orderSequence.append(",").append("taskForm.wrBusinessId").append(orderAttribute);
					}else if ("assignType".equals(param)){
						orderSequence.append(",").append("assignTask.atAssignType").append(orderAttribute);
					}else if ("assignHandlerName".equals(param)){
						orderSequence.append(",").append("assignTask.atFpersonName").append(orderAttribute);
					}else if ("toAssignHandlerName".equals(param)){
						orderSequence.append(",").append("assignTask.atTpersonName").append(orderAttribute);
					}else if ("assignHandlerId".equals(param)){
						orderSequence.append(",").append("assignTask.atFpersonId").append(orderAttribute);
					}else if ("toAssignHandlerId".equals(param)){
						orderSequence.append(",").append("assignTask.atTpersonId").append(orderAttribute);
					} else if ("processInstanceId".equals(param)) {
						orderSequence.append(",").append("ti.processInstance.id").append(orderAttribute);
					} else if ("processName".equals(param)) {
						orderSequence.append(",").append("pi.name").append(orderAttribute);
					} else if ("processDefinitionId".equals(param)) {
						orderSequence.append(",").append("pi.processDefinition.id").append(orderAttribute);
					} else if ("startUserName".equals(param)) {
						orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
					} 
					else if ("startUserId".equals(param)) {
						orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
					}
					else if ("processStartDate".equals(param)) {
						orderSequence.append(",").append("pi.start").append(orderAttribute);
					} else if ("processEndDate".equals(param)) {
						orderSequence.append(",").append("pi.end").append(orderAttribute);
					} else if ("businessName".equals(param)) {
						orderSequence.append(",").append("pi.businessName").append(orderAttribute);
					} else if ("processTypeName".equals(param)) {
						orderSequence.append(",").append("pt.ptName").append(orderAttribute);
					} else if ("processTypeId".equals(param)) {
						orderSequence.append(",").append("pi.typeId").append(orderAttribute);
					} else if ("processMainFormId".equals(param)) {
						orderSequence.append(",").append("pi.mainFormId").append(orderAttribute);
					} else if ("processMainFormBusinessId".equals(param)) {
						orderSequence.append(",").append("pi.businessId ").append(orderAttribute);
					} else if ("processSuspend".equals(param)) {
						orderSequence.append(",").append("pi.isSuspended ").append(orderAttribute);
					} else if("processTimeout".equals(param)){
						orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
					}
				}
			}
			if(customSelectItems != null && !"".equals(customSelectItems)){
				selectSequence.append(",").append(customSelectItems);
			}
			if(customFromItems != null && !"".equals(customFromItems)){
				// A custom FROM fragment must not carry its own leading or trailing comma, since
				// the surrounding commas are added and stripped here.
				fromSequence = new StringBuilder(fromSequence).append(customFromItems).append(",").toString();
			}
			// The @-tokens are replaced with HQL paths. Tokens that refer to the process instance
			// make sure pi is joined first. No token is a substring of another, so the replacement
			// order does not matter.
			if(customQuery != null && !"".equals(customQuery)){
				if(customQuery.indexOf("@businessId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
				}
				if(customQuery.indexOf("@eFormId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
				}
				if(customQuery.indexOf("@processInstanceId") != -1){
					if(!isPi){
						isPi = true;
						fromSequence = addPiQuery(fromSequence,whereSequence);
					}
					customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
				}
				if(customQuery.indexOf("@handlerId") != -1){
					// No join is added here. The pooled-actor join was already chosen at the top
					// from the same token.
					customQuery = customQuery.replaceAll("@handlerId", "pa.actorId");
				}
				if(customQuery.indexOf("@nodeBusinessId") != -1){
					whereSequence.append(" and ").append("taskForm.wrPiId = ti.processInstance.id and taskForm.wrFormId = ti.formId");
					if(fromLst.contains(taskForm)){
						// taskForm is put at the front of the FROM list. The string's leading
						// comma is kept so the final trim still works.
						fromSequence = new StringBuilder(",").append(taskForm).append(fromSequence).toString();
						fromLst.remove(taskForm);
					}
					customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.wrBusinessId");
				}
				if(customQuery.indexOf("@nodeEFormId") != -1){
					customQuery = customQuery.replaceAll("@nodeEFormId", "ti.formId");
				}
				if(customQuery.indexOf("@taskInstanceId") != -1){
					customQuery = customQuery.replaceAll("@taskInstanceId", "ti.id");
				}
				whereSequence.append(" and ").append(customQuery);
			}
			if(customValues != null){
				// Added last, so a custom value overrides a generated parameter of the same name.
				paramsLst.putAll(customValues);
			}
			
			// substring(1) drops the leading comma of the select list. The FROM list loses both
			// its outer commas, and ORDER BY is added only when some sort key matched.
			String sql = new StringBuilder("select ").append(
					(!needNodeFormBusinessId && !needTaskAssign) || taskId != 0
							? selectSequence.substring(1) : selectSequence + "ti.id").append(
					" from ").append(
					fromSequence.substring(1, fromSequence.length() - 1)).append(
					" where ").append(whereSequence).append(
					"".equals(orderSequence.toString()) ? "" : new StringBuilder(
							" order by ").append(
							orderSequence.substring(1)).toString()).toString();

			List<Object[]> pageLst = getServiceDAO().findNamed(sql,paramsLst);
			if(pageLst == null || pageLst.isEmpty()){
				return pageLst;
			}
			
			// With no placeholder columns, the first query already gives the final rows.
			if(!needNodeFormBusinessId && !needTaskAssign){
				return pageLst;
			}
			List<Long> taskIdsLst = new ArrayList<Long>(0);
			for(Object[] obj : pageLst){
				// If ti.id was not selected, the task id is read from the last column.
				int taskIdPosition = (taskId == 0?obj.length - 1:taskId - 1);
				taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
			}
			List<Object[]> wrBusinessIdLst = null;
			List<Object[]> assignTaskLst = null;
			if(needNodeFormBusinessId){
				// Loads business ids only for the task ids on this page, matched through the
				// task's process instance and form.
				String hql = "select ti.id, pr.wrBusinessId from TwfInfoProbusrelation pr, org.jbpm.taskmgmt.exe.TaskInstance ti where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				wrBusinessIdLst = query.list();
			}
			if(needTaskAssign){
				String hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, assignTask.atTpersonName, assignTask.atFpersonId, assignTask.atTpersonId " +
						     "from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask where ti.id = assignTask.atTaskId and assignTask.atTpersonId = :tPersonId and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				// Lazy assignment columns require a toAssignHandlerId entry in paramsMap. Only
				// assignments to that person are loaded.
				query.setParameter("tPersonId", paramsMap.get("toAssignHandlerId").toString());
				assignTaskLst = query.list();
			}
			// replace the ti.id placeholder columns with the lazily loaded values
			List<Object[]> pageLst2 = new ArrayList<Object[]>(0);
			// Rows are changed in place. pageLst2 holds the same arrays in the same order.
			for(int j = 0; j < pageLst.size(); j++){
				Object[] pageObj =  pageLst.get(j);
				if(needNodeFormBusinessId){
					int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId").toString());
					if(wrBusinessIdLst != null && !wrBusinessIdLst.isEmpty()){
						for(Object[] wrBuObj : wrBusinessIdLst){
							// Ids are compared as strings because the placeholder and the loaded
							// id may differ in numeric type. A row with no match keeps its
							// placeholder task id.
							if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())){
								pageObj[position] = wrBuObj[1];
								break;
							}
						}
					}else{
						// No business id for any task on the page, so the placeholder is cleared.
						pageObj[position] = null;
					}
				}
				if(needTaskAssign){
					// Expects assignType among the selected items whenever another assignment
					// column is loaded lazily. Otherwise the lookup returns null and toString
					// throws.
					int position = Integer.parseInt(lazySearchLst.get("assignType").toString());
					if(assignTaskLst != null && !assignTaskLst.isEmpty()){
						for(Object[] wrBuObj : assignTaskLst){
							if(pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())){
								pageObj[position] = wrBuObj[1];
								if(lazySearchLst.containsKey("assignHandlerName")){
									position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
									pageObj[position] = null;
								}
								if(lazySearchLst.containsKey("toAssignHandlerName")){
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
									pageObj[position] = null;
								}
								if(lazySearchLst.containsKey("assignHandlerId")){
									position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
									pageObj[position] = null;
								}
								if(lazySearchLst.containsKey("toAssignHandlerId")){
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
									pageObj[position] = null;
								}
								break;
							}
						}
					}else{
						// No assignment loaded for any task on the page, so every assignment
						// placeholder in the row is cleared.
						pageObj[position] = null;
						if(lazySearchLst.containsKey("assignHandlerName")){
							position = Integer.parseInt(lazySearchLst.get("assignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerName")){
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("assignHandlerId")){
							position = Integer.parseInt(lazySearchLst.get("assignHandlerId").toString());
							pageObj[position] = null;
						}
						if(lazySearchLst.containsKey("toAssignHandlerId")){
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId").toString());
							pageObj[position] = null;
						}
					}
				}
				
				pageLst2.add(pageObj);
			}
			pageLst = pageLst2;
			return pageLst;
		}else{
			// Nothing was selected, so no query is run.
			logger.info("要选择的数据项为空!");
		}
		return new ArrayList<Object[]>(0);
	}
	
}
