package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.TwfBaseFlowtrack;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.alsabex.workflow.po.TaskInstanceBean;
import com.alsabex.workflow.vo.BusinessData;
import com.strongmvc.orm.hibernate.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.JbpmContext;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * Task-side operations of the workflow engine. Most ids travel as strings, but
 * getTaskDelegationUser, getNextTransitionsByTaskId and addProcessLog take Long ids, so callers
 * must convert to match each method. Every operation declares WorkflowException except
 * getJbpmContext. Several methods hand out raw jBPM types (JbpmContext, ProcessInstance,
 * TaskInstance), so callers depend on jBPM directly, not just on this interface.
 */
public interface ITaskService {

	/**
	 * 根据taskid获得下次任务节点办理人委托信息(被操作人信息委托信息)
	 * @param taskInstanceId
	 * @param userId:下一个环节得办理人Id(需要委托的人)
	 * @param sourceUserId
	 * @param processName
	 * @param jbpmContext
	 */
	public String getTaskDelegationUser(Long taskInstanceId, String userId,
			String sourceUserId, String processName, JbpmContext jbpmContext)
			throws WorkflowException;

	/**
	* 根据任时ID，用户ID和类型获取委托ID和被委托人
	* @param taskInstanceId
	* @param userId
	* @param type
	* @return
	* @throws WorkflowException
	*/
	 public String[] getDelegationIdAndOriUser(Long taskInstanceId, String userId,
			String type) throws WorkflowException;
   /**
    * 获取某个用户可以看到的所有已结束的流程信息（包括历史流程信息）
    * @param page:分页信息，排序信息
    * @param userId：用户Id
    * @param processType
    * @param businessName
    * @param startDate:开始创建日期
    * @param endDate:结束创建日期
    * @return 所有已结束的流程信息（包括历史流程信息）
    * @throws WorkflowException
    */
	public Page getStartProcessInfoByUserId(Page page, String userId,
			String processType, String businessName, Date startDate, Date endDate)
			throws WorkflowException;

	/**
	* 根据用户ID获取所有办结任务
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getDoneTaskInfoByUserId(Page page, String userId,
			String processType, String businessName, String userName, Date startDate,
			Date endDate) throws WorkflowException;
	/**
	* 根据用户ID获取所有待办任务(左边待办任务将无法开启，为移动接口提供此方法)
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId,
			String searchType, String processType, String businessName, String userName,
			Date startDate, Date endDate,String isBackspace)
			throws WorkflowException;
	/**
	* 根据用户ID获取所有待办任务
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getTodoTaskInfoByUserId(Page page, String userId,
			String searchType, String processType, String businessName, String userName,
			Date startDate, Date endDate,String isBackspace)
			throws WorkflowException;
	/**
	 * 流程转发
	 * @param taskId
	 * @param transitionNames
	 * @param returnNode
	 * @param taskActorSet
	 * @throws WorkflowException
	 */
	public void forwardProcess(String taskId, String transitionNames,
							   String returnNode, String[] taskActorSet)
	throws WorkflowException;
	
	
	/**
	 * 根据任务ID获取所在节点的配置信息
	 * @param taskId
	 * @return
	 */
	public String getProcessNodeSettingInfo(String taskId)
	throws WorkflowException;

	/**
	* 根据任务实例id号，判断任务是否可以办理，共识任务只需判断其是否被锁定，或者分发。
	* 分发开启但为激活，返回“notActive”
	* 其它情况，返回待办人列表。
	* @param taskId
	* @return
	*/
	public String judgeTaskCanBeDone(String taskId)
	throws WorkflowException;
	
