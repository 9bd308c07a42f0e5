package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.bo.TwfInfoProcessLog;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.po.VariableBean;
import com.strongmvc.orm.hibernate.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jbpm.JbpmConfiguration;
import org.jbpm.JbpmContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.job.Job;
import org.springframework.context.ApplicationContext;

/**
 * getAllDueTimer and getJbpmContext are the only methods here that declare no WorkflowException.
 * The signatures expose jBPM types and the Spring ApplicationContext, so implementations and
 * callers depend on both libraries. addProcessLog, getDataByHql, getJbpmContext, saveObject and
 * urgencyUsers repeat signatures from IProcessDefinitionService, so a class implementing both
 * interfaces satisfies each pair with one method.
 */
public interface IProcessInstanceService {
	
	/**
	 * Several ids are passed as one String, not an array. The format of that string is set by the
	 * implementation, not by this signature.
	 */
	public void delProcessInstances(String instanceIds) throws WorkflowException;
	/**
	 * The status is given as a String, and the outcome comes back as a boolean.
	 */
	public boolean changeProcessInstanceStatus(String instanceId,
			String flag)
			throws WorkflowException;
	
	/**
	 * Works within a JbpmContext passed in by the caller, unlike methods that obtain one
	 * themselves.
	 */
	public void loopEndProcess(JbpmContext jbpmContext,String instanceId,String reason)throws WorkflowException;
	
	/**
	 * The monitor methods take the process instance id as a Long, while most other methods here
	 * take a String id, so callers convert.
	 */
	public Object[] getProcessInstanceMonitorData(Long instanceId)throws WorkflowException;
	
	/**
	 * Keyed by a Long process instance id.
	 */
	public List<Object[]> getMonitorChildrenInstanceIds(Long instanceId)throws WorkflowException;
	
	public List<Object[]> getMonitorParentInstanceIds(Long instanceId)throws WorkflowException;
	
	public List<TwfInfoProcessLog> getMonitorProcessLogs(Long instanceId)throws WorkflowException;
	
	public String getMonitorTokenData(Long instanceId)throws WorkflowException;
	
	public List<VariableBean> getMonitorVariableData(Long instanceId)throws WorkflowException;
	
	public List<TaskInstanceBean> getMonitorTaskData(Long instanceId)throws WorkflowException;
	
	public ProcessInstanceBean getMonitorProcessData(Long instanceId)throws WorkflowException;

	
	/**
	 * Single-id counterpart of loopEndProcess, also run within the JbpmContext passed in by the
	 * caller.
	 */
	public void loopDeleteProcessInstance(JbpmContext jbpmContext,String instanceId) throws WorkflowException;

	
	/**
	 * Declares no WorkflowException. It takes a job thread name together with a Spring
	 * ApplicationContext and returns an untyped List.
	 */
	public List getAllDueTimer(final ApplicationContext ctx, String threadName);
	
	/**
	 * Eight-argument overload. Its String[] in sixth position is taskActorSet, as in the
	 * ten-argument form. The argument counts differ, so null arguments never make
	 * the call ambiguous.
	 */
	public String startProcess(final Long formId,
			final String workflowname, final String businessId, final String userId,
			final String businessname, final String[] taskActorSet,
			final String transitionNames, final String submitOption)
			throws WorkflowException;
	
	public String startProcess(final Long formId,
			final String workflowname, final String businessId, final String userId,
			final String businessname, final String[] taskActorSet,
			final String transitionNames, final String submitOption,
			final String businessType, final Map<String, String> businessData)
			throws WorkflowException;
	
	/**
	 * @Description 只启动流程，但直接推进到第一个节点
	 * @method startProcessToFistNode
	 * @param formId
	 * @param workflowname
	 * @param businessId
	 * @param userId
	 * @param businessname
	 * @param taskActorSet
	 * @param transitionName
	 * @param submitOption
	 * @throws WorkflowException
	 */
	public String startProcessToFistNode( final Long formId,
			final String workflowname, final String businessId,
			final String userId, final String businessname, final String[] taskActorSet,
			final String transitionName, final String submitOption)
			throws WorkflowException;
	
	/**
	 * @Description 只启动流程，但直接推进到首节点
	 * @method startProcessToFistNode
	 * @param formId
	 * @param workflowname
	 * @param businessId
	 * @param userId
	 * @param businessname
	 * @param taskActorSet
	 * @param transitionName
	 * @param submitOption
	 * @param businessType
	 * @param businessData
	 * @return
	 * @throws WorkflowException
	 */
	public String startProcessToFistNode(final Long formId,
			final String workflowname, final String businessId,
			final String userId ,
			final String businessname, final String[] taskActorSet,
			final String transitionName, final String submitOption ,
			final String businessType,final Map<String, String> businessData )throws WorkflowException;

