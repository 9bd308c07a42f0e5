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
	 * @param token
	 * @param nodeName:下一个环节名称
	 * @param toBeDealUsers:下一个环节得办理人Id(需要委托的人)
	 * @param mode
	 * @param context
	 */
	public String getTaskDelegationUser(Long token, String nodeName,
			String toBeDealUsers, String mode, JbpmContext context)
			throws WorkflowException;

	/**
	* 根据任时ID，流程ID和节点ID获取委托ID和被委托人
	* @param taskId
	* @param nodeName
	* @param currentUser
	* @return
	* @throws WorkflowException
	*/
	 public String[] getDelegationIdAndOriUser(Long taskId, String nodeName,
			String currentUser) throws WorkflowException;
   /**
    * 获取某个用户可以看到的所有已结束的流程信息（包括历史流程信息）
    * @param page:分页信息，排序信息
    * @param userId：用户Id
    * @param processName:流程名称
    * @param orgId:组织ID（用于多组织系统）
    * @param startDate:开始创建日期
    * @param endDate:结束创建日期
    * @return 所有已结束的流程信息（包括历史流程信息）
    * @throws WorkflowException
    */
	public Page getStartProcessInfoByUserId(Page page, String userId,
			String processName, String orgId, Date startDate, Date endDate)
			throws WorkflowException;

	/**
	* 根据用户ID获取所有办结任务
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getDoneTaskInfoByUserId(Page page, String userId,
			String processName, String orgId, String nodeName, Date startDate,
			Date endDate) throws WorkflowException;
	/**
	* 根据用户ID获取所有待办任务(左边待办任务将无法开启，为移动接口提供此方法)
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId,
			String processName, String orgId, String nodeName, String taskName,
			Date startDate, Date endDate,String nodeType)
			throws WorkflowException;
	/**
	* 根据用户ID获取所有待办任务
	* @param userId
	* @return
	* @throws WorkflowException
	*/
	public Page getTodoTaskInfoByUserId(Page page, String userId,
			String processName, String orgId, String nodeName, String taskName,
			Date startDate, Date endDate,String nodeType)
			throws WorkflowException;
	/**
	 * 流程转发
	 * @param processInstanceId
	 * @param taskInstanceId
	 * @param userName
	 * @param toBeForwardedManId
	 * @throws WorkflowException
	 */
	public void forwardProcess(String processInstanceId, String taskInstanceId,
							   String userName, String[] toBeForwardedManId)
	throws WorkflowException;
	
	
	/**
	 * 根据流程名获取所有节点的配置信息
	 * @param processName
	 * @return
	 */
	public String getProcessNodeSettingInfo(String processName)
	throws WorkflowException;

	/**
	* 根据任务实例id号，判断任务是否可以办理，共识任务只需判断其是否被锁定，或者分发。
	* 分发开启但为激活，返回“notActive”
	* 其它情况，返回待办人列表。
	* @param taskInstanceId
	* @return
	*/
	public String judgeTaskCanBeDone(String taskInstanceId)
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
	 * @param taskInstanceId
	 * @param remark
	 * @param assignMan
	 * @throws WorkflowException
	 */
	public void assignTasks(String taskInstanceId,
							String remark,
							String assignMan) throws WorkflowException;
	/**
	 * 撤销分发
	 * @param taskInstanceId
	 * @param userName
	 * @param targetUser
	 * @param remark
	 * @throws WorkflowException
	 */
	public void cancelAssignTasks(String taskInstanceId, String userName,
			String targetUser, String remark) throws WorkflowException;
	/**
	 * 接受分发的任务
	 * @param taskInstanceId
	 * @param userName
	 * @param actionName
	 * @throws WorkflowException
	 */
	public void receiveTask(String taskInstanceId, String userName, String actionName) throws WorkflowException;  
	/**
	 * 办理本任务
	 * @param processInstanceId
	 * @param taskInstanceId
	 * @param userName
	 * @param actionId
	 * @param idea
	 * @param nextNodeId
	 * @param nextActors 
	 * @throws WorkflowException
	 */
	public void handleProcess(String processInstanceId,String taskInstanceId,
							  String userName, long actionId, String idea,String nextNodeId,
							  String nextActors) throws WorkflowException;
	/**
	 * 抄送转阅知
	 * @param taskInstanceId
	 * @throws WorkflowException
	 */
	public void resumeConSignTask(String taskInstanceId) throws WorkflowException;
	/**
	* 加签
	* @param taskInstanceId
	* @param userName
	* @param idea
	* @param targetUsers
	*/
	public void handleReAssignTask(String taskInstanceId,
								   String userName, String idea,
								   String targetUsers) throws WorkflowException ;
	/**
	 * 减签
	 * @param taskInstanceId
	 * @param userName
	 * @param actionId
	 * @param remark
	 * @param backFlowMode
	 * @throws WorkflowException
	 */
	public void returnReAssignTask( String taskInstanceId,
                                    String userName,long actionId, String remark,  String backFlowMode) throws WorkflowException;
	/**
	 * 根据结点名获得当前流程在此结点的历次办理记录
	 * 
	 * @param processInstanceId
	 * @param nodeName
	 * @return
	 */
	public List getHandleRecordByNode(String processInstanceId, String nodeName)throws WorkflowException;

	/**
	 * 根据结点名获得当前流程在此结点的当前办理信息
	 * @param processInstanceId
	 * @param nodeName
	 */
	public List getCurrentHandleByNode(String processInstanceId, String nodeName)throws WorkflowException;
	
	/**
	 * 检查task是否可以被退回 
	 * @param taskId
	 */
	public String checkTaskCanReturn(String taskId) throws WorkflowException;

	/**
	 * 根据流程、环节名选择办理人配置
	 * @param processName
	 * @param nodeName
	 * @return
	 */
	public List getToSelectActorsForTasknode(String processName, String nodeName)throws WorkflowException;
	
	/**
	 * 根据开始节点名称，得到开始后下一环节的环节名称 
	 * 
	 * @param processName
	 * @return
	 */
	public List getStartNodeTransitions(String processName)throws WorkflowException;
	
	 /**
	 * 根据流程名称获取流程第一个节点信息和动作信息
	 * @param processName
	 * @return
	 */
	public List getFirstTaskNodeTransitions(String processName)throws WorkflowException;
	
	 /**
	 * 获取共识节点的主要字段（环节名，环节description）和动作信息
	 * @param processName
	 * @return
	 */
	public List getFirstTaskNodeConcurrentTrans(String processName)throws WorkflowException;

	/**
	 * 抢占任务，防止并发现象
	 * @param taskId
	 * @throws WorkflowException
	 */
	public String fetchTask(String taskId) throws WorkflowException;
	
	/**
	 * 取消的任务
	 * @param page
	 * @param userId
	 * @return
	 */
	public Page getCancelTasks(Page page, String userId)throws WorkflowException;
	
	/**
	 * 流程实例被前台可以催办
	 * @param taskId
	 * @param message
	 * @param actorId
	 * @param userName
	 */
	public void urgencyTaskInstanceByPerson(String taskId, String message,
			List<String> actorId, String userName) throws WorkflowException;
	/**
	 * 流程实例被定时器催办
	 * @param exeToken
	 * @param proBean
	 * @param taskInstBean
	 * @param userNames
	 * @param remarks
	 * @param dueTimerBean
	 */
	@SuppressWarnings("unchecked")
	public void urgencyTaskInstanceByTimer(String exeToken, 
			                        ProcessInstanceBean proBean,
			                        TaskInstance taskInstBean, 
			                        List<String> userNames, 
			                        List<String> remarks, 
			                        DueTimerBean dueTimerBean
			                        ) throws WorkflowException;

	/**
	 * 设置活动任务节点的定时器
	 * @param processName
	 * @param format
	 * @param nodeName
	 * @param userName
	 */
	 @SuppressWarnings("unchecked")
	public void setActiveTaskTimerSet(String processName,
							   		  String format,
							   		  String nodeName,
							   		  String userName
							   		  ) throws WorkflowException;
	 /**
	  * Overload of the four-string setActiveTaskTimerSet above that takes a live ProcessInstance.
	  * The parameter order differs: here nodeName and userName come first and processName is last,
	  * whereas the other overload starts with processName. Copying string arguments from one call
	  * to the other in the same order passes the wrong values without any compile error.
	  */
	 public void setActiveTaskTimerSet(String nodeName,
                                       String userName, ProcessInstance processInstnace, String processName)  throws WorkflowException;
	/**
	 * 根据token，获取节点的查看权限
	 * 
	 * @param taskId
	 * @return
	 */
	public String getWordPrivilByTaskId(String taskId) throws WorkflowException;
	
	/**
	 * 根据任务获得formId及businessId
	 */
	public List<Object[]> getFormIdAndBusinessIdByTaskInstanceId(String taskId) throws WorkflowException;
	
	/**
	 * 由流程定义名称获得第二个结点的当前用户editable字权限
	 * @param processDefName
	 * @return
	 */
	public String getSecondNodeWordPrivilByWorkflowName(String processDefName)throws WorkflowException;

	/**
	 * 根据taskid获得下次任务流转的动作信息
	 * 
	 * @param token
	 * @return List[Object]：0，数量；1，动作id；2，动作显示名；3，流向节点名；4，流向类型；5，节点显示名
	 */
	public List getNextTransitionsByTaskId(Long token) throws WorkflowException;
	/**
	 * 添加流程日志
	 * @param processInstanceId 流程实例id
     * @param taskInstanceId 	任务实例id
     * @param message 			任务阅读，添加意见时的意见
     * @param actionName     	当前用户在本次流程中所使用的action名字
     * @param processName       流程名
     * @param userId         	当前用户id
     * @param userName          当前用户名
     * @param nodeName          节点名
     * @param orgId             组织id
     * @param orgName           组织名
	 */
	public void addProcessLog(Long processInstanceId, Long taskInstanceId, 
			String message, String actionName, String processName, String userId, String userName, String nodeName, Long orgId, String orgName)
			throws WorkflowException;
	 
	/**
	 * 根据HQL语句获得数据列表
	 */
	
	@SuppressWarnings("unchecked")
	public List getDataByHql(String hql, Object[] conditions) throws WorkflowException;
	/**
	 * 获得JbpmContext
	 * @return
	 */
	public JbpmContext getJbpmContext();
	/**
	 * 保存单个对象
	 * @param object
	 */
	public void saveObject(Object object) throws WorkflowException;
	
	/**
	 * 催办
	 * @param taskid
	 * @param proBean
	 * @param users
	 * @param reminders
	 * @param remark
	 * @param dueTimerBean
	 */
	public void urgencyUsers(String taskid,ProcessInstanceBean proBean,List<String> users,List<String> reminders,String remark,DueTimerBean dueTimerBean) throws WorkflowException;
	/**
	 * 根据taskId获取任务历程
	 * @param taskInstanceId
	 * @return 任务id历程信息
	 */
	public List<Object[]> getProcessHandleByTaskInstanceId(String taskInstanceId) throws WorkflowException;
	 
	/**
	 * 查询已分发出去的任务
	 * @param userId
	 * @param processName
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Page getAssignTaskInfoByUserId(Page page, String userId,
			String processName, String orgId, String formId, String businessId,String nodeName, String taskName, Date startDate,
			Date endDate) throws WorkflowException;
	/**
	 * 根据任务id获取任务实例，需要在前台获取变量等内容，需要add到session中
	 * @param taskInstanceId
	 * @return
	 */
	public Object[] getTaskInstanceByTiId(String taskInstanceId) throws WorkflowException;
	
	/**
	 * Paged task query driven by a conditions map. order comes before orderBy, and both are plain
	 * Strings, so swapping them still compiles. It differs from the next overload only in its last
	 * argument(s): a Map here versus a List plus ownerId there. The different argument counts keep
	 * null arguments from being ambiguous between the two.
	 */
	public Page getTaskInfosByConditionForPage(final Page page,final List<String> userIds,final Map<String,Object>paramsMap,Map<String, String> orderByMap, String order  ,String orderBy,String nodeType, Map<String,Object> conditions) 
			throws WorkflowException;

	/**
	 * Paged variant that takes positional params and an ownerId in place of the conditions map.
	 * Unlike the overload above, every argument up to nodeType is final here, which has no effect
	 * on callers. The order/orderBy positions are the same as above.
	 */
	public Page getTaskInfosByConditionForPage(final Page page,final List<String> userIds,final Map<String,Object>paramsMap, final Map<String, String> orderByMap, final String order , final String orderBy, final String nodeType, List<Object> params,String ownerId)
			throws WorkflowException;

	/**
	 * Unpaged counterpart of the map-based page query. It takes the same filters minus the Page
	 * and returns rows as Object[]. Keep its argument list in step with the paged overload so both
	 * return the same task set.
	 */
	public List<Object[]> getTaskInfosByConditionForList(final List<String> userIds,
			final Map<String,Object>paramsMap,Map<String, String> orderByMap, String order  ,String orderBy,String nodeType, Map<String,Object> conditions) 
			throws WorkflowException;

	/**
	 * Unpaged counterpart of the params/ownerId page query. It has the same argument order with
	 * the Page dropped. As with the other overloads, order precedes orderBy.
	 */
	public List<Object[]> getTaskInfosByConditionForList(final List<String> userIds,
			final Map<String,Object>paramsMap,Map<String, String> orderByMap, String order  ,String orderBy,String nodeType, List<Object> params,String ownerId)
			throws WorkflowException;
