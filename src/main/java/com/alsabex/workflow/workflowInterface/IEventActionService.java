package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.TWfInfoEventAction;
import com.alsabex.workflow.bo.TWfInfoEventActionType;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.util.List;
import java.util.Map;

/**
 * Service for event action types and event actions. Each has a full list, a lookup by id, a paged
 * list, a paged search that takes a Map of conditions, a save, and a delete by one id or by an id
 * array. All of these declare WorkflowException. Only the two name checks do not, and they return
 * a plain boolean. Method names such as getEventActon are spelled as declared, and callers must
 * use that spelling.
 */
public interface IEventActionService {

	/**
	 * 取得所有事件类型
	 * @return
	 * @throws WorkflowException
	 */
	public abstract List<TWfInfoEventActionType> getEventActonTypes()
			throws WorkflowException;
	
	
	
	/**
	 * 取得事件类型
	 * 
	 * @param eventActionTypeId
	 * @return
	 * @throws WorkflowException
	 */
	public abstract TWfInfoEventActionType getEventActonType(String eventActionTypeId)
			throws WorkflowException;
	

	
	/**
	 * 取得事件类型的列表
	 * 
	 * @param page
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventActionType> getEventActonTypes(
			Page<TWfInfoEventActionType> page) throws WorkflowException;

	/**
	 * 搜索事件类型的列表
	 * 
	 * @param page
	 * @param map
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventActionType> findEventActonTypes(Page<TWfInfoEventActionType> page,
			Map<String, Object> map) throws WorkflowException;

	/**
	 * 保存事件类型
	 * 
	 * @param eventActionType
	 * @throws WorkflowException
	 */
	public abstract void saveEventActionType(TWfInfoEventActionType eventActionType)
			throws WorkflowException;

	
	/**
	 * 删除事件类型
	 * 
	 * @param id
	 * @throws WorkflowException
	 */
	public abstract void deleteEventActionType(String id)
			throws WorkflowException;
	/**
	 * 删除事件类型
	 * @param ids
	 * @throws WorkflowException
	 */
	public abstract void deleteEventActionType(String[] ids)
			throws WorkflowException;

	/**
	 * 取得事件列表
	 * 
	 * @return
	 * @throws WorkflowException
	 */
	public abstract List<TWfInfoEventAction> getEventActons()
			throws WorkflowException;

	
	/**
	 * 取得事件
	 * 
	 * @param eventActionId
	 * @return
	 * @throws WorkflowException
	 */
	public abstract TWfInfoEventAction getEventActon(String eventActionId)
			throws WorkflowException;

	
	/**
	 * 取得事件的列表
	 * 
	 * @param pageParam
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventAction> getEventActons(
			Page<TWfInfoEventAction> pageParam) throws WorkflowException;

	/**
	 * 保存事件
	 * 
	 * @param eventAction
	 * @throws WorkflowException
	 */
	public abstract void saveEventAction(TWfInfoEventAction eventAction)
			throws WorkflowException;

	
	/**
	 * 删除事件
	 * 
	 * @param id
	 * @throws WorkflowException
	 */
	public abstract void deleteEventAction(String id)
			throws WorkflowException;
	/**
	 * 删除多个事件
	 * @param ids
	 * @throws WorkflowException
	 */
	public abstract void deleteEventAction(String[] ids)
			throws WorkflowException;

	/**
	 * 事件的查询
	 * 
	 * @param pageParam
	 * @param map
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventAction> findEventActons(
			Page<TWfInfoEventAction> pageParam, Map<String, Object> map)
			throws WorkflowException;
	
	/**
	 * 判断是否存在同名的事件
	 * @param name
	 * @return
	 */
	public boolean checkEventByName(String name);
	
	/**
	 * 判断是否存在同名的事件类型
	 * @param name
	 * @return
	 */
	public boolean checkEventTypeByName(String name);
}