	/**
	 * maxLockTime is a primitive long, so it cannot be null.
	 */
	public void executeJob(Job job, long maxLockTime,JbpmConfiguration jbpmConfiguration)throws WorkflowException;
	
	public Date getLastestJobTime()throws WorkflowException;
	
	public void urgencyProcessByPerson(final String processId,
			final String noticeTitle, final List<String> noticeMethod,
			final String handlerMes)throws WorkflowException;
	
	/**
	 * Takes both the ProcessInstanceBean and the jBPM ProcessInstance, while the by-person variant
	 * takes only a String instance id.
	 */
	public void urgencyProcessByTimer(final String sendFlag,
			final ProcessInstanceBean processInstanceBean, final ProcessInstance pi,
			final List<String> noticeGroup,final List<String> noticeMethod, final DueTimerBean dueTimerBean)throws WorkflowException;
	
	/**
	 * The two overloads differ only in their third parameter, String or ProcessInstance. A bare
	 * null in that position is ambiguous and does not compile without a cast.
	 */
	public void setActiveProcessTimerSet(final String dueDate,
			final String repeatDate, final String processInstanceId)throws WorkflowException;
	
	public void setActiveProcessTimerSet(final String dueDate,
			final String repeatDate, final ProcessInstance processInstance)throws WorkflowException;
	
	/**
	 * Returns untyped Object[] rows keyed by a String id, while getMonitorProcessLogs returns
	 * TwfInfoProcessLog keyed by a Long.
	 */
	public List<Object[]> getProcessLogByProcessInstanceId(String processInstanceId)throws WorkflowException;

	public void exportProcessLogAsWordByPiId(final String processInstanceId,final String filePath,final String fileName)throws WorkflowException;
	
	public String getFirstTaskNodeWordPrivilByWorkflowName(final String workflowName)throws WorkflowException;
	
	public List<Object[]> getFormIdAndBusinessIdByProcessInstanceId(String processInstanceId)throws WorkflowException;
	
	/**
	 * 获取业务统计
	 * @param pdName
	 * @param startDate
	 * @param endDate
	 * @param page
	 * @return
	 */
	public Page getStatisticProcessInstance(String pdName,
			String startDate, String endDate,Page page) throws WorkflowException;
	
	public Page getStatisticTaskNode(String processDefinitionId,
			String startDate, String endDate,Page page) throws WorkflowException;
	
	/**
	 * Start and end times are passed as Strings, not Date objects, and the implementation decides how
	 * to read them.
	 */
	public Page getPersonalStatisticPerformance(String taskOperator,
			String taskstartDate, String taskendDate,Page page) throws WorkflowException;
	
	/**
	 * 按流程类别统计 
	 */
	public Page getStatisticProcessByTypeForPage(Page page)throws WorkflowException;
	
	/**
	 * 按流程类别统计 
	 */
	public List<Object[]> getStatisticProcessByTypeForList()throws WorkflowException;
	
	/**
	 * 流程分析页面-按流程分析
	 */
	public Page getProcessAnalyzeByProcessForPage(Page page,String processTypeId)throws WorkflowException;
	
	/**
	 * List counterpart of getProcessAnalyzeByProcessForPage, using the same processTypeId filter.
	 */
	public List<Object[]> getProcessAnalyzeByProcessForList(String processTypeId)throws WorkflowException;
	
	

	
	/**
	 * 添加流程日志信息.
	 * 
	 * @param taskInstanceId the task instance id
	 * @param piId the process instance id
	 * @param piName
	 * @param taskName the node name
	 * @param actorId the operator
	 * @param actorName
	 * @param actorIp
	 * @param action the action
	 * @param suppiId
	 * @param isEnd
     * @throws WorkflowException 异常
     */
	void addProcessLog(Long taskInstanceId, Long piId,String piName,String taskName,String actorId,
			String actorName, String actorIp, String action, Long suppiId, String isEnd)
			throws WorkflowException;
	
	/**
	 * 获取数据通过hql.
	 *
	 * @param hql the hql
	 * @param values the params
	 * @return List
	 * @throws WorkflowException 异常
	 */
	List getDataByHql(String hql, Object[] values) throws WorkflowException;
	
	/**
	 * 获取JbpmContext
	 * @return
	 */
	JbpmContext getJbpmContext();

	/**
	 * 保存数据
	 *
	 * @param entry the object
	 * @throws WorkflowException 异常
	 */
	void saveObject(Object entry) throws WorkflowException;
	