//#################################已废弃的接口#################################

	/**
	 * 根据用户ID获取所有待办任务
	 * @param userId
	 * @return
	 * @throws WorkflowException
	 */
    @Deprecated
    public Page getTodoTaskInfoByUserIdForMoreinfo(Page page, String userId, String processName, String orgId, String nodeName, String taskName, Date startDate, Date endDate, List<String> dfRoleId, List<String> dfOrgId, List<String> dfGroupId) throws WorkflowException ;

	/**
	 * 根据用户ID获取所有待办任务for List
	 * @param userId
	 * @return
	 * @throws WorkflowException
	 */
    @Deprecated
    public List<Object[]> getTodoTasksForList(String userId, String processName, String orgId, String nodeName, String taskName, Date startDate, Date endDate, List<String> dfRoleId, List<String> dfOrgId, List<String> dfGroupId) throws WorkflowException ;

    @Deprecated
    public Page getTodoTasks(Page page, String userId, String processName, String orgId, String nodeName, String taskName, Date startDate, Date endDate) throws WorkflowException ;
    /**
     * Deprecated, and returns a raw Set, so callers cast its elements themselves. The doc comment
     * below states that the second node always links directly from the first. Only process
     * definitions that keep that shape fit this method.
     */
    @SuppressWarnings("unchecked")
    /**
	 * 获得第二个结点办理人名字，由于第二个结点一定是第一个结点的直连节点故简化代码。
	 * @param processDefName
	 * @param actorConfig
	 * @param mode
	 * @return
	 */
	@Deprecated
	public Set getSecondNodeActor(String processDefName, String actorConfig, String mode) throws WorkflowException;
	
	/**
	 * 根据token，获取可选的节点
	 * 
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	@Deprecated
	public Set getToSetTaskNode(String processInstanceId,
							  	String userName,
							  	String modeName)throws WorkflowException;
	/**
	 * 根据taskInstanceId获取首节点的处理人
	 * @param taskInstanceId
	 * @return
	 */
	public String getProcessStartorByTaskId(String taskInstanceId)throws WorkflowException;
	
	/**
	 * 根据TaskId获取当前办理的人员，共识为多人，其他为一人
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public Set<String> getCurrentHandlersByTaskId(String taskInstanceId) throws WorkflowException;
	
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
	 * @param taskInstanceId
	 * @return
	 * @throws WorkflowException
	 */
    public List<Object[]> getCancelConcurrencyTaskByTiId(String taskInstanceId) throws WorkflowException;
	/**
	 * 根据分支token得到节点名称，并转发流程到其后继节点。
	 * @param TokenId
	 * @param subTokenId
	 * @throws WorkflowException
	 */
    public void moveTokenToNodeAndEnd(String TokenId, String subTokenId)throws WorkflowException ;

    /**
	 * 保存运行轨迹记录
	 * @param twfBaseFlowtrack
	 * @throws WorkflowException
	 */
	public void saveFlowTrack(TwfBaseFlowtrack twfBaseFlowtrack)throws WorkflowException ;

	/**
	 * 根据任时id,获取真正的前一步任务,返回TaskInstanceBean
	 * @param taskInstanceId
	 * @return
	 */
	public List<TaskInstanceBean> getTruePreTaskInfosByTiId(String taskInstanceId) throws WorkflowException;
	/**
	 * 根据任务id，重设任务定时器
	 * @param taskInstanceId
	 * @param params{in 1:boolean timeModel,2:long dueDate,3:long repeat}
	 * @return
	 * @throws WorkflowException
	 */
	public boolean reSetTaskTimer(String taskInstanceId, Object[] params) throws WorkflowException;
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
	 * @param actorsIdList 
	 * @throws WorkflowException
	 */
	public void setTaskInstanceActor(String taskInstanceId, List<String> actorsIdList) throws WorkflowException;
	/**
	 * 委托实例
	 * @param taskId 需要被委托的任务Id
	 * @param userId
	 * @param delegatorUserId 委托人id
	 * @throws WorkflowException
	 */
	public void delegateTaskInstance(String taskId, String userId, String delegatorUserId) throws WorkflowException;
	/**
	 * 保存表单数据
	 * @param processInstanceId 流程实例名称
	 * @param formId 表单id
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @param data 表单数据
	 * @throws WorkflowException
	 */
	public void saveBusinessData(String processInstanceId, String formId, String businessId, Map<String, String> data) throws WorkflowException;
	/**
	 * 删除表单数据
	 * @param processInstanceId 流程实例名称
	 * @param formId 表单id
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @throws WorkflowException
	 */
	public void deleteBusinessData(String processInstanceId, String formId, String businessId) throws WorkflowException;
	/**
	 * 查询表单数据
	 * @param processInstanceId 流程实例名称
	 * @param formId 表单id
	 * @param businessId 表单可以有多个业务id，每个业务之间用英文逗号分割
	 * @throws WorkflowException
	 */
	public List<BusinessData> queryBusinessData(String processInstanceId, String formId, String businessId) throws WorkflowException;
	/**
	 * 更改任务办理人，改变jbpmtaskinstance表中actorid字段的值
	 * @param taskInstanceId 任务实例标识
	 * @param userName 用户名称
	 * @param targetUser 目标用户名称,多个以逗号隔开
	 */
	public int changeTaskActor(String taskInstanceId, String userName,
			String targetUser)throws WorkflowException;
	/**
	 * 更改办理记录，更改办理人员(flow_number表按照任务实例编号、原办理人查询到flow_reference_number，
	 *  更新flow_business相应的办理人员；更改流程日志的传阅相应的办理人员)
	 * @param processInstanceId 流程实例标识
	 * @param userName 用户名称
	 * @param targetUser 目标用户名称,多个以逗号隔开
	 * @param remark 办理记录原办理意见
	 * @param date
	 */
	public int changTaskRecord(String processInstanceId, String userName,
			String targetUser,String remark,Date date)throws WorkflowException;
	/**
	 * 去除任务锁定标识
	 * @param taskId 任务标识
	 */
	public int cancelTaskLock(String taskId)throws WorkflowException;
}
