/*
 * Provides read, search, save and delete operations for event action types and for event actions,
 * each backed by its own Hibernate DAO built when Spring injects the session factory. Reads run in
 * the class-level read-only transaction, and the save and delete methods override it with a
 * writable one. Deleting a type first bulk-deletes the event actions that reference it and then
 * deletes the type itself. setSessionFactory must have run before any other method is called,
 * because both DAOs are null until then.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TWfInfoEventAction;
import com.alsabex.workflow.bo.TWfInfoEventActionType;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.IEventActionService;
import com.strongmvc.orm.hibernate.GenericDAOHibernate;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
  * 描述：EventAction Service对象层
  */
@Service
@Transactional(readOnly = true)
@SuppressWarnings("unchecked")
public class EventActionService implements IEventActionService{

	/**
	 * DAO for event action types; deleteEventActionType also uses it to run the bulk HQL delete of
	 * event actions.
	 */
	private GenericDAOHibernate<TWfInfoEventActionType, String> eatDao; // eventAction类型表的DAO层对象
	private GenericDAOHibernate<TWfInfoEventAction, String> eaDao; // eventAction表的DAO层对象

	/**
	 * Builds both DAOs from the same session factory when Spring wires the bean, so types and
	 * actions share one Hibernate session source.
	 */
	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		eatDao = new GenericDAOHibernate<TWfInfoEventActionType, String>(
				sessionFactory, TWfInfoEventActionType.class);
		eaDao = new GenericDAOHibernate<TWfInfoEventAction, String>(sessionFactory,
				TWfInfoEventAction.class);
	}
	
	/****************** EventAction Type信息操作相关功能函数 ********************/
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActonTypes()
	 */
	public List<TWfInfoEventActionType> getEventActonTypes()
			throws WorkflowException {
		return eatDao.findAll();
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActonType(java.lang.String)
	 */
	public TWfInfoEventActionType getEventActonType(String eatId)
			throws WorkflowException {
		// Rejects a null or empty id with IllegalArgumentException before the lookup runs.
		Assert.hasLength(eatId);
		return eatDao.get(eatId);
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActonTypes(com.strongmvc.orm.hibernate.Page)
	 */
	public Page<TWfInfoEventActionType> getEventActonTypes(Page<TWfInfoEventActionType> page)
			throws WorkflowException {
		return eatDao.findAll(page);
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#findEventActonTypes(com.strongmvc.orm.hibernate.Page, java.util.Map)
	 */
	public Page<TWfInfoEventActionType> findEventActonTypes(Page<TWfInfoEventActionType> page
			, Map<String, Object> params) throws WorkflowException {
		// Both arguments are required, and an empty params map yields an unfiltered page.
		Assert.notNull(page);
		Assert.notNull(params);
		//存放查询条件的集合对象
		List<Criterion> crs = new ArrayList<Criterion>();		
		
		//eventAction Type Name
		String eatName = (String) params.get("eatName");
		// This is a substring match: eatName 'mail' matches both 'sendmail' and 'mailer'. A null
		// or empty value skips the filter.
		if (StringUtils.isNotEmpty(eatName)) {
			crs.add(Restrictions.like("eatName", eatName, MatchMode.ANYWHERE));
		}				
		
		// An empty criteria array applies no restriction, so only the paging in page takes effect.
		return eatDao.findByCriteria(page, crs.toArray(new Criterion[crs
		                .size()]));		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#saveEventActionType(com.alsabex.workflow.bo.TWfInfoEventActionType)
	 */
	@Transactional(readOnly = false)
	public void saveEventActionType(TWfInfoEventActionType type)
			throws WorkflowException {
		eatDao.save(type);		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#deleteEventActionType(java.lang.String)
	 */
	@Transactional(readOnly = false)
	public void deleteEventActionType(String eatId) throws WorkflowException {
		// Dependent event actions are removed first, in the same writable transaction, so no
		// action is left pointing at the type deleted below.
		String hql = "delete TWfInfoEventAction where TWfInfoEventActionType.eatId=?";
		eatDao.createQuery(hql, new Object[] { eatId }).executeUpdate();
		// Runs only after the bulk delete. Reversing the order would leave actions referring to a
		// type that no longer exists.
		eatDao.delete(eatId);
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#deleteEventActionType(java.lang.String[])
	 */
	@Transactional(readOnly = false)
	public void deleteEventActionType(String[] eatIds) throws WorkflowException {
		// Wraps the ids so that setParameterList can expand :ids into one placeholder per id.
		List<String> ids = Arrays.asList(eatIds);
		// Uses a named parameter because the IN list length varies, which is why createQuery gets
		// an empty positional array.
		String hql = "delete TWfInfoEventAction where TWfInfoEventActionType.eatId in (:ids)";
		eatDao.createQuery(hql, new Object[] {}).setParameterList("ids", ids)
				.executeUpdate();
		eatDao.delete(eatIds);
	}
	
	/*************************** EventAction信息操作相关功能函数 **************************/
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActons()
	 */
	public List<TWfInfoEventAction> getEventActons() throws WorkflowException {
		return eaDao.findAll();		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActon(java.lang.String)
	 */
	public TWfInfoEventAction getEventActon(String eaId) throws WorkflowException {
		// Applies the same null or empty check as getEventActonType.
		Assert.hasLength(eaId);
		return eaDao.get(eaId);		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#getEventActons(com.strongmvc.orm.hibernate.Page)
	 */
	public Page<TWfInfoEventAction> getEventActons(Page<TWfInfoEventAction> page)
			throws WorkflowException {		
		return eaDao.findAll(page);
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#saveEventAction(com.alsabex.workflow.bo.TWfInfoEventAction)
	 */
	@Transactional(readOnly = false)
	public void saveEventAction(TWfInfoEventAction ea) throws WorkflowException {
		eaDao.save(ea);
		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#deleteEventAction(java.lang.String)
	 */
	@Transactional(readOnly = false)
	public void deleteEventAction(String eaId) throws WorkflowException {
		eaDao.delete(eaId);		
	}

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#deleteEventAction(java.lang.String[])
	 */
	@Transactional(readOnly = false)
	public void deleteEventAction(String[] eaIds) throws WorkflowException {
		eaDao.delete(eaIds);		
	}
	
	/* (non-Javadoc)
	 * @see com.alsabex.workflow.workflowInterface.IEventActionService#findEventActons(com.strongmvc.orm.hibernate.Page, java.util.Map)
	 */
	public Page<TWfInfoEventAction> findEventActons(
			Page<TWfInfoEventAction> page, Map<String, Object> params)
			throws WorkflowException {
		Assert.notNull(page);
		Assert.notNull(params);
		//存放查询条件的集合对象
		List<Criterion> crs = new ArrayList<Criterion>();		
		
		
		//eventAction Type id
		String eatId = (String)params.get("eatId");		
		// An eatId of '-1' is treated like an absent type id, so actions of every type are
		// returned.
		if(StringUtils.isNotEmpty(eatId) && !"-1".equals(eatId)){
			crs.add(Restrictions.eq("TWfInfoEventActionType.eatId", eatId));
		}
		
		//eventAction name
		String eaName = (String) params.get("eaName");
		if (StringUtils.isNotEmpty(eaName)) {
			// The name and class filters below are both substring matches and are added only when
			// their value is non-empty.
			crs.add(Restrictions.like("eaName", eaName, MatchMode.ANYWHERE));
		}		
		
		//eventAction类路径 class
		String eaClass = (String) params.get("eaClass");
		if (StringUtils.isNotEmpty(eaClass)) {
			crs.add(Restrictions.like("eaClass", eaClass, MatchMode.ANYWHERE));
		}	
			
		return eaDao.findByCriteria(page, crs.toArray(new Criterion[crs
		                .size()]));		
	}
	
	/**
	 * 检查是否存在重名事件
	 * */
	public boolean checkEventByName(String name){
		
		// Exact match on eaName. Returns true when at least one event action already has that
		// name, so a caller can refuse a duplicate before saving.
		List list=eaDao.find("from TWfInfoEventAction t where t.eaName=? ",new Object[]{name});
		if(list.size()==0)
			return false;
		else
			return true;
	}
	/**
	 * 检查是否存在重名事件类型
	 * */
	public boolean checkEventTypeByName(String name){
		
		// Exact match on eatName. Returns true when any event action type already uses the name.
		List list=eatDao.find("from TWfInfoEventActionType t where t.eatName=? ",new Object[]{name});
		if(list.size()==0)
			return false;
		else
			return true;
	}
	
	

}