	/**
	 * 发送即时消息.
	 *
	 * @param sendFlag
	 * @param processInstanceBean the pi
	 * @param noticeGroup
	 * @param noticeMethod
	 * @param isProcessUrgency
	 * @param dueTimerBean the timer info
	 * @throws WorkflowException 异常
	 */
	void urgencyUsers(final String sendFlag, final ProcessInstanceBean processInstanceBean,
			final List<String> noticeGroup,final List<String> noticeMethod, final String isProcessUrgency, final DueTimerBean dueTimerBean) throws WorkflowException;
	
	/**
	 * 获取文件Id.
	 *
	 * @param processInstanceId the process instance id
	 * @return 文件Id
	 * @throws WorkflowException 异常
	 */
	String getProcessFileIdByProcessInstanceId(String processInstanceId) throws WorkflowException;
	
	/**
	 * 获取流程实例对象(ProcessInstance, ProcessDefinition)通过流程实例Id.
	 *
	 * @param processInstanceId the process instance id
	 * @return 流程实例对象(ProcessInstance, ProcessDefinition)
	 * @throws WorkflowException 异常
	 */
	Object[] getProcessInstanceByPiId(String processInstanceId) throws WorkflowException;
	
	/**
	 * 通过任务实例Id取当前流程实例.
	 *
	 * @param taskInstanceId the taskInstanceId
	 * @return 流程实例Id
	 * @throws WorkflowException 异常
	 */
	String getProcessInstanceIdByTiId(String taskInstanceId)throws WorkflowException;
	
	/**
     * 通过任务实例Id取当前流程实例.
     *
     * @param taskInstanceId the taskInstanceId
     * @return the process instance by ti id
     * 流程实例对象(ProcessInstance, ProcessDefinition)
     * @throws WorkflowException 异常
     * 异常
     */
	Object[] getProcessInstanceByTiId(String taskInstanceId)throws WorkflowException;
	
	/**
	 * 取得流程实例的意见列表
	 * @param processInstanceId 流程实例的ID
	 * @return 意见的列表，List<TWfInfoApproveinfo>的列表。
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<TwfInfoApproveinfo> getApproveInfosByPIId(String processInstanceId)
			throws WorkflowException;
	
	/**
	 * @Deprecated be replace by getProcessHandlesAndNodeSettingByPiId
	 * 通过taskId取意见表配置信息、及业务
	 *[0]节点ID
	 *[1]流程实例名称
	 *[2]节点名称
	 *[3]opinion1
	 *[4]文本域的配置、流程的第一个节点、自定义文本域的样式、文本域的样式
	 * @param taskInstanceId
	 * @return nodesetting info and busi flag , Object[5]
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getProcessHandlesAndBusiFlagByTaskId(String taskInstanceId)throws WorkflowException;
	
	/**
	 * 通过processInstanceId取意见表配置信息、及业务
	 * 
	 * 
	 * [0] 节点ID processNodeSettingsTi.getNodeId
	 * [1] 流程实例名称processNodeSettingsTi.getNodeId
	 * [2] 节点显示名称processNodeSettingsTi.getNodeId
	 * [3] 
	 * 		 	processNodeSettingsTi.getHaveOpinion2
	 * 			processNodeSettingsTi.getHaveOpinion3
	 * 			processNodeSettingsTi.getHaveOpinion4
	 * 			processNodeSettingsTi.getHaveOpinion5
	 * 			processNodeSettingsTi.getHaveOpinion6
	 * 			processNodeSettingsTi.getHaveOpinion7
	 * 			processNodeSettingsTi.getHaveOpinion8
	 * 			processNodeSettingsTi.getHaveOpinion9
	 * 			processNodeSettingsTi.getHaveOpinion10	
	 * [4] 自定义文本域
	 * [5] 节点类型 desprolenodesetting.getEnddate
	 * [6] 是否支持多人并行 desprolenodesetting.getEnddate
	 * 
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public List<Object[]> getProcessHandlesAndNodeSettingByPiId(String processInstanceId)throws WorkflowException;
	
	/**
	 * 通过processInstanceIds取意见表配置信息
	 * 
	 * @param processInstanceIds
	 * 
	 * @return
	 * @throws WorkflowException
	 */
	public List<Object[]> getProcessHandlesAndNodeSettingByPiIds(List<Long> processInstanceIds)throws WorkflowException;
	
