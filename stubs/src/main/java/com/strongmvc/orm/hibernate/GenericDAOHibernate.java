/*
 * 内部框架 com.strongmvc 的替身（stand-in）：原框架无处可得，这里只有本项目调用到的成员。
 */
package com.strongmvc.orm.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * 单个实体的Hibernate DAO，工作在当前（Spring事务绑定的）Session中
 */
public class GenericDAOHibernate<T, PK extends Serializable> {

	protected SessionFactory sessionFactory;

	protected Class<T> entityClass;

	public GenericDAOHibernate(SessionFactory sessionFactory, Class<T> entityClass) {
		this.sessionFactory = sessionFactory;
		this.entityClass = entityClass;
	}

	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	public void save(T entity) {
		getSession().saveOrUpdate(entity);
	}

	public void delete(PK id) {
		getSession().delete(get(id));
	}

	public void delete(PK[] ids) {
		for (PK id : ids) {
			delete(id);
		}
	}

	public T get(PK id) {
		return (T) getSession().get(entityClass, id);
	}

	public List<T> findAll() {
		return getSession().createCriteria(entityClass).list();
	}

	public Page<T> findAll(Page<T> page) {
		return findByCriteria(page);
	}

	/**
	 * 按条件分页查询，按page的orderBy/order排序
	 */
	public Page<T> findByCriteria(Page<T> page, Criterion... criterions) {
		Criteria count = getSession().createCriteria(entityClass);
		Criteria criteria = getSession().createCriteria(entityClass);
		for (Criterion c : criterions) {
			count.add(c);
			criteria.add(c);
		}
		page.setTotalCount(((Number) count.setProjection(Projections.rowCount())
				.uniqueResult()).longValue());
		if (page.getOrderBy() != null) {
			criteria.addOrder("desc".equalsIgnoreCase(page.getOrder()) ? Order
					.desc(page.getOrderBy()) : Order.asc(page.getOrderBy()));
		}
		page.setResult(criteria.setFirstResult(page.getFirst()).setMaxResults(
				page.getPageSize()).list());
		return page;
	}

	public T findUniqueByProperty(String propertyName, Object value) {
		return (T) getSession().createCriteria(entityClass).add(
				Restrictions.eq(propertyName, value)).uniqueResult();
	}

	/**
	 * HQL查询，?参数依次绑定
	 */
	public List find(String hql, Object... values) {
		return createQuery(hql, values).list();
	}

	public Query createQuery(String hql, Object... values) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return query;
	}
}
