package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.TwfBaseNodesetting;
import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.util.Date;
import java.util.List;

/**
 * Interface for querying process instances, deployed process files and approval opinions. Every
 * method declares WorkflowException. Several methods return a raw Page or List, so the compiler
 * does not check element types and callers must cast. getProcessInfoByQueryCondition gives
 * Object[] rows, and getAllProcessFilesList follows the array layout in its own comment. The paged
 * query takes the same filters as the list query and adds only the Page.
 */
public interface IOaSystemService {
	/**
	 * 调用listener listener根据传过来的taskId取nodeSetting
	 * 
	 * @param taskId
	 * @return
	 * @throws WorkflowException
	 */
	public String getProcessNodeSettingInfo(String taskId)
			throws WorkflowException;

	/**
	 * 通过流程实例ID，取关联的业务数据的ID。 流程管理平台不需要知道业务数据的表结构，知道流程与业务数据之间的关系就可以了。
	 * 
	 * @param processInstanceId
	 * @return
	 * @throws WorkflowException
	 */
	public String getBusinessIdByProcessInstanceId(String processInstanceId)
			throws WorkflowException;

	/**
	 * 根据用户Id，查出用户所有起草的流程包括正在办理的，归档的，管理平台应该知道有哪些字段
	 * 
	 * @param page
	 * @param userId
	 * @param processType
	 * @param businessName
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws WorkflowException
	 */
	Page getStartProcessInfoByUserId(Page page, String userId,
			String processType, String businessName, Date startDate, Date endDate)
			throws WorkflowException;

	/**
	 * 根据查询条件，返回流程实例的一些信息列表
	 * 
	 * @param processName
	 * @param processStatus
	 * @param searchScope
	 * @param startDate
	 * @param endDate
	 * @param userId
	 * @param businessName
	 * @return
	 * @throws WorkflowException
	 */
	List<Object[]> getProcessInfoByQueryCondition(String processName,
			String processStatus, String searchScope, Date startDate, Date endDate,
			String userId, String businessName) throws WorkflowException;

	/**
	 * 根据查询条件，返回流程实例的一些信息列表（分页）
	 * 
	 * @param page
	 * @param processName
	 * @param processStatus
	 * @param searchScope
	 * @param startDate
	 * @param endDate
	 * @param userId
	 * @param businessName
	 * @return
	 * @throws WorkflowException
	 */
	Page getProcessInfoForPageByQueryCondition(Page page, String processName,
			String processStatus, String searchScope, Date startDate, Date endDate,
			String userId, String businessName) throws WorkflowException;

	/**
	 * 取部署过的流程名字，格式如null#--#请选择##companyDocFlow#--#companyDocFlow##holidayFlow#--#holidayFlow
	 * List中的值是一个数组类型，包括[0]流程ID；[1]流程名字；[2]流程的formId。其中[0],[1]是jbpm:pd的id和name字段
	 * 从jbpm得到的信息必须格式化后供前台展示。
	 * 
	 * @return
	 * @throws WorkflowException
	 */
	List getAllProcessFilesList() throws WorkflowException;

	/**
	 * 根据意见ID取信息意见实体
	 * 
	 * @param Id
	 * @return
	 * @throws WorkflowException
	 */
	TwfInfoApproveinfo getApproveInfoById(String Id)
			throws WorkflowException;

	/**
	 * 保存信息意见至数据库表中。
	 * 
	 * @param approveinfo
	 */
	void saveApproveInfo(TwfInfoApproveinfo approveinfo) throws WorkflowException;

	/**
	 * 通过TaskInstanceId和 jdbc层取得节点所有加签配置信息
	 * 
	 * @param taskId
	 * @return
	 */
	List<TwfBaseNodesetting> getJoinNodesByTaskInstanceId(String taskId)
			throws WorkflowException;

}
