package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.ToaInfoDelegation;
import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfBaseProcessfile;
import com.alsabex.workflow.bo.TwfBaseTransitionPlugin;
import com.alsabex.workflow.bo.TwfBaseWorkflow;
import com.alsabex.workflow.bo.TwfInfoProcessType;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.po.DueTimerBean;
import com.alsabex.workflow.po.ProcessInstanceBean;
import com.strongmvc.orm.hibernate.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Node;

/**
 * 流程定义管理模块Service接口类.
 * <p>Title: IProcessDefinitionService.java</p>
 */
public interface IProcessDefinitionService {
	
	/**
	 * @Deprecated，请使用getMonitorProcessDefinitionForList方法.
	 * 流程监控查询列表显示，包括流程的名称，启动次数，在办次数
	 * @return 返回Object数组的集合，Object[0]=processName Object[1]=startCount
	 * Object[2] =activeCount
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getMonitorProcessDefinitionList()throws WorkflowException;

    /**
     * 流程监控查询列表显示，包括流程的名称，启动次数，在办次数.
     *
     * @param userId the user id
     * @param extParamMap
     * @param hazySearchLst
     * @return 返回Object数组的集合，Object[0]=processName Object[1]=startCount
     * Object[2] =activeCount
     * @throws WorkflowException 异常
     */
    List<TwfBaseWorkflow> getMonitorProcessDefinitionForList(String userId, Map<String, Object> extParamMap,
			List<String> hazySearchLst) throws WorkflowException;
	
	/**
	 * @Deprecated
	 * 取得待设计的流程的列表，格式java.lang.String[]，这里返回的只是一些流程的信息。
	 * String[0]:jbpm:pdid --2
	 * String[1]:流程名称name--1
	 * String[2]:create
	 * String[3]:jbpm:pdid
	 * String[4]:jbpm:pd的时间戳--3
	 * String[5]:本系统的isdeployid
	 * String[6]:本系统的表单ID--4
	 * String[7]:本系统的表单name--6
	 * String[8]:部署流程的License Key--5
	 * String[9]:本系统的流程种类--7
	 * String[10]:本系统的流程流程状态--8
	 * String[11]:本系统的流程的isDefaultProcess--9
	 * @param page the page
	 * @return Page 生成dom字符串的对象
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	Page getToDesignProcessFilePage(Page page)
			throws WorkflowException;
	
	/**
	 *取得待设计的流程的列表.
	 *String[0]:jbpm:pdid --2
	 * String[1]:流程名称name--1
	 * String[2]:create
	 * String[3]:jbpm:pdid
	 * String[4]:jbpm:pd的时间戳--3
	 * String[5]:本系统的isdeployid
	 * String[6]:本系统的表单ID--4
	 * String[7]:本系统的表单name--6
	 * String[8]:部署流程的License Key--5
	 * String[9]:本系统的流程种类--7
	 * String[10]:本系统的流程流程状态--8
	 * String[11]:本系统的流程的isDefaultProcess--9
	 * @param page the page
	 * @param fileName
	 * @param createDate1 the start time
	 * @param createDate2 the end time
	 * @param creatorName
	 * @param processTypeName
	 * @param isDeploy
	 * @param userId
	 * @param extParamMap
	 * @param hazySearchLst
	 * @return Page 生成dom字符串的对象
	 * @throws WorkflowException 异常
	 */
	Page<TwfBaseProcessfile> getToDesignProcessFileForPage(Page page, String fileName, Date createDate1, Date createDate2,
			String creatorName, String processTypeName, String isDeploy, String userId, Map<String, Object> extParamMap,
			List<String> hazySearchLst) throws WorkflowException;

	/**
	 * 保存上传的文件.
	 * @param processFile
	 * @param processName 上传文件的名字
	 * @param processTypeId
	 * @return GUID
	 * @throws WorkflowException 异常
	 */
	String saveProcessFile(String processFile, 
			String processName, String processTypeId)throws WorkflowException;
	
	/**
	 * 部署流程文件.
	 * @param processFileIds the process file id
	 * @return 流程的名字
	 * @throws WorkflowException 异常
	 */
	String deployProcessFile(String processFileIds) throws WorkflowException;
	
	/**
	 * 验证上传的文件名字是否存在.
	 * @param fileName 上传文件的名字
	 * @param pfId 流程文件ID
	 * @return true, if check process file name
	 * @throws WorkflowException 异常
	 */
	boolean checkProcessFileName(String fileName,Long pfId) throws WorkflowException;
	