	/**
	 * 根据user获取过滤后的可转发、分发列表
	 * @param page
	 * @param userId
	 * @return page
	 */
	public Page<Object[]> getDelegationList(Page page, String userId)throws WorkflowException;
	/**
	 * 分发任务
	 * @param userId
	 * @param type
	 * @param delegationId
	 * @throws WorkflowException
	 */
	public void assignTasks(String userId,
							String type,
							String delegationId) throws WorkflowException;
	/**
	 * 撤销分发
	 * @param userId
	 * @param doingtype
	 * @param endtype
	 * @param delegationId
	 * @throws WorkflowException
	 */
	public void cancelAssignTasks(String userId, String doingtype,
			String endtype, String delegationId) throws WorkflowException;
	/**
	 * 接受分发的任务
	 * @param userId
	 * @param taskId
	 * @param flag
	 * @throws WorkflowException
	 */
	public void receiveTask(String userId, String taskId, String flag) throws WorkflowException;  
	/**
	 * 办理本任务
	 * @param taskId
	 * @param transitionNames
	 * @param newForm
	 * @param formId
	 * @param businessId
	 * @param handleIssue
	 * @param userId 
	 * @throws WorkflowException
	 */
	public void handleProcess(String taskId,String transitionNames,
							  String newForm, long formId, String businessId,String handleIssue,
							  String userId) throws WorkflowException;
	/**
	 * 抄送转阅知
	 * @param taskId
	 * @throws WorkflowException
	 */
	public void resumeConSignTask(String taskId) throws WorkflowException;
	/**
	* 加签
	* @param taskId
	* @param reAssignActor
	* @param needreturn
	* @param userId
	*/
	public void handleReAssignTask(String taskId,
								   String reAssignActor, String needreturn,
								   String userId) throws WorkflowException ;
	/**
	 * 减签
	 * @param taskId
	 * @param newForm
	 * @param formId
	 * @param businessId
	 * @param userId
	 * @throws WorkflowException
	 */
	public void returnReAssignTask( String taskId,
                                    String newForm,long formId, String businessId,  String userId) throws WorkflowException;
	/**
	 * 根据结点ID获得当前流程在此结点的历次办理记录
	 * 
	 * @param processInstanceId
	 * @param nodeId
	 * @return
	 */
	public List getHandleRecordByNode(String processInstanceId, String nodeId)throws WorkflowException;

	/**
	 * 根据结点ID获得当前流程在此结点的当前办理信息
	 * @param processInstanceId
	 * @param nodeId
	 */
	public List getCurrentHandleByNode(String processInstanceId, String nodeId)throws WorkflowException;
	
	/**
	 * 检查task是否可以被退回 
	 * @param taskId
	 */
	public String checkTaskCanReturn(String taskId) throws WorkflowException;

	/**
	 * 根据环节ID、任务ID选择办理人配置
	 * @param nodeId
	 * @param taskId
	 * @return
	 */
	public List getToSelectActorsForTasknode(String nodeId, String taskId)throws WorkflowException;
	
	/**
	 * 根据流程名称，得到开始后下一环节的环节名称 
	 * 
	 * @param workflowname
	 * @return
	 */
	public List getStartNodeTransitions(String workflowname)throws WorkflowException;
	
	 /**
	 * 根据流程名称获取流程第一个节点信息和动作信息
	 * @param workflowname
	 * @return
	 */
	public List getFirstTaskNodeTransitions(String workflowname)throws WorkflowException;
	
	 /**
	 * 获取共识节点的主要字段（环节名，环节description）和动作信息
	 * @param workflowname
	 * @return
	 */
	public List getFirstTaskNodeConcurrentTrans(String workflowname)throws WorkflowException;

	/**
	 * 抢占任务，防止并发现象
	 * @param taskInstanceId
	 * @throws WorkflowException
	 */
	public String fetchTask(String taskInstanceId) throws WorkflowException;
	
	/**
	 * 取消的任务
	 * @param page
	 * @param userId
	 * @return
	 */
	public Page getCancelTasks(Page page, String userId)throws WorkflowException;
	
	/**
	 * 流程实例被前台可以催办
	 * @param taskInstanceId
	 * @param noticeTitle
	 * @param noticeMethod
	 * @param handlerMes
	 */
	public void urgencyTaskInstanceByPerson(String taskInstanceId, String noticeTitle,
			List<String> noticeMethod, String handlerMes) throws WorkflowException;
	/**
	 * 流程实例被定时器催办
	 * @param sendFlag
	 * @param processInstanceBean
	 * @param ti
	 * @param noticeGroup
	 * @param noticeMethod
	 * @param dueTimerBean
	 */
	@SuppressWarnings("unchecked")
	public void urgencyTaskInstanceByTimer(String sendFlag, 
			                        ProcessInstanceBean processInstanceBean,
			                        TaskInstance ti, 
			                        List<String> noticeGroup, 
			                        List<String> noticeMethod, 
			                        DueTimerBean dueTimerBean
			                        ) throws WorkflowException;

