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
     * @param exsitsRole the exsits role
     * @param processNames the auth process set
     * @return 返回Object数组的集合，Object[0]=processName Object[1]=startCount
     * Object[2] =activeCount
     * @throws WorkflowException 异常
     */
    List<TwfBaseWorkflow> getMonitorProcessDefinitionForList(String userId, Map<String, Object> exsitsRole,
			List<String> processNames) throws WorkflowException;
	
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
	 * @param processName 当流程状态为空时processName进行模糊查询，当流程状态为1时精确查询
	 * @param startTime the start time
	 * @param endTime the end time
	 * @param formId the form id
	 * @param businessId the business id
	 * @param processTypeId the process type id
	 * @param status the status
	 * @param orders the orders
	 * @param processNames the auth process names
	 * @return Page 生成dom字符串的对象
	 * @throws WorkflowException 异常
	 */
	Page<TwfBaseProcessfile> getToDesignProcessFileForPage(Page page, String processName, Date startTime, Date endTime,
			String formId, String businessId, String processTypeId, String status, Map<String, Object> orders,
			List<String> processNames) throws WorkflowException;

	/**
	 * 保存上传的文件.
	 * @param fileObjectName 上传文件的名字
	 * @param fileObjectTitle 上传文件的标题
	 * @param fileObjectPath 上传文件的路径
	 * @return GUID
	 * @throws WorkflowException 异常
	 */
	String saveProcessFile(String fileObjectName, 
			String fileObjectTitle, String fileObjectPath)throws WorkflowException;
	
	/**
	 * 部署流程文件.
	 * @param processFileId the process file id
	 * @return 流程的名字
	 * @throws WorkflowException 异常
	 */
	String deployProcessFile(String processFileId) throws WorkflowException;
	
	/**
	 * 验证上传的文件名字是否存在.
	 * @param fileObjectName 上传文件的名字
	 * @param processFileId 流程文件ID
	 * @return true, if check process file name
	 * @throws WorkflowException 异常
	 */
	boolean checkProcessFileName(String fileObjectName,Long processFileId) throws WorkflowException;
	
	/**
	 * 验证上传的文件名字是否存在.
	 * @param fileObjectName 上传文件的名字
	 * @return true, if check process file name
	 * @throws WorkflowException 异常
	 */
	boolean checkProcessFileName(String fileObjectName) throws WorkflowException;
	
	/**
	 * 修改流程ID.
	 * @param processFileId 流程文件ID
	 * @param fileObjectTitle 上传文件的名字
	 * @return 流程文件的名字
	 * @throws WorkflowException 异常
	 */
	String editProcessFile(String processFileId, String fileObjectTitle)
			throws WorkflowException;
	
	/**
	 * 取得流程类型的列表.
	 * @return Page的对象，里面的resultlist中是InfoType对象
	 * @throws WorkflowException 异常
	 */
	public Page getProcessTypeList(Page pageParam) throws WorkflowException;
	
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
	 * @param pageParam Page的对象
	 * @param processdb_id 流程文件的ID
	 * @return
	 * @throws WorkflowException 异常
	 */
	Page getProcessInstancePageByDefinitionId(Page pageParam,
			String processdb_id) throws WorkflowException;


	/**
	 * @Deprecated
	 * 添加或修改流程
	 *
	 * @param processfile_id the processfile_id
	 * @param processtype_id the processtype_id
	 * @param jbpm_pd_id the jbpm_pd_id
	 * @param jbpm_pd_version the jbpm_pd_version
	 * @param jbpm_pd_name the jbpm_pd_name
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	void addOrUpdateProcess(Long processfile_id, String processtype_id,
			String jbpm_pd_id, String jbpm_pd_version, String jbpm_pd_name)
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
	 * @param processFilename, or null, for create process file
	 * @return 返回String数组，String[0]是formid ，String[1]是formname
	 * @throws WorkflowException 异常
	 */
	List getAllFormsList(String processFilename) throws WorkflowException;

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
	 * @param processFileIds 流程文件ID
	 *
	 * @throws WorkflowException 异常
	 */
	void delProcessFile(String processFileIds)throws WorkflowException;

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
	 * @param treeId the tree id
	 * @return String
	 * @throws WorkflowException 异常
	 */
	String checkProcessTypeCanDel(String treeId)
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
	 * @param formId 表单Id
	 * @return 返回String数组[0]是ProcessType名称，String数组[1]是ProcessFile名称，List中有可能存在 记录相同的情形，因为一个ProcessFile名称可能有多个ProcessType
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	List<Object[]> getFormRelativeProcess(String formId)throws WorkflowException;
	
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
	 * @param treeModel the tree model
	 * @throws WorkflowException 异常
	 */
	void saveProcessType(TwfInfoProcessType treeModel)
			throws WorkflowException;
	
	/**
	 * 取得委托关系列表.
	 *
	 * @param pageParam the page param
	 * @return 委托关系列表
	 * @throws WorkflowException 异常
	 */
	Page getDelegationList(Page pageParam) throws WorkflowException;
	
	/**
	 * 取得委托流程列表，只有名称不同的流程.
	 *
	 * @return 返回的集合中，每一个Object具体类型是java.lang.String[]，其中String[0]的值是 名称 jbpm:name， String[1]的值的是Processfile的ID
	 * @throws WorkflowException 异常
	 */
	List getSelectProcessList() throws WorkflowException;
	
	/**
	 * 检查是否存在委托关系.
	 * @param delegatorId 委托人ID
	 * @param delegatedId 被委托人ID
	 * @return 委托关系的检查结果
	 * @throws WorkflowException 异常
	 */
	String checkDelegation(String delegatorId, String delegatedId)throws WorkflowException;
	
	/**
	 * 添加委托关系.
	 * @param toaInfoDelegation 委托关系
	 * @param userIds the user ids
	 * @throws WorkflowException 异常
	 */
	void addDelegationDetail(ToaInfoDelegation toaInfoDelegation, String[] userIds) throws WorkflowException;
	
	/**
	 * 根据ID撤销委托关系.
	 *
	 * @param id the id
	 * 
	 * @throws WorkflowException 异常
	 */
	void cancelDelegation(String id) throws WorkflowException;
	
	/**
	 * 通过Id获取委托信息对象.
	 * @param id the id
	 * @return ToaInfoDelegation
	 * @throws WorkflowException 异常
	 */
	ToaInfoDelegation getDelegationInfoById(String id) throws WorkflowException;
	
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
	