	/**
	 * 验证上传的文件名字是否存在.
	 * @param fileName 上传文件的名字
	 * @return true, if check process file name
	 * @throws WorkflowException 异常
	 */
	boolean checkProcessFileName(String fileName) throws WorkflowException;
	
	/**
	 * 修改流程ID.
	 * @param processFile
	 * @param processName 上传文件的名字
	 * @return 流程文件的名字
	 * @throws WorkflowException 异常
	 */
	String editProcessFile(String processFile, String processName)
			throws WorkflowException;
	
	/**
	 * 取得流程类型的列表.
	 * @return Page的对象，里面的resultlist中是InfoType对象
	 * @throws WorkflowException 异常
	 */
	public Page getProcessTypeList(Page page) throws WorkflowException;
	
	/**
	 * 判断流程类型名称是否重复.
	 * @param typeName 流程类型名称
	 * @return true, if check process type by type name
	 * 
	 * @throws WorkflowException 异常
	 */
	boolean checkProcessTypeByTypeName(String typeName)
			throws WorkflowException;
	
	/**
	 * 取得流程实例子页面列表。这里返回的是部分字段
	 * @param page Page的对象
	 * @param processDefinitionId
	 * @return
	 * @throws WorkflowException 异常
	 */
	Page getProcessInstancePageByDefinitionId(Page page,
			String processDefinitionId) throws WorkflowException;


	/**
	 * @Deprecated
	 * 添加或修改流程
	 *
	 * @param pfId the processfile_id
	 * @param pfName
	 * @param pfProOwner
	 * @param pfProDesigner
	 * @param pfProStartor
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	void addOrUpdateProcess(Long pfId, String pfName,
			String pfProOwner, String pfProDesigner, String pfProStartor)
			throws WorkflowException;
	
	/**
	 * 删除指定的流程类型.
	 *
	 * @param ids 流程类型ID数组
	 * 
	 * @throws WorkflowException 异常
	 */
	void delProcessType(String ids) throws WorkflowException;
	
	/**
	 * 取得所有表单的列表.
	 * @param formId, or null, for create process file
	 * @return 返回String数组，String[0]是formid ，String[1]是formname
	 * @throws WorkflowException 异常
	 */
	List getAllFormsList(String formId) throws WorkflowException;

	/**
	 * 取得可以被设置为子流程的流程名称列表。
	 *
	 * @return 返回String数组，也就是流程名称的数组。
	 * 
	 * @throws WorkflowException 异常
	 */
	List getToSetSubProcess() throws WorkflowException;
	
	/**
	 * 删除流程文件.
	 * @param ids 流程文件ID
	 *
	 * @throws WorkflowException 异常
	 */
	void delProcessFile(String ids)throws WorkflowException;

	/**
	 * 取得表单的域名的列表.
	 * @param formId 表单ID
	 * @return 返回String数组类型的集合，String[0]是域代码，String[1]是域名称，String[2]是域类型
	 * @throws WorkflowException 异常
	 */
	List getFormDomains(String formId) throws WorkflowException;
	
	/**
	 * 检查要删除的流程类型是否可以删除，存在子节点则不可删除
	 *
	 * @param ids the tree id
	 * @return String
	 * @throws WorkflowException 异常
	 */
	String checkProcessTypeCanDel(String ids)
			throws WorkflowException;
	
	/**
	 * 取得所有流程类型，包括根节点.
	 * @return 返回唯一的TWfInfoProcessType的集合，但必须使用返回值强制转换List<TWfInfoProcessType>，因为返回的List中既有TWfInfoProcessType类型的节点，也有String类型的节点，
	 * 因为最基本的根节点ID =1，而且其父节点ID=root，作为最基本的根节点，必须在页面上显示，查询特殊化处理为字符串"root"
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getAllProcessTypeList()throws WorkflowException;
	
	/**
	 * @Deprecated
	 * 取得相关流程的列表.
	 * @param formid 表单Id
	 * @return 返回String数组[0]是ProcessType名称，String数组[1]是ProcessFile名称，List中有可能存在 记录相同的情形，因为一个ProcessFile名称可能有多个ProcessType
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getFormRelativeProcess(String formid)throws WorkflowException;
	
	/**
	 * @Deprecated
	 * 取得关联的表单的列表.
	 * @param processTypeId 流程类型ID
	 * @return 返回String数组[0]是form 名称，String数组[1]是formId，List中有可能存在 记录相同的情形，因为一个流程类型可能对多个表单
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getRelativeFormByProcessType(String processTypeId) throws WorkflowException;
	
	/**
	 * @Deprecated
	 * 取得所属的流程的列表.
	 * @param processTypeId 流程类型ID
	 * @return 返回String数组[0]是流程文件 ，也就是jbpm的DeployId和流程名称，List中有可能存在 记录相同的情形，因为一个流程类型可能对多个流程
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getProcessOwnedByProcessType(String processTypeId)
			throws WorkflowException;
	
	/**
	 * 通过节点ID取得节点的配置信息.
	 * @param nodeId the node id
	 * @return 节点的配置信息
	 * @throws WorkflowException 异常
	 */
	TwfBaseNodesetting getNodesettingByNodeId(String nodeId) throws WorkflowException;
	
