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
	 * @param eatId
	 * @return
	 * @throws WorkflowException
	 */
	public abstract TWfInfoEventActionType getEventActonType(String eatId)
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
	 * @param params
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventActionType> findEventActonTypes(Page<TWfInfoEventActionType> page,
			Map<String, Object> params) throws WorkflowException;

	/**
	 * 保存事件类型
	 * 
	 * @param type
	 * @throws WorkflowException
	 */
	public abstract void saveEventActionType(TWfInfoEventActionType type)
			throws WorkflowException;

	
	/**
	 * 删除事件类型
	 * 
	 * @param eatId
	 * @throws WorkflowException
	 */
	public abstract void deleteEventActionType(String eatId)
			throws WorkflowException;
	/**
	 * 删除事件类型
	 * @param eatIds
	 * @throws WorkflowException
	 */
	public abstract void deleteEventActionType(String[] eatIds)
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
	 * @param eaId
	 * @return
	 * @throws WorkflowException
	 */
	public abstract TWfInfoEventAction getEventActon(String eaId)
			throws WorkflowException;

	
	/**
	 * 取得事件的列表
	 * 
	 * @param page
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventAction> getEventActons(
			Page<TWfInfoEventAction> page) throws WorkflowException;

	/**
	 * 保存事件
	 * 
	 * @param ea
	 * @throws WorkflowException
	 */
	public abstract void saveEventAction(TWfInfoEventAction ea)
			throws WorkflowException;

	
	/**
	 * 删除事件
	 * 
	 * @param eaId
	 * @throws WorkflowException
	 */
	public abstract void deleteEventAction(String eaId)
			throws WorkflowException;
	/**
	 * 删除多个事件
	 * @param eaIds
	 * @throws WorkflowException
	 */
	public abstract void deleteEventAction(String[] eaIds)
			throws WorkflowException;

	/**
	 * 事件的查询
	 * 
	 * @param page
	 * @param params
	 * @return
	 * @throws WorkflowException
	 */
	public abstract Page<TWfInfoEventAction> findEventActons(
			Page<TWfInfoEventAction> page, Map<String, Object> params)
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