/******************************重载****************************************/	
	/**
	 * 取得委托关系列表.
	 * 
	 * @param pageParam the page param
	 * @param queryConditon the query conditon
	 * @param delegatorId the delegator id
	 * @param startTime the start time
	 * @param endTime the end time
	 * @param startTime2 the second start time
	 * @param endTime2 the second end time
	 * @param processInstance the process instance
	 * @param status the status
	 * @return 委托关系列表
	 * @throws WorkflowException 异常
	 */
	
	public Page getDelegationList(Page pageParam, String queryConditon,
			String delegatorId, Date startTime, Date endTime,
			Date startTime2, Date endTime2, String processInstance, String status) throws WorkflowException;
	
	
	/**
	 * 取得流程类型列表（分页）.
	 *
	 * @param pageParam the page param
	 * @param processtype_name the process_type_name
	 * @param state the state
	 * @param param1 the param1
	 * @param param2 the param2
	 * @return 流程类型列表
	 * @throws WorkflowException 异常
	 */
	public Page getProcessTypeList(Page pageParam, String processtype_name,String state,String param1, String param2)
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
	 * @param pageParam the page param
	 * @param processName the process name
	 * @param starttime the starttime
	 * @param endtime the endtime
	 * @param formId the form id
	 * @param jbpm_pd_id the jbpm_pd_id
	 * @param status the status
	 * @return Page
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	public Page getToDesignProcessFilePage(Page pageParam, String processName,
			Date starttime, Date endtime,String formId,String jbpm_pd_id,String status) throws WorkflowException;
	
	/**
	 * Gets the pro inst by def id page.
	 * 取得流程实例子页面列表。这里返回的是部分字段
	 *
	 * @param pageParam the page param
	 * @param processfile_id the processfile_id
	 * @param pdName the pd name
	 * @param pdState the pd state
	 * @param starttime the starttime
	 * @param endtime the endtime
	 * @return the pro inst by def id page
	 * @throws WorkflowException 异常
	 */
	public Page getProcessInstancePageByDefinitionId(Page pageParam,
			String processfile_id, String pdName, String pdState,
			Date starttime, Date endtime) throws WorkflowException;
	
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
	 * @param taskId the Task id
	 * @return busiflag and stylename，String[]
	 * @throws WorkflowException 异常
	 */
	@Deprecated
	Object[] getBusiFlagByTaskId(String taskId)throws WorkflowException;
	
	Object[] getFormIdAndBusiIdByPiIdAndNodeId(String processInstanceId,String nodeId)throws WorkflowException;
	
	/**
	 * Gets the processfile by id.
	 * 通过ProcessFile主键ID取得ProcessFile
	 *
	 * @param processfileId the processfile id
	 * @return ProcessFile
	 * @throws WorkflowException 异常
	 */
	TwfBaseProcessfile getProcessfileById(String processfileId) throws WorkflowException;
	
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
	 * @param formId the form id
	 * @param exsitsRole the exsits role
	 * @param processNames the auth process names
	 * @return 返回String数组[0]是ProcessType名称，String数组[1]是ProcessFile名称，List中有可能存在 记录相同的情形，因为一个ProcessFile名称可能有多个ProcessType
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getRelativeFormByProcessTypeForList(String processTypeId, String formId,Map<String, Object> exsitsRole, List<String> processNames)throws WorkflowException;
	
	/**
	 * Gets the process owned by process type for list.
	 * 根据指定的标准取得关联的流程的列表.
	 *
	 * @param processTypeId the process type id
	 * @param processName the process name
	 * @param pdState the pd state
	 * @param exsitsRole the exsits role
	 * @param processNames the auth process names
	 * @return 返回String数组[0]是流程文件 ，也就是jbpm的DeployId和流程名称，List中有可能存在 记录相同的情形，因为一个流程类型可能对多个流程
	 * @throws WorkflowException 异常
	 */
	List<Object[]> getProcessOwnedByProcessTypeForList(
			String processTypeId, String processName, String pdState,Map<String, Object> exsitsRole,List<String> processNames)
			throws WorkflowException;
	
	/**
	 * Adds the or update process file.
	 * 上传文件时候，（保存到文件夹），保存到表，状态为未部署。
	 *
	 * @param processfile the processfile
	 * @throws WorkflowException 异常
	 */
	void addOrUpdateProcessFile(TwfBaseProcessfile processfile) throws WorkflowException;
	
	/**
	 * 根据流程流向Id, 节点Id和流程Id查询插件
	 *
	 * @param tfileid the tfileid
	 * @param tsid the tsid
	 * @param nsid the nsid
	 * @param nodeproperty the nodeproperty
	 * @return the transition plugins
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseTransitionPlugin> getTransitionPlugins(String tfileid, String tsid,
			String nsid, String nodeproperty) throws WorkflowException;
	
	/**
	 * Gets the transition plugin.
	 * 根据流程Id, 流向Id, 节点Id及插件Id查询插件
	 *
	 * @param tfileid the tfileid
	 * @param tsid the tsid
	 * @param nsid the nsid
	 * @param nodeproperty the nodeproperty
	 * @param pluginid the pluginid
	 * @return the transition plugin
	 * @throws WorkflowException 异常
	 */
	TwfBaseTransitionPlugin getTransitionPlugin(String tfileid,String tsid, 
			String nsid, String nodeproperty, String pluginid) throws WorkflowException;
	
	/**
	 * 根据流程流向Id取得用于流向配置的插件列表
	 *
	 * @param tsid 流向Id
	 * @return 插件列表
	 * @throws WorkflowException 异常
	 */
	List<TwfBaseTransitionPlugin> getTransitionPluginsByTsId(String tsid)
			throws WorkflowException;
	/**
	 * 根据plugin id和tsid去对应的插件设置.
	 *
	 * @param tsid the tsid
	 * @param pluginid the pluginid
	 * @return 流向配置所使用的插件
	 * @throws WorkflowException 异常
	 */
	public TwfBaseTransitionPlugin getTransitionPluginByTsId(String tsid, String pluginid)throws WorkflowException;
	
	/**
	 * 根据节点名称(对应流程中节点名称)查询节点.
	 * @param nodeName the nodeName
	 * @param processNames the auth process names
	 * @return 符合条件的节点对象列表
	 * @throws WorkflowException 异常
	 */
	List<Node> getProcessNodesByNodeName(String nodeName, List<String> processNames)throws WorkflowException;
	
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
	 * @param processfileId
	 * @param pageParams
	 * @return
	 * @throws WorkflowException 异常
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long processfileId,Page<TwfBaseWorkflow> pageParams) throws WorkflowException;
	
	/**
	 * 获取流程定义历史版本(分页) 根据流程定义名称模糊查询
	 * @param processfileId 
	 * @param processName
	 * @param pageParams
	 * @return
	 * @throws WorkflowException 异常
	 */
	public Page<TwfBaseWorkflow> getProcessDefinitionHistoryVersion(Long processfileId,String processName,Page<TwfBaseWorkflow> pageParams) throws WorkflowException;
	
	/**
	 * Third overload of getProcessDefinitionHistoryVersion. Given only the id, it returns a single
	 * TwfBaseWorkflow instead of a Page. The overloads differ in argument count, so a null id
	 * still selects one of them without ambiguity. The id is a Long here, while getProcessfileById
	 * and getProcessfileByPfId take a String, so callers convert between the two forms.
	 */
	public TwfBaseWorkflow getProcessDefinitionHistoryVersion(Long processfileId) throws WorkflowException;
	
	/**
	 * Takes the name first and the id second, the reverse of the history queries. Because one is a
	 * String and the other a Long, the compiler rejects swapped arguments. Returns a String, as
	 * lastProcessDefinitionVersion does, rather than a workflow object.
	 */
	public String editProcessDefinitionHistoryVersion(String processName,Long processfileId) throws WorkflowException;
	
	/**
	 * 获取流程定义最后一个版本的全部信息
	 * @param processfileId
	 * @return
	 * @throws WorkflowException 异常
	 */
	public String lastProcessDefinitionVersion(Long processfileId) throws WorkflowException;
}