	/**
	 * 通过流程文件ID取得流程文件.
	 * @param pfId the pf id
	 * @return 流程文件
	 * @throws WorkflowException 异常
	 */
	TwfBaseProcessfile getProcessfileByPfId(String pfId) throws WorkflowException;
	
	/**
	 * 通过流程类型id获取流程类型.
	 *
	 * @param typeId the typeId
	 * @return 流程类型
	 * @throws WorkflowException 异常
	 */
	TwfInfoProcessType getProcessTypeByTypeId(String typeId) throws WorkflowException;
	
	/**
	 * 修改或新增一个流程类型.
	 *
	 * @param processType the tree model
	 * @throws WorkflowException 异常
	 */
	void saveProcessType(TwfInfoProcessType processType)
			throws WorkflowException;
	
	/**
	 * 取得委托关系列表.
	 *
	 * @param page the page param
	 * @return 委托关系列表
	 * @throws WorkflowException 异常
	 */
	Page getDelegationList(Page page) throws WorkflowException;
	
	/**
	 * 取得委托流程列表，只有名称不同的流程.
	 *
	 * @return 返回的集合中，每一个Object具体类型是java.lang.String[]，其中String[0]的值是 名称 jbpm:name， String[1]的值的是Processfile的ID
	 * @throws WorkflowException 异常
	 */
	List getSelectProcessList() throws WorkflowException;
	
	/**
	 * 检查是否存在委托关系.
	 * @param process
	 * @param deleId 委托人ID
	 * @return 委托关系的检查结果
	 * @throws WorkflowException 异常
	 */
	String checkDelegation(String process, String deleId)throws WorkflowException;
	
	/**
	 * 添加委托关系.
	 * @param toaInfoDelegation 委托关系
	 * @param dhDeleProcess
	 * @throws WorkflowException 异常
	 */
	void addDelegationDetail(ToaInfoDelegation toaInfoDelegation, String[] dhDeleProcess) throws WorkflowException;
	
	/**
	 * 根据ID撤销委托关系.
	 *
	 * @param deleId the id
	 * 
	 * @throws WorkflowException 异常
	 */
	void cancelDelegation(String deleId) throws WorkflowException;
	
	/**
	 * 通过Id获取委托信息对象.
	 * @param deleId the id
	 * @return ToaInfoDelegation
	 * @throws WorkflowException 异常
	 */
	ToaInfoDelegation getDelegationInfoById(String deleId) throws WorkflowException;
	
	/**
	 * 添加流程日志信息.
	 * 
	 * @param taskInstanceId the task instance id
	 * @param piId the process instance id
	 * @param piName
	 * @param taskName the node name
	 * @param actorId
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
	
/******************************重载****************************************/	
	/**
	 * 取得委托关系列表.
	 * 
	 * @param page the page param
	 * @param deUserId the delegator id
	 * @param deleUserName
	 * @param startDate1 the start time
	 * @param startDate2 the second start time
	 * @param endDate1 the end time
	 * @param endDate2 the second end time
	 * @param isStart
	 * @param isOutTime
	 * @return 委托关系列表
	 * @throws WorkflowException 异常
	 */
	
	public Page getDelegationList(Page page, String deUserId,
			String deleUserName, Date startDate1, Date startDate2,
			Date endDate1, Date endDate2, String isStart, String isOutTime) throws WorkflowException;
	
	
	/**
	 * 取得流程类型列表（分页）.
	 *
	 * @param page the page param
	 * @param typeId
	 * @param typeName the process_type_name
	 * @param typeDescription
	 * @param isSystemType
	 * @return 流程类型列表
	 * @throws WorkflowException 异常
	 */
	public Page getProcessTypeList(Page page, String typeId,String typeName,String typeDescription, String isSystemType)
			throws WorkflowException;
	