	/**
	 * 
	 * @param page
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
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page,List<String> toSelectItems,
			Map<String, Object> paramsMap,
			Map<String, String> orderMap,String customSelectItems,
			String customFromItems,String customQuery,Map<String, Object> customValues)throws WorkflowException;
	
	/**
	 * 
	 * @param page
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
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page,List<String> toSelectItems,
			Map<String, Object> paramsMap,
			Map<String, String> orderMap,String customSelectItems,
			String customFromItems,String customQuery,List<Object> customValues, String customOrderBy)throws WorkflowException;
	
	/**
	 * 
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
	public List<Object[]> getProcessInstanceByConditionForList(List<String> toSelectItems,
			Map<String, Object> paramsMap,
			Map<String, String> orderMap,String customSelectItems,
			String customFromItems,String customQuery,Map<String, Object> customValues)throws WorkflowException;

	/**
	 * Takes customValues as a List<Object> plus customOrderBy, where the seven-argument form takes a Map.
	 * The paged overloads follow the same split. The argument counts differ, so null arguments
	 * never make the call ambiguous.
	 */
	public List<Object[]> getProcessInstanceByConditionForList(List<String> toSelectItems,
			Map<String, Object> paramsMap,
			Map<String, String> orderMap,String customSelectItems,
			String customFromItems,String customQuery,List<Object> customValues, String customOrderBy)throws WorkflowException;
	/**
	 * @deprecated
	 * @param page
	 * @param toSelectItems
	 * @param paramsMap
	 * @param orderMap
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	public Page<Object[]> getProcessInstanceByConditionForPage(Page<Object[]> page,List<String> toSelectItems,
			Map<String, Object> paramsMap,
			Map<String, String> orderMap)throws WorkflowException;
	
	/**
	 * 
	 * @deprecated
	 * @param formId the form id
	 * @param workflowname the process name
	 * @param userId the user id
	 * @param businessId the business id
	 * @param businessname
	 * @param taskActorSet
	 * @param transitionName
	 * @param selectTrans
	 * @param submitOption the opinion
	 * @return the string
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	String addbusiness(final Long formId, final String workflowname, final String userId ,final String businessId,
			final String businessname, final String[] taskActorSet, final String transitionName,final String selectTrans,final String submitOption)throws WorkflowException;

	/**
	 * Keyed by a Long process instance id, like getMonitorChildrenInstanceIds.
	 */
	@Deprecated
	public Object[] getPDMonitorData(Long instanceId)throws WorkflowException;
	
	/**
	 * 根据流程实例Id取得信息意见数据
	 * 返回信息意见对象集合（List<TwfInfoApproveinfo>）
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException 
	 */
	List<TwfInfoApproveinfo> getProcessApproveinfoByPiIdForList(String processInstanceId) throws WorkflowException;
	
	/**
	 * 根据流程实例Id取得信息意见数据，分页返回
	 * @param page
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException 
	 */
	Page<TwfInfoApproveinfo> getProcessApproveinfoByPiIdForPage(Page page, String processInstanceId) throws WorkflowException;
	
	/**
	 * Narrows the opinions of a process instance to the node ids in nodeIds.
	 */
	List<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForList(
			String processInstanceId, List<String> nodeIds)throws WorkflowException;
	
	/**
	 * Paged counterpart of the node-filtered opinion list.
	 */
	Page<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForPage(Page page, String processInstanceId,
			List<String> nodeIds)throws WorkflowException;

	/**
	 * Returns an untyped Object[], so callers cast each element.
	 */
	Object[] getProcessStatusByPiId(String processInstanceId)throws WorkflowException;

	/**
	 * 通过流程实例Id获取流向跟踪信息
	 * @param processInstanceId
	 * @return 流向跟踪信息列表
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseFlowtrack> getFlowTrackByProcessInstanceId(String processInstanceId) throws WorkflowException;
	
	/**
	 * 重新指定流程时间
	 *
	 * @param processInstanceId
	 * @param reSetInfo the timer data
	 * @throws WorkflowException 异常
	 */
	boolean reSetProcessTimer( String processInstanceId, Object[] reSetInfo)throws WorkflowException;

	/**
	 * 获取流程实例的子流程实例对象，以及其对应的节点信息.
	 *
	 * @param processInstanceId the process instance id
	 * @return List,每一个元素为数组Object[],
	 * Object[0],为节点对象NODE
	 * Object[1],为子流程实例对象ProcessInstance
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getSubProcessInstanceInfos(final String processInstanceId)
			throws WorkflowException;

	/**
	 * 集成专用：通过子流程的processInstanceId，查询流程的所有上级流程列表
	 * @param processInstanceId the process instance id
	 * @return List,每一个元素为数组Object[], Object[0],为父流程实例对象ProcessInstance
	 * @throws WorkflowException 异常
	 */
	public List<Object[]> getSupProcessInstanceInfos(String processInstanceId) throws WorkflowException;

}
