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
	 * (non-Javadoc)
	 * 
	 * @see 根据条件和参数选择列查询TaskInfo,将结果封装在指定的分页对象内返回
	 */
	@SuppressWarnings("unchecked")
	public Page getTaskInfosByConditionForPage(Page page, List<String> toSelectItems,
			Map<String, Object> paramsMap, Map<String, String> orderMap, String customSelectItems,
			String customFromItems, String customQuery, Map<String, Object> customValues)
			throws WorkflowException {
		if (page == null) {
			logger.error("参数错误：page参数为空!");
			throw new WorkflowException("参数错误：page参数为空!");
		}
		if ((toSelectItems == null || toSelectItems.size() <= 0)
				&& (customSelectItems == null || "".equals(customSelectItems))) {
			logger.info("要选择的数据项为空!");
			return page;
		}

		boolean isPi = false;
		boolean isNodeFormBusinessId = false;
		boolean needNodeFormBusinessId = false;
		boolean isTaskAssign = false;
		boolean isTaskNotAssign = false;
		boolean needTaskAssign = false;
		int taskId = 0;
		if (customQuery != null && customQuery.indexOf("@nodeBusinessId") != -1) {
			isNodeFormBusinessId = true;
		}
		if (paramsMap != null && paramsMap.containsKey("assignType")) {
			isTaskAssign = true;
			if ("3".equals(paramsMap.get("assignType").toString())) {
				isTaskNotAssign = true;
			}
		}
		Map<String, Integer> lazySearchLst = new HashMap<String, Integer>(0);// 延迟查找
		Map<String, Object> paramsLst = new HashMap<String, Object>(0);// 参数列表
		String pt = "TwfInfoProcessType pt";
		String taskForm = "TwfInfoProbusrelation taskForm";
		String assignTask = "TwfInfoAssignTask assignTask";
		List<String> fromLst = new ArrayList<String>(0);// from从表列表
		fromLst.add(pt);
		fromLst.add(taskForm);
		fromLst.add(assignTask);
		StringBuffer selectSequence = new StringBuffer("");// select查询字段
		String fromSequence = "";
		// 只要有查询“handlerId”，或者有自定义的查询条件中有"@handlerId"
		if (paramsMap.containsKey("handlerId")
				|| (customQuery != null && customQuery.indexOf("@handlerId") != -1)) {
			fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti join ti.pooledActors pa,";
		} else {
			fromSequence = ",org.jbpm.taskmgmt.exe.TaskInstance ti,";
		}
		StringBuffer whereSequence = new StringBuffer(" 1=1 ");// where查询条件
		StringBuffer orderSequence = new StringBuffer("");// order by排序
		int i = 0;
		for (String toSelectItem : toSelectItems) {// 获取要查询选择的数据项
			if ("taskId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.id");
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
				if (isNodeFormBusinessId) {
					selectSequence.append(",").append("taskForm.wrBusinessId");
				} else {
					selectSequence.append(",").append("ti.id");
					needNodeFormBusinessId = true;
					lazySearchLst.put("taskFormBusinessId", i);
				}
			} else if ("assignType".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atAssignType");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignType", i);
				}
			} else if ("assignHandlerName".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atFpersonName");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignHandlerName", i);
				}
			} else if ("toAssignHandlerName".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atTpersonName");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("toAssignHandlerName", i);
				}
			} else if ("assignHandlerId".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atFpersonId");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("assignHandlerId", i);
				}
			} else if ("toAssignHandlerId".equals(toSelectItem)) {
				if (isTaskAssign && isTaskNotAssign) {
					selectSequence.append(",").append("''");
				} else if (isTaskAssign) {
					selectSequence.append(",").append("assignTask.atTpersonId");
				} else {
					selectSequence.append(",").append("ti.id");
					needTaskAssign = true;
					lazySearchLst.put("toAssignHandlerId", i);
				}
			} else if ("processInstanceId".equals(toSelectItem)) {
				selectSequence.append(",").append("ti.processInstance.id");
			} else if ("processName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.name");
			} else if ("processDefinitionId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.processDefinition.id");
			} else if ("startUserName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.startUserName");
			} else if ("startUserId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.startUserId");
			} else if ("processStartDate".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.start");
			} else if ("processEndDate".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.end");
			} else if ("businessName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.businessName");
			} else if ("processTypeName".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pt.ptName");
				if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
					whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
				}
				if (fromLst.contains(pt)) {
					fromSequence += (pt + ",");
					fromLst.remove(pt);
				}
			} else if ("processTypeId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.typeId");
			} else if ("processMainFormId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.mainFormId");
			} else if ("processMainFormBusinessId".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.businessId");
			} else if ("processSuspend".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.isSuspended");
			} else if ("processTimeout".equals(toSelectItem)) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				selectSequence.append(",").append("pi.isTimeout");
			}
			i++;
		}
		if (paramsMap != null && !paramsMap.isEmpty()) {// 设置参数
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
					whereSequence.append(" and ").append("ti.id").append(equal).append(left)
							.append(":tiid").append(right);
					paramsLst.put("tiid", "".equals(left) ? Long.valueOf(paramsValue.toString())
							: paramsValue);
				} else if ("taskName".equals(param)) {
					whereSequence.append(" and ").append("ti.name like :tiname");
					paramsLst.put("tiname", paramsMap.get(param));
				} else if ("taskNodeId".equals(param)) {
					whereSequence.append(" and ").append("ti.nodeId").append(equal).append(left)
							.append(":tinodeId").append(right);
					paramsLst.put("tinodeId", "".equals(left) ? Long.valueOf(paramsValue
							.toString()) : paramsValue);
				} else if ("taskNodeName".equals(param)) {
					whereSequence.append(" and ").append("ti.nodeName like :tinodename");
					paramsLst.put("tinodename", paramsMap.get(param));
				} else if ("handlerId".equals(param)) {
					whereSequence.append(" and ").append("pa.actorId").append(equal).append(left)
							.append(":paactorId").append(right);
					paramsLst
							.put("paactorId", "".equals(left) ? paramsValue.toString()
									: paramsValue);
				} else if ("taskStartDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.start >= :tistartstart");
					paramsLst.put("tistartstart", (Date) paramsMap.get(param));
				} else if ("taskStartDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.start <= :tistartend");
					paramsLst.put("tistartend", (Date) paramsMap.get(param));
				} else if ("taskEndDateStart".equals(param)) {
					whereSequence.append(" and ").append("ti.end >= :tiendstart");
					paramsLst.put("tiendstart", (Date) paramsMap.get(param));
				} else if ("taskEndDateEnd".equals(param)) {
					whereSequence.append(" and ").append("ti.end <= :tiendend");
					paramsLst.put("tiendend", (Date) paramsMap.get(param));
				} else if ("isBackspace".equals(param)) {
					whereSequence.append(" and ").append("ti.isBackspace = :tiisbackspace");
					paramsLst.put("tiisbackspace", paramsMap.get(param).toString());
				} else if ("taskTimeout".equals(param)) {
					whereSequence.append(" and ").append("ti.isTimeout = :tiisTimeout");
					paramsLst.put("tiisTimeout", paramsMap.get(param).toString());
				} else if ("taskFormId".equals(param)) {
					whereSequence.append(" and ").append("ti.formId").append(equal).append(left)
							.append(":tiformId").append(right);
					paramsLst.put("tiformId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("taskSuspend".equals(param)) {
					whereSequence.append(" and ").append("ti.isSuspended = :tiissuspended");
					paramsLst.put("tiissuspended", !"0".equals(paramsMap.get(param).toString()));
				} else if ("taskType".equals(param)) {
					String paramValue = paramsMap.get(param).toString();
					if ("0".equals(paramValue)) {
						whereSequence
								.append(" and ti.isOpen = true and ti.isReceive is null");
					} else if ("1".equals(paramValue)) {
						whereSequence.append(" and ti.isOpen = true and ti.isReceive = '1'");
					} else if ("2".equals(paramValue)) {
						whereSequence.append(" and ti.isOpen = true");
					} else if ("3".equals(paramValue)) {
						whereSequence
								.append(" and ti.isOpen = false and ti.end is not null and ti.isCancelled = false");
					}
				} else if ("assignType".equals(param)) {
					if (isTaskNotAssign) {
						whereSequence
								.append(
										" and not exists(select assignTask.atTaskId from "
												+ "TwfInfoAssignTask assignTask where assignTask.atTaskId = ti.id)");
						continue;
					}
					String paramValue = paramsMap.get(param).toString();
					if (fromLst.contains(assignTask)) {
						fromSequence += (assignTask + ",");
						fromLst.remove(assignTask);
					}
					if ("0".equals(paramValue) || "1".equals(paramValue)) {
						whereSequence.append(
								" and assignTask.atTaskId = ti.id and "
										+ "assignTask.atAssignType = :atassigntype");
						paramsLst.put("atassigntype", paramsMap.get(param).toString());
					} else if ("2".equals(paramValue)) {
						whereSequence.append(" and assignTask.atTaskId = ti.id");
					}
				} else if ("assignHandlerName".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and assignTask.atFpersonName like :atfpersonname");
					paramsLst.put("atfpersonname", paramsMap.get(param));
				} else if ("toAssignHandlerName".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and assignTask.atTpersonName like :attpersonname");
					paramsLst.put("attpersonname", paramsMap.get(param));
				} else if ("assignHandlerId".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and ").append("assignTask.atFpersonId").append(equal)
							.append(left).append(":atFpersonId").append(right);
					paramsLst.put("atFpersonId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("toAssignHandlerId".equals(param)) {
					if (!isTaskAssign || isTaskNotAssign) {
						continue;
					}
					whereSequence.append(" and ").append("assignTask.atTpersonId").append(equal)
							.append(left).append(":atTpersonId").append(right);
					paramsLst.put("atTpersonId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("isHandlerNotExist".equals(param)) {
					whereSequence.append(" and ti.isActorNotExist = :tisiactornotexist");
					paramsLst.put("tisiactornotexist", paramsMap.get(param).toString());
				} else if ("processInstanceId".equals(param)) {
					whereSequence.append(" and ").append("ti.processInstance.id").append(equal)
							.append(left).append(":tipiid").append(right);
					paramsLst.put("tipiid", "".equals(left) ? Long.valueOf(paramsValue.toString())
							: paramsValue);
				} else if ("processName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.name like :piname");
					paramsLst.put("piname", paramsMap.get(param));
				} else if ("processDefinitionId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.processDefinition.id").append(equal)
							.append(left).append(":pipdid").append(right);
					paramsLst.put("pipdid",
							"".equals(left) ? Long.valueOf(paramsValue.toString()) : paramsValue);
				} else if ("startUserName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.startUserName like :pistartusername");
					paramsLst.put("pistartusername", "%" + paramsMap.get(param) + "%");
				} else if ("startUserId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.startUserId").append(equal)
							.append(left).append(":pistartUserId").append(right);
					paramsLst.put("pistartUserId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processStartDateStart".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.start >= :pistartstart");
					paramsLst.put("pistartstart", (Date) paramsMap.get(param));
				} else if ("processStartDateEnd".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.start <= :pistartend");
					paramsLst.put("pistartend", (Date) paramsMap.get(param));
				} else if ("processEndDateStart".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.end >= :piendstart");
					paramsLst.put("piendstart", (Date) paramsMap.get(param));
				} else if ("processEndDateEnd".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.end <= :piendend");
					paramsLst.put("piendend", (Date) paramsMap.get(param));
				} else if ("businessName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.businessName like :pibusinessname");
					paramsLst.put("pibusinessname", "%" + paramsMap.get(param) + "%");
				} else if ("processTypeName".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
						whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
					}
					whereSequence.append(" and ").append("pt.ptName like :ptptname");
					paramsLst.put("ptptname", paramsMap.get(param));
					if (fromLst.contains(pt)) {
						fromSequence += (pt + ",");
						fromLst.remove(pt);
					}
				} else if ("processTypeId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					String paramValue = paramsMap.get(param).toString();
					if ("-1".equals(paramValue)) {
						if (whereSequence.indexOf("pt.ptId = pi.typeId") == -1) {
							whereSequence.append(" and ").append("pt.ptId = pi.typeId ");
						}
						whereSequence.append(" and ").append("pt.ptType is null");
						if (fromLst.contains(pt)) {
							fromSequence += (pt + ",");
							fromLst.remove(pt);
						}
						continue;
					}
					whereSequence.append(" and ").append("pi.typeId").append(equal).append(left)
							.append(":pitypeId").append(right);
					paramsLst.put("pitypeId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processMainFormId".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.mainFormId").append(equal).append(left)
							.append(":pimainFormId").append(right);
					paramsLst.put("pimainFormId", "".equals(left) ? paramsValue.toString()
							: paramsValue);
				} else if ("processStatus".equals(param)) {// 0未完成1已完成
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					String processStatus = String.valueOf(paramsMap.get(param));
					if ("0".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.end is null");
					} else if ("1".equals(processStatus)) {
						whereSequence.append(" and ").append("pi.end is not null");
					}
				} else if ("processSuspend".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.isSuspended = :piisSuspended");
					paramsLst.put("piisSuspended", !"0".equals((paramsMap.get(param)).toString()));
				} else if ("processTimeout".equals(param)) {
					if (!isPi) {
						isPi = true;
						fromSequence = addPiQuery(fromSequence, whereSequence);
					}
					whereSequence.append(" and ").append("pi.isTimeout = :piisTimeout");
					paramsLst.put("piisTimeout", paramsMap.get(param).toString());
				}
			}
		}
		if (orderMap != null && !orderMap.isEmpty()) {// 设置排序
			Set<String> paramsSet = orderMap.keySet();
			for (String param : paramsSet) {
				String orderAttribute = orderMap.get(param);
				orderAttribute = "0".equals(orderAttribute) ? "" : " desc";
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
				} else if ("taskEndDate".equals(param)) {
					orderSequence.append(",").append("ti.end").append(orderAttribute);
				} else if ("isBackspace".equals(param)) {
					orderSequence.append(",").append("ti.isBackspace").append(orderAttribute);
				} else if ("taskTimeout".equals(param)) {
					orderSequence.append(",").append("ti.isTimeout").append(orderAttribute);
				} else if ("isReceived".equals(param)) {
					orderSequence.append(",").append("ti.isReceive").append(orderAttribute);
				} else if ("taskSuspend".equals(param)) {
					orderSequence.append(",").append("ti.isSuspended").append(orderAttribute);
				} else if ("isHandlerNotExist".equals(param)) {
					orderSequence.append(",").append("ti.isActorNotExist").append(orderAttribute);
				} else if ("taskFormId".equals(param)) {
					orderSequence.append(",").append("ti.formId").append(orderAttribute);
				} else if ("taskFormBusinessId".equals(param)) {
					orderSequence.append(",").append("taskForm.wrBusinessId").append(orderAttribute);
				} else if ("assignType".equals(param)) {
					orderSequence.append(",").append("assignTask.atAssignType").append(
							orderAttribute);
				} else if ("assignHandlerName".equals(param)) {
					orderSequence.append(",").append("assignTask.atFpersonName").append(
							orderAttribute);
				} else if ("toAssignHandlerName".equals(param)) {
					orderSequence.append(",").append("assignTask.atTpersonName").append(
							orderAttribute);
				} else if ("assignHandlerId".equals(param)) {
					orderSequence.append(",").append("assignTask.atFpersonId").append(orderAttribute);
				} else if ("toAssignHandlerId".equals(param)) {
					orderSequence.append(",").append("assignTask.atTpersonId").append(orderAttribute);
				} else if ("processInstanceId".equals(param)) {
					orderSequence.append(",").append("ti.processInstance.id").append(orderAttribute);
				} else if ("processName".equals(param)) {
					orderSequence.append(",").append("pi.name").append(orderAttribute);
				} else if ("processDefinitionId".equals(param)) {
					orderSequence.append(",").append("pi.processDefinition.id").append(
							orderAttribute);
				} else if ("startUserName".equals(param)) {
					orderSequence.append(",").append("pi.startUserName").append(orderAttribute);
				} else if ("startUserId".equals(param)) {
					orderSequence.append(",").append("pi.startUserId").append(orderAttribute);
				} else if ("processStartDate".equals(param)) {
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
				} else if ("processTimeout".equals(param)) {
					orderSequence.append(",").append("pi.isTimeout ").append(orderAttribute);
				}
			}
		}
		if (customSelectItems != null && !"".equals(customSelectItems)) {
			selectSequence.append(",").append(customSelectItems);
		}
		if (customFromItems != null && !"".equals(customFromItems)) {
			fromSequence += (customFromItems + ',');
		}
		if (customQuery != null && !"".equals(customQuery)) {
			if (customQuery.indexOf("@businessId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@businessId", "pi.businessId");
			}
			if (customQuery.indexOf("@eFormId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@eFormId", "pi.mainFormId");
			}
			if (customQuery.indexOf("@processInstanceId") != -1) {
				if (!isPi) {
					isPi = true;
					fromSequence = addPiQuery(fromSequence, whereSequence);
				}
				customQuery = customQuery.replaceAll("@processInstanceId", "pi.id");
			}
			if (customQuery.indexOf("@handlerId") != -1) {
				customQuery = customQuery.replaceAll("@handlerId", "pa.actorId");
			}
			if (customQuery.indexOf("@nodeBusinessId") != -1) {
				whereSequence
						.append(" and ")
						.append(
								"taskForm.wrPiId = ti.processInstance.id and taskForm.wrFormId = ti.formId");
				if (fromLst.contains(taskForm)) {
					fromSequence = new StringBuilder(",").append(taskForm).append(fromSequence)
							.toString();
					fromLst.remove(taskForm);
				}
				customQuery = customQuery.replaceAll("@nodeBusinessId", "taskForm.wrBusinessId");
			}
			if (customQuery.indexOf("@nodeEFormId") != -1) {
				customQuery = customQuery.replaceAll("@nodeEFormId", "ti.formId");
			}
			if (customQuery.indexOf("@taskInstanceId") != -1) {
				customQuery = customQuery.replaceAll("@taskInstanceId", "ti.id");
			}
			whereSequence.append(" and ").append(customQuery);
		}
		if (customValues != null) {
			paramsLst.putAll(customValues);
		}
		String sql = new StringBuilder("select ").append(
				!needNodeFormBusinessId && !needTaskAssign || taskId != 0 ? selectSequence
						.substring(1) : selectSequence + "ti.id").append(" from ").append(
				fromSequence.substring(1, fromSequence.length() - 1)).append(" where ").append(
				whereSequence).append(
				"".equals(orderSequence.toString()) ? "" : (" order by "
						+ orderSequence.substring(1))).toString();
		page = getServiceDAO().findNamed(page, sql, paramsLst);
		if (needNodeFormBusinessId || needTaskAssign) {
			List<Long> taskIdsLst = new ArrayList<Long>(0);
			List<Object[]> pageLst = page.getResult();
			if (pageLst == null || pageLst.isEmpty()) {// 如果page为空，返回不查询
				return page;
			}
			for (Object[] obj : pageLst) {
				int taskIdPosition = taskId == 0 ? obj.length - 1 : taskId - 1;
				taskIdsLst.add(Long.valueOf(obj[taskIdPosition].toString()));
			}
			List<Object[]> wrBusinessIdLst = null;
			List<Object[]> assignTaskLst = null;
			if (needNodeFormBusinessId) {
				String hql = "select ti.id, pr.wrBusinessId from TwfInfoProbusrelation pr," +
						" org.jbpm.taskmgmt.exe.TaskInstance ti " +
						"where ti.formId = pr.wrFormId and ti.processInstance.id = pr.wrPiId and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				wrBusinessIdLst = (List<Object[]>) query.list();
			}
			if (needTaskAssign) {
				String hql = "select ti.id, assignTask.atAssignType, assignTask.atFpersonName, " 
						+ "assignTask.atTpersonName, assignTask.atFpersonId, assignTask.atTpersonId " 
						+ "from org.jbpm.taskmgmt.exe.TaskInstance ti, TwfInfoAssignTask assignTask " 
						+ "where ti.id = assignTask.atTaskId and assignTask.atTpersonId = :tPersonId " 
						+ "and ti.id in (:taskIds)";
				Query query = getServiceDAO().getSession().createQuery(hql);
				query.setParameterList("taskIds", taskIdsLst);
				query.setParameter("tPersonId", paramsMap.get("toAssignHandlerId").toString());
				assignTaskLst = (List<Object[]>) query.list();
			}
			List<Object[]> pageLst2 = new ArrayList<Object[]>(0);
			for (int j = 0; j < pageLst.size(); j++) {
				Object[] pageObj = pageLst.get(j);
				if (needNodeFormBusinessId) {
					int position = Integer.parseInt(lazySearchLst.get("taskFormBusinessId")
							.toString());
					if (wrBusinessIdLst == null || wrBusinessIdLst.isEmpty()) {
						pageObj[position] = null;
					} else {
						for (Object[] wrBuObj : wrBusinessIdLst) {
							if (pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
								pageObj[position] = wrBuObj[1];
								break;
							}
						}
					}
				}
				if (needTaskAssign) {
					int position = Integer.parseInt(lazySearchLst.get("assignType").toString());
					if (assignTaskLst == null || assignTaskLst.isEmpty()) {
						pageObj[position] = null;
						if (lazySearchLst.containsKey("assignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerName")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("toAssignHandlerName")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerName")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("assignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("assignHandlerId")
									.toString());
							pageObj[position] = null;
						}
						if (lazySearchLst.containsKey("toAssignHandlerId")) {
							position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId")
									.toString());
							pageObj[position] = null;
						}
					} else {
						for (Object[] wrBuObj : assignTaskLst) {
							if (pageObj[position].toString().equalsIgnoreCase(wrBuObj[0].toString())) {
								pageObj[position] = wrBuObj[1];
								if (lazySearchLst.containsKey("assignHandlerName")) {
									position = Integer.parseInt(lazySearchLst
											.get("assignHandlerName").toString());
									pageObj[position] = null;
								}
								if (lazySearchLst.containsKey("toAssignHandlerName")) {
									position = Integer.parseInt(lazySearchLst.get(
											"toAssignHandlerName").toString());
									pageObj[position] = null;
								}
								if (lazySearchLst.containsKey("assignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("assignHandlerId")
											.toString());
									pageObj[position] = null;
								}
								if (lazySearchLst.containsKey("toAssignHandlerId")) {
									position = Integer.parseInt(lazySearchLst.get("toAssignHandlerId")
											.toString());
									pageObj[position] = null;
								}
								break;
							}
						}
					}
				}
				pageLst2.add(pageObj);
			}
			page.setResult(pageLst2);
		}
		return page;
	}

}