	/**
	 * 设置活动任务节点的定时器
	 * @param taskContent
	 * @param timerContent
	 * @param processInstanceId
	 * @param activityId
	 */
	 @SuppressWarnings("unchecked")
	public void setActiveTaskTimerSet(String taskContent,
							   		  String timerContent,
							   		  String processInstanceId,
							   		  String activityId
							   		  ) throws WorkflowException;
	 /**
	  * Overload of the four-string setActiveTaskTimerSet above that takes a live ProcessInstance.
	  * The parameter order is the same as in the other overload.
	  */
	 public void setActiveTaskTimerSet(String taskContent,
                                       String timerContent, ProcessInstance pi, String activityId)  throws WorkflowException;
	/**
	 * 根据任务ID，获取节点的查看权限
	 * 
	 * @param taskId
	 * @return
	 */
	public String getWordPrivilByTaskId(String taskId) throws WorkflowException;
	
	/**
	 * 根据任务获得formId及businessId
	 */
	public List<Object[]> getFormIdAndBusinessIdByTaskInstanceId(String taskInstanceId) throws WorkflowException;
	
	/**
	 * 由流程定义名称获得第二个结点的当前用户editable字权限
	 * @param workflowName
	 * @return
	 */
	public String getSecondNodeWordPrivilByWorkflowName(String workflowName)throws WorkflowException;

	/**
	 * 根据taskid获得下次任务流转的动作信息
	 * 
	 * @param taskId
	 * @return List[Object]：0，数量；1，动作id；2，动作显示名；3，流向节点名；4，流向类型；5，节点显示名
	 */
	public List getNextTransitionsByTaskId(Long taskId) throws WorkflowException;
	/**
	 * 添加流程日志
	 * @param taskInstanceId 任务实例id
     * @param piId 	流程实例id
     * @param piName 			流程名
     * @param taskName     	节点名
     * @param actorId       当前用户id
     * @param actorName         	当前用户名
     * @param actorIp
     * @param action          当前用户在本次流程中所使用的action名字
     * @param suppiId
     * @param isEnd
	 */
	public void addProcessLog(Long taskInstanceId, Long piId, 
			String piName, String taskName, String actorId, String actorName, String actorIp, String action, Long suppiId, String isEnd)
			throws WorkflowException;
	 
	/**
	 * 根据HQL语句获得数据列表
	 */
	
	@SuppressWarnings("unchecked")
	public List getDataByHql(String hql, Object[] values) throws WorkflowException;
	/**
	 * 获得JbpmContext
	 * @return
	 */
	public JbpmContext getJbpmContext();
	/**
	 * 保存单个对象
	 * @param entry
	 */
	public void saveObject(Object entry) throws WorkflowException;
	
	/**
	 * 催办
	 * @param sendFlag
	 * @param processInstanceBean
	 * @param noticeGroup
	 * @param noticeMethod
	 * @param isProcessUrgency
	 * @param dueTimerBean
	 */
	public void urgencyUsers(String sendFlag,ProcessInstanceBean processInstanceBean,List<String> noticeGroup,List<String> noticeMethod,String isProcessUrgency,DueTimerBean dueTimerBean) throws WorkflowException;
	/**
	 * 根据taskId获取任务历程
	 * @param taskInstanceId
	 * @return 任务id历程信息
	 */
	public List<Object[]> getProcessHandleByTaskInstanceId(String taskInstanceId) throws WorkflowException;
	 
	/**
	 * 查询已分发出去的任务
	 * @param userId
	 * @param taskType
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Page getAssignTaskInfoByUserId(Page page, String userId,
			String taskType, String assignType, String initiativeType, String processType,String businessName, String userName, Date startDate,
			Date endDate) throws WorkflowException;
	/**
	 * 根据任务id获取任务实例，需要在前台获取变量等内容，需要add到session中
	 * @param taskInstanceId
	 * @return
	 */
	public Object[] getTaskInstanceByTiId(String taskInstanceId) throws WorkflowException;
	
	/**
	 * Paged task query driven by a conditions map. It differs from the next overload only in its last
	 * argument(s): a Map here versus a List plus customOrderBy there. The different argument counts keep
	 * null arguments from being ambiguous between the two.
	 */
	public Page getTaskInfosByConditionForPage(final Page page,final List<String> toSelectItems,final Map<String,Object>paramsMap,Map<String, String> orderMap, String customSelectItems  ,String customFromItems,String customQuery, Map<String,Object> customValues) 
			throws WorkflowException;