	/**
	 * @Deprecated
	 * 取得待设计的流程的列表
	 *String[0]:jbpm:pdid --2
	 * String[1]:流程名称name--1
	 * String[2]:create
	 * String[3]:jbpm:pdid
	 * String[4]:jbpm:pd的时间戳--3
	 * String[5]:本系统的isdeployid
	 * String[6]:本系统的表单ID--4
	 * String[7]:本系统的表单name--6
	 * String[8]:部署流程的License Key--5
	 * String[9]:本系统的流程种类--7
	 * String[10]:本系统的流程流程状态--8
	 * String[11]:本系统的流程的isDefaultProcess--9
	 * @param page the page param
	 * @param fileName the process name
	 * @param createDate1 the starttime
	 * @param createDate2 the endtime
	 * @param creatorName
	 * @param processTypeName
	 * @param isDeploy
	 * @return Page
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	public Page getToDesignProcessFilePage(Page page, String fileName,
			Date createDate1, Date createDate2,String creatorName,String processTypeName,String isDeploy) throws WorkflowException;
	
	/**
	 * Gets the pro inst by def id page.
	 * 取得流程实例子页面列表。这里返回的是部分字段
	 *
	 * @param page the page param
	 * @param processDefinitionId
	 * @param businessName
	 * @param startUserName
	 * @param createDate1 the starttime
	 * @param createDate2 the endtime
	 * @return the pro inst by def id page
	 * @throws WorkflowException 异常
	 */
	public Page getProcessInstancePageByDefinitionId(Page page,
			String processDefinitionId, String businessName, String startUserName,
			Date createDate1, Date createDate2) throws WorkflowException;
	
	/**
	 * 通过TaskInstanceId取当前节点Id.
	 *
	 * @param taskInstanceId the task instance id
	 * @return NodeId
	 * @throws WorkflowException 异常
	 */
	String getNodeIdByTaskInstanceId(String taskInstanceId)throws WorkflowException;
	
	/**
	 * Gets the busi flag by node id.
	 * 通过NodeId取业务标识及子样式
	 *
	 * @param nodeId the node id
	 * @return busiflag and stylename，String[]
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	Object[] getBusiFlagByNodeId(String nodeId)throws WorkflowException;
	/**
	 * Gets the busi flag by task id.
	 * 通过TaskId取业务标识及子样式
	 *
	 * @param taskInstanceId the Task id
	 * @return busiflag and stylename，String[]
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	Object[] getBusiFlagByTaskId(String taskInstanceId)throws WorkflowException;
	
	Object[] getFormIdAndBusiIdByPiIdAndNodeId(String processInstanceId,String nodeId)throws WorkflowException;
	
	/**
	 * Gets the processfile by id.
	 * 通过流程定义ID取得ProcessFile
	 *
	 * @param processDefinitionId
	 * @return ProcessFile
	 * @throws WorkflowException 异常
	 */
	TwfBaseProcessfile getProcessfileById(String processDefinitionId) throws WorkflowException;
	
	/**
	 * Gets the node infos by process name.
	 *根据流程名称查询该流程下所有节点
	 * @param processName the process name
	 * @return TWfBaseNodesetting list
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseNodesetting> getNodeInfosByProcessName(String processName) throws WorkflowException;
	
	/**
	 * Gets the relative form by process type for list.
	 * 根据指定的标准取得相关流程的列表.
	 *
	 * @param processTypeId the process type id
	 * @param userId
	 * @param extParamMap
	 * @param hazySearchLst
	 * @return 返回String数组[0]是ProcessType名称，String数组[1]是ProcessFile名称，List中有可能存在 记录相同的情形，因为一个ProcessFile名称可能有多个ProcessType
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getRelativeFormByProcessTypeForList(String processTypeId, String userId,Map<String, Object> extParamMap, List<String> hazySearchLst)throws WorkflowException;
	
	/**
	 * Gets the process owned by process type for list.
	 * 根据指定的标准取得关联的流程的列表.
	 *
	 * @param formId
	 * @param processTypeId the process type id
	 * @param userId
	 * @param extParamMap
	 * @param hazySearchLst
	 * @return 返回String数组[0]是流程文件 ，也就是jbpm的DeployId和流程名称，List中有可能存在 记录相同的情形，因为一个流程类型可能对多个流程
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getProcessOwnedByProcessTypeForList(
			String formId, String processTypeId, String userId,Map<String, Object> extParamMap,List<String> hazySearchLst)
			throws WorkflowException;
	
	/**
	 * Adds the or update process file.
	 * 上传文件时候，（保存到文件夹），保存到表，状态为未部署。
	 *
	 * @param processFile the processfile
	 * @throws WorkflowException 异常
	 */
	void addOrUpdateProcessFile(TwfBaseProcessfile processFile) throws WorkflowException;
	
