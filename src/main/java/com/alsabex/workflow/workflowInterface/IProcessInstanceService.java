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
	public void delProcessInstances(String idstr) throws WorkflowException;
	/**
	 * The status is given as a String, and the outcome comes back as a boolean.
	 */
	public boolean changeProcessInstanceStatus(String processInstanceId,
			String processInstanceStatus)
			throws WorkflowException;
	
	/**
	 * Works within a JbpmContext passed in by the caller, unlike methods that obtain one
	 * themselves.
	 */
	public void loopEndProcess(JbpmContext jbpmContext,String idstr,String processInstanceStatus)throws WorkflowException;
	
	/**
	 * The monitor methods take the process instance id as a Long, while most other methods here
	 * take a String id, so callers convert.
	 */
	public Object[] getProcessInstanceMonitorData(Long processInstanceId)throws WorkflowException;
	
	/**
	 * Keyed by a Long top token, not by a process instance id.
	 */
	public List<Object[]> getMonitorChildrenInstanceIds(Long topToken)throws WorkflowException;
	
	public List<Object[]> getMonitorParentInstanceIds(Long topToken)throws WorkflowException;
	
	public List<TwfInfoProcessLog> getMonitorProcessLogs(Long processInstanceId)throws WorkflowException;
	
	public String getMonitorTokenData(Long processInstanceId)throws WorkflowException;
	
	public List<VariableBean> getMonitorVariableData(Long processInstanceId)throws WorkflowException;
	
	public List<TaskInstanceBean> getMonitorTaskData(Long processInstanceId)throws WorkflowException;
	
	public ProcessInstanceBean getMonitorProcessData(Long processInstanceId)throws WorkflowException;

	
	/**
	 * Single-id counterpart of loopEndProcess, also run within the JbpmContext passed in by the
	 * caller.
	 */
	public void loopDeleteProcessInstance(JbpmContext jbpmContext,String id) throws WorkflowException;

	
	/**
	 * Declares no WorkflowException. It takes a raw SQL string together with a Spring
	 * ApplicationContext and returns an untyped List.
	 */
	public List getAllDueTimer(final ApplicationContext ctx, String sql);
	
	/**
	 * Eight-argument overload. Its String[] in sixth position is queryConditon, where the
	 * ten-argument form takes userIds. The argument counts differ, so null arguments never make
	 * the call ambiguous.
	 */
	public String startProcess(final Long processFileId,
			final String processName, final String userId, final String formId,
			final String businessId, final String[] queryConditon,
			final String startconditionId, final String remark)
			throws WorkflowException;
	
	public String startProcess(final Long processFileId,
			final String processName, final String userId, final String formId,
			final String businessId, final String[] userIds,
			final String actorId, final String processInstanceName,
			final String opinion, final Map<String, String> variableMap)
			throws WorkflowException;
	
	/**
	 * @Description 只启动流程，但直接推进到第一个节点
	 * @method startProcessToFistNode
	 * @param processfileId
	 * @param processFileName
	 * @param userId
	 * @param formId
	 * @param businessId
	 * @param userIds
	 * @param condition
	 * @param processInstanceName
	 * @throws WorkflowException
	 */
	public String startProcessToFistNode( final Long processfileId,
			final String processFileName, final String userId,
			final String formId, final String businessId, final String[] userIds,
			final String condition, final String processInstanceName)
			throws WorkflowException;
	
	/**
	 * @Description 只启动流程，但直接推进到首节点
	 * @method startProcessToFistNode
	 * @param processfileId
	 * @param processFileName
	 * @param userId
	 * @param formId
	 * @param businessId
	 * @param userIds
	 * @param condition
	 * @param processInstanceName
	 * @param opinion
	 * @param variableMap
	 * @return
	 * @throws WorkflowException
	 */
	public String startProcessToFistNode(final Long processfileId,
			final String processFileName, final String userId,
			final String formId ,
			final String businessId, final String[] userIds,
			final String condition, final String processInstanceName ,
			final String opinion,final Map<String, String> variableMap )throws WorkflowException;

	/**
	 * owningToken is a primitive long, so it cannot be null.
	 */
	public void executeJob(Job job, long owningToken,JbpmConfiguration jbpmConfigruation)throws WorkflowException;
	
	public Date getLastestJobTime()throws WorkflowException;
	
	public void urgencyProcessByPerson(final String message,
			final String instanceId, final List<String> userIds,
			final String urgencyType)throws WorkflowException;
	
	/**
	 * Takes both the ProcessInstanceBean and the jBPM ProcessInstance, while the by-person variant
	 * takes only a String instance id.
	 */
	public void urgencyProcessByTimer(final String message,
			final ProcessInstanceBean pi, final ProcessInstance processInstance,
			final List<String> userIds,final List<String> userNameList, final DueTimerBean timerInfo)throws WorkflowException;
	
	/**
	 * The two overloads differ only in their third parameter, String or ProcessInstance. A bare
	 * null in that position is ambiguous and does not compile without a cast.
	 */
	public void setActiveProcessTimerSet(final String processinstanceid,
			final String timename, final String timerstatus)throws WorkflowException;
	
	public void setActiveProcessTimerSet(final String processinstanceid,
			final String timename, final ProcessInstance processInstance)throws WorkflowException;
	
	/**
	 * Returns untyped Object[] rows keyed by a String id, while getMonitorProcessLogs returns
	 * TwfInfoProcessLog keyed by a Long.
	 */
	public List<Object[]> getProcessLogByProcessInstanceId(String processInstanceId)throws WorkflowException;

	public void exportProcessLogAsWordByPiId(final String processInstanceId,final String nodeName,final String processTitle)throws WorkflowException;
	
	public String getFirstTaskNodeWordPrivilByWorkflowName(final String name)throws WorkflowException;
	
	public List<Object[]> getFormIdAndBusinessIdByProcessInstanceId(String processInstanceId)throws WorkflowException;
	
	/**
	 * 获取业务统计
	 * @param processName
	 * @param userId
	 * @param status
	 * @param page
	 * @return
	 */
	public Page getStatisticProcessInstance(String processName,
			String userId, String status,Page page) throws WorkflowException;
	
	public Page getStatisticTaskNode(String processInstanceId,
			String processName, String userId,Page page) throws WorkflowException;
	
	/**
	 * Date and times are passed as Strings, not Date objects, and the implementation decides how
	 * to read them.
	 */
	public Page getPersonalStatisticPerformance(String date,
			String startTime, String endTime,Page page) throws WorkflowException;
	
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
	public Page getProcessAnalyzeByProcessForPage(Page page,String orgCode)throws WorkflowException;
	
	/**
	 * List counterpart of getProcessAnalyzeByProcessForPage, using the same orgCode filter.
	 */
	public List<Object[]> getProcessAnalyzeByProcessForList(String orgCode)throws WorkflowException;
	
	

	
	/**
	 * 添加流程日志信息.
	 * 
	 * @param processInstanceId the process instance id
	 * @param taskInstanceId the task instance id
	 * @param operator the operator
	 * @param action the action
	 * @param opinion the opinion
	 * @param nodeName the node name
	 * @param remark the remark
	 * @param processStatus the process status
	 * @param sequence the sequence
	 * @param endTime the end time
     * @throws WorkflowException 异常
     */
	void addProcessLog(Long processInstanceId, Long taskInstanceId,String operator,String action,String opinion,
			String nodeName, String remark, String processStatus, Long sequence, String endTime)
			throws WorkflowException;
	
	/**
	 * 获取数据通过hql.
	 *
	 * @param hql the hql
	 * @param params the params
	 * @return List
	 * @throws WorkflowException 异常
	 */
	List getDataByHql(String hql, Object[] params) throws WorkflowException;
	
	/**
	 * 获取JbpmContext
	 * @return
	 */
	JbpmContext getJbpmContext();

	/**
	 * 保存数据
	 *
	 * @param object the object
	 * @throws WorkflowException 异常
	 */
	void saveObject(Object object) throws WorkflowException;
	
	/**
	 * 发送即时消息.
	 *
	 * @param message the message
	 * @param pi the pi
	 * @param userIds the user ids
	 * @param userNameList the user names
	 * @param urgencyType the urgency type
	 * @param timerInfo the timer info
	 * @throws WorkflowException 异常
	 */
	void urgencyUsers(final String message, final ProcessInstanceBean pi,
			final List<String> userIds,final List<String> userNameList, final String urgencyType, final DueTimerBean timerInfo) throws WorkflowException;
	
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
	 * @param processinstance_id 流程实例的ID
	 * @return 意见的列表，List<TWfInfoApproveinfo>的列表。
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<TwfInfoApproveinfo> getApproveInfosByPIId(String processinstance_id)
			throws WorkflowException;
	
	/**
	 * @Deprecated be replace by getProcessHandlesAndNodeSettingByPiId
	 * 通过taskId取意见表配置信息、及业务
	 *[0]节点ID
	 *[1]流程实例名称
	 *[2]节点名称
	 *[3]opinion1
	 *[4]文本域的配置、流程的第一个节点、自定义文本域的样式、文本域的样式
	 * @param taskId
	 * @return nodesetting info and busi flag , Object[5]
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getProcessHandlesAndBusiFlagByTaskId(String taskId)throws WorkflowException;
	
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
	 * @param processNames
	 * @param conditions
	 * @param orders
	 * @param startTime
	 * @param endTime
	 * @param processName
	 * @param processStatus
	 * @return
	 * @throws WorkflowException
	 */
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page,List<String> processNames,
			Map<String, Object> conditions,
			Map<String, String> orders,String startTime,
			String endTime,String processName,Map<String, Object> processStatus)throws WorkflowException;
	
	/**
	 * 
	 * @param page
	 * @param processNames
	 * @param conditions
	 * @param orders
	 * @param startTime
	 * @param endTime
	 * @param processName
	 * @param processStatus
	 * @param extra
	 * @return
	 * @throws WorkflowException
	 */
	public Page<Object[]> getProcessInstanceByConditionForPage(Page page,List<String> processNames,
			Map<String, Object> conditions,
			Map<String, String> orders,String startTime,
			String endTime,String processName,List<Object> processStatus, String extra)throws WorkflowException;
	
	/**
	 * 
	 * @param processNames
	 * @param conditions
	 * @param orders
	 * @param startTime
	 * @param endTime
	 * @param processName
	 * @param processStatus
	 * @return
	 * @throws WorkflowException
	 */
	public List<Object[]> getProcessInstanceByConditionForList(List<String> processNames,
			Map<String, Object> conditions,
			Map<String, String> orders,String startTime,
			String endTime,String processName,Map<String, Object> processStatus)throws WorkflowException;

	/**
	 * Takes processStatus as a List<Object> plus extra, where the seven-argument form takes a Map.
	 * The paged overloads follow the same split. The argument counts differ, so null arguments
	 * never make the call ambiguous.
	 */
	public List<Object[]> getProcessInstanceByConditionForList(List<String> processNames,
			Map<String, Object> conditions,
			Map<String, String> orders,String startTime,
			String endTime,String processName,List<Object> processStatus, String extra)throws WorkflowException;
	/**
	 * @deprecated
	 * @param page
	 * @param processNames
	 * @param conditions
	 * @param orders
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	public Page<Object[]> getProcessInstanceByConditionForPage(Page<Object[]> page,List<String> processNames,
			Map<String, Object> conditions,
			Map<String, String> orders)throws WorkflowException;
	
	/**
	 * 
	 * @deprecated
	 * @param processFileId the process file id
	 * @param processName the process name
	 * @param userId the user id
	 * @param formId the form id
	 * @param businessId the business id
	 * @param userIds the user ids
	 * @param actorId the actor id
	 * @param processInstanceName the process instance name
	 * @param opinion the opinion
	 * @return the string
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	String addbusiness(final Long processFileId, final String processName, final String userId ,final String formId,
			final String businessId, final String[] userIds, final String actorId,final String processInstanceName,final String opinion)throws WorkflowException;

	/**
	 * Keyed by a Long top token, like getMonitorChildrenInstanceIds.
	 */
	@Deprecated
	public Object[] getPDMonitorData(Long topToken)throws WorkflowException;
	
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
	 * Narrows the opinions of a process instance to the node ids in nodeList.
	 */
	List<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForList(
			String processInstanceId, List<String> nodeList)throws WorkflowException;
	
	/**
	 * Paged counterpart of the node-filtered opinion list.
	 */
	Page<TwfInfoApproveinfo> getProcessApproveinfoByPiIdAndNodesForPage(Page page, String processInstanceId,
			List<String> nodeList)throws WorkflowException;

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
	 * @param idstr the idstr
	 * @param timerData the timer data
	 * @throws WorkflowException 异常
	 */
	boolean reSetProcessTimer( String idstr, Object[] timerData)throws WorkflowException;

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