	/**
	 * Paged variant that takes a positional customValues list and a customOrderBy in place of the customValues map.
	 * Unlike the overload above, every argument up to customQuery is final here, which has no effect
	 * on callers.
	 */
	public Page getTaskInfosByConditionForPage(final Page page,final List<String> toSelectItems,final Map<String,Object>paramsMap, final Map<String, String> orderMap, final String customSelectItems , final String customFromItems, final String customQuery, List<Object> customValues,String customOrderBy)
			throws WorkflowException;

	/**
	 * Unpaged counterpart of the map-based page query. It takes the same filters minus the Page
	 * and returns rows as Object[]. Keep its argument list in step with the paged overload so both
	 * return the same task set.
	 */
	public List<Object[]> getTaskInfosByConditionForList(final List<String> toSelectItems,
			final Map<String,Object>paramsMap,Map<String, String> orderIndexMap, String customSelectItems  ,String customFromItems,String customQuery, Map<String,Object> customValues) 
			throws WorkflowException;

	/**
	 * Unpaged counterpart of the customValues/customOrderBy page query. It has the same argument order with
	 * the Page dropped.
	 */
	public List<Object[]> getTaskInfosByConditionForList(final List<String> toSelectItems,
			final Map<String,Object>paramsMap,Map<String, String> orderMap, String customSelectItems  ,String customFromItems,String customQuery, List<Object> customValues,String customOrderBy)
			throws WorkflowException;
//#################################已废弃的接口#################################