	/**
	 * 根据流程流向名称, 节点名称和流程Id查询插件
	 *
	 * @param processDefinitionId
	 * @param transitionName
	 * @param fromNodeName
	 * @param toNodeName
	 * @return the transition plugins
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseTransitionPlugin> getTransitionPlugins(String processDefinitionId, String transitionName,
			String fromNodeName, String toNodeName) throws WorkflowException;
	
	/**
	 * Gets the transition plugin.
	 * 根据流程Id, 流向名称, 节点名称及插件名称查询插件
	 *
	 * @param processDefinitionId
	 * @param transitionName
	 * @param fromNodeName
	 * @param toNodeName
	 * @param pluginName
	 * @return the transition plugin
	 * @throws WorkflowException 异常
	 */
	TwfBaseTransitionPlugin getTransitionPlugin(String processDefinitionId,String transitionName, 
			String fromNodeName, String toNodeName, String pluginName) throws WorkflowException;
	
	/**
	 * 根据流程流向Id取得用于流向配置的插件列表
	 *
	 * @param transitionId 流向Id
	 * @return 插件列表
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseTransitionPlugin> getTransitionPluginsByTsId(String transitionId)
			throws WorkflowException;
	/**
	 * 根据plugin name和transitionId去对应的插件设置.
	 *
	 * @param transitionId the tsid
	 * @param pluginName
	 * @return 流向配置所使用的插件
	 * @throws WorkflowException 异常
	 */
	public TwfBaseTransitionPlugin getTransitionPluginByTsId(String transitionId, String pluginName)throws WorkflowException;
	
	/**
	 * 根据节点名称(对应流程中节点名称)查询节点.
	 * @param processDefinitionId
	 * @param nodeNames the nodeName
	 * @return 符合条件的节点对象列表
	 * @throws WorkflowException 异常
	 */
	List<Node> getProcessNodesByNodeName(String processDefinitionId, List<String> nodeNames)throws WorkflowException;
	
	/**
	 * 通过nodeId取节点类型.
	 * @param nodeId the nodeId
	 * @return 0:Mark(默认),1:Fork,2:Join,3:End
	 * @throws WorkflowException 异常
	 */
	String checkNodeTypeByNodeId(String nodeId) throws WorkflowException;
	
	/**
	 * 通过NODE取节点类型.
	 * @param node the node
	 * @return 0:Mark(默认),1:Fork,2:Join,3:End
	 * @throws WorkflowException 异常
	 */
	String checkNodeTypeByNode(Node node) throws WorkflowException;
	
	/**
	 * 通过NodeId取后节点.
	 *
	 * @param nodeId the node id
	 * @return List,每一个元素为数组Object[],
	 * Object[0],为NODE
	 * Object[1],为后节点NODE
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getNextNodesByNodeId(String nodeId) throws WorkflowException;
	
	/**
	 * 根据taskInstanceId获取后续节点.
	 *
	 * @param taskInstanceId the taskInstanceId
	 * @return List 返回对应的节点列表集合
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getNextNodesByTaskInstanceId(String taskInstanceId) throws WorkflowException;
	
    /**
     * 设置管理线程的执行时间间隔.
     *
     * @param idleInterval 时间间隔
     * @throws WorkflowException 异常
     */
	public void setJobExecutorTime(long idleInterval) throws WorkflowException;
	
	/**
	 * 获取流程定义历史版本(分页)
	 * @param pfId
	 * @param page
	 * @return
	 * @throws WorkflowException 异常
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long pfId,Page<TwfBaseWorkflow> page) throws WorkflowException;
	
	/**
	 * 获取流程定义历史版本(分页) 根据流程版本查询
	 * @param pfId 
	 * @param version
	 * @param page
	 * @return
	 * @throws WorkflowException 异常
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long pfId,String version,Page<TwfBaseWorkflow> page) throws WorkflowException;
	
	/**
	 * Third overload of getProcessDefinitionHistoryVersion. Given only the id, it returns a single
	 * TwfBaseWorkflow instead of a Page. The overloads differ in argument count, so a null id
	 * still selects one of them without ambiguity.
	 */
	public TwfBaseWorkflow getProcessDefinitionHistoryVersion(Long wfId) throws WorkflowException;
	
	/**
	 * Takes the file content first and the id second, the reverse of the history queries. Because one is a
	 * String and the other a Long, the compiler rejects swapped arguments. Returns a String, as
	 * lastProcessDefinitionVersion does, rather than a workflow object.
	 */
	public String editProcessDefinitionHistoryVersion(String processFile,Long wfId) throws WorkflowException;
	
	/**
	 * 获取流程定义最后一个版本的全部信息
	 * @param pfId
	 * @return
	 * @throws WorkflowException 异常
	 */
	public String lastProcessDefinitionVersion(Long pfId) throws WorkflowException;
}