	/**
	 * 根据用户ID获取所有待办任务
	 * @param userId
	 * @return
	 * @throws WorkflowException
	 */
    @Deprecated
    public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId, String searchType, String processType, String businessName, String userName, Date startDate, Date endDate, List<String> whereCases, List<String> tableNames, List<String> tableColNames) throws WorkflowException ;

	/**
	 * 根据用户ID获取所有待办任务for List
	 * @param userId
	 * @return
	 * @throws WorkflowException
	 */
    @Deprecated
    public List<Object[]> getTodoTasksForList(String userId, String searchType, String processType, String businessName, String userName, Date startDate, Date endDate, List<String> whereCases, List<String> tableNames, List<String> tableColNames) throws WorkflowException ;

    @Deprecated
    public Page getTodoTasks(Page page, String userId, String searchType, String processType, String businessName, String userName, Date startDate, Date endDate) throws WorkflowException ;
    /**
     * Deprecated, and returns a raw Set, so callers cast its elements themselves. The doc comment
     * below states that the second node always links directly from the first. Only process
     * definitions that keep that shape fit this method.
     */
    @SuppressWarnings("unchecked")
    /**
	 * 获得第二个结点办理人名字，由于第二个结点一定是第一个结点的直连节点故简化代码。
	 * @param workflowname
	 * @param transition
	 * @param selectedTran
	 * @return
	 */
	@Deprecated
	public Set getSecondNodeActor(String workflowname, String transition, String selectedTran) throws WorkflowException;
	
	/**
	 * 根据任务ID，获取可选的节点
	 * 
	 * @param taskId
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getToSetTaskNode(String taskId,
							  	String transition,
							  	String selectedTran)throws WorkflowException;
	/**
	 * 根据taskId获取首节点的处理人
	 * @param taskId
	 * @return
	 */
	public String getProcessStartorByTaskId(String taskId)throws WorkflowException;
	
	/**
	 * 根据TaskId获取当前办理的人员，共识为多人，其他为一人
	 * @param taskId
	 * @return
	 * @throws WorkflowException
	 */
	public Set<String> getCurrentHandlersByTaskId(String taskId) throws WorkflowException;
	
	/**
	 * 根据taskInstancId判断是否是起始节点转发出来的流程{转发流程实例面板中用到}
	 * 
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public boolean checkIsFirstTaskNode(String taskInstanceId)
			throws WorkflowException;
	/**
	 * 根据流程实例id及节点id获取其名称
	 * 
	 * @param processInstanceId
	 * @param nodeId
	 * @return
	 * @throws WorkflowException
	 */
	public List<Object[]> getSubProcessesByPiIdAndNodeId(String processInstanceId, String nodeId)throws WorkflowException; 
	/**
	 * 根据流程实例id及节点id获取最后办理人名称
	 * 
	 * @param processInstanceId
	 * @param nodeId
	 * @return
	 * @throws WorkflowException 
	 */
	public List<String> getTaskLastActorIdByPiIdAndNodeId(String processInstanceId, String nodeId) throws WorkflowException;
	/**
	 * 根据任务实例id,取消任务
	 * @param taskInstanceId
	 * @throws WorkflowException
	 */
    public void cancelTaskByTaskInstanceId(String taskInstanceId) throws WorkflowException;
	/**
	 * 根据任务实例id获取本节点的所有token
	 * @param taskId
	 * @return
	 * @throws WorkflowException
	 */
    public List<Object[]> getCancelConcurrencyTaskByTiId(String taskId) throws WorkflowException;
	/**
	 * 根据分支token及目标节点ID，转发流程到该节点。
	 * @param tokenId
	 * @param nodeId
	 * @throws WorkflowException
	 */
    public void moveTokenToNodeAndEnd(String tokenId, String nodeId)throws WorkflowException ;

    /**
	 * 保存运行轨迹记录
	 * @param flowTrack
	 * @throws WorkflowException
	 */
	public void saveFlowTrack(TwfBaseFlowtrack flowTrack)throws WorkflowException ;

	/**
	 * 根据任时id,获取真正的前一步任务,返回TaskInstanceBean
	 * @param taskInstanceId
	 * @return
	 */
	public List<TaskInstanceBean> getTruePreTaskInfosByTiId(String taskInstanceId) throws WorkflowException;
	/**
	 * 根据任务id，重设任务定时器
	 * @param taskInstanceId
	 * @param reSetInfo {0:Date dueDate,1:String repeat}
	 * @return
	 * @throws WorkflowException
	 */
	public boolean reSetTaskTimer(String taskInstanceId, Object[] reSetInfo) throws WorkflowException;
	/**
	 * 根据任务id，获取需要的任务实例
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public TaskInstanceBean getTaskInstanceInfoByTiId(String taskInstanceId) throws WorkflowException;
	/**
	 * 重设任务办理人
	 * @param taskInstanceId
	 * @param actorIds 
	 * @throws WorkflowException
	 */
	public void setTaskInstanceActor(String taskInstanceId, List<String> actorIds) throws WorkflowException;
	/**
	 * 委托实例
	 * @param taskInstanceId 需要被委托的任务Id
	 * @param fromUserId 委托人id
	 * @param toUserId
	 * @throws WorkflowException
	 */
	public void delegateTaskInstance(String taskInstanceId, String fromUserId, String toUserId) throws WorkflowException;
	/**
	 * 保存表单数据
	 * @param processId 流程实例ID
	 * @param businessType
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @param data 表单数据
	 * @throws WorkflowException
	 */
	public void saveBusinessData(String processId, String businessType, String businessId, Map<String, String> data) throws WorkflowException;
	/**
	 * 删除表单数据
	 * @param processId 流程实例ID
	 * @param businessType
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @throws WorkflowException
	 */
	public void deleteBusinessData(String processId, String businessType, String businessId) throws WorkflowException;
	/**
	 * 查询表单数据
	 * @param processId 流程实例ID
	 * @param businessType
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @throws WorkflowException
	 */
	public List<BusinessData> queryBusinessData(String processId, String businessType, String businessId) throws WorkflowException;
	/**
	 * 更改任务办理人，改变jbpmtaskinstance表中actorid字段的值
	 * @param taskId 任务实例标识
	 * @param userId
	 * @param actorName 目标用户名称,多个以逗号隔开
	 */
	public int changeTaskActor(String taskId, String userId,
			String actorName)throws WorkflowException;
	/**
	 * 更改办理记录，更改办理人员(flow_number表按照任务实例编号查询到flow_reference_number，
	 *  更新flow_business相应的办理人员；更改流程日志的传阅相应的办理人员)
	 * @param taskId
	 * @param actorId
	 * @param actorName 目标用户名称,多个以逗号隔开
	 * @param suggestion 办理记录办理意见
	 * @param date
	 */
	public int changTaskRecord(String taskId, String actorId,
			String actorName,String suggestion,Date date)throws WorkflowException;
	/**
	 * 去除任务锁定标识
	 * @param taskId 任务标识
	 */
	public int cancelTaskLock(String taskId)throws WorkflowException;
}
