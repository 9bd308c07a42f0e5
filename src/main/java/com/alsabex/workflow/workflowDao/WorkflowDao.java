/*
 * Generic Hibernate DAO typed to Object with Long keys, so one instance can save, delete and query
 * any mapped entity through the current session. HQL goes through createQuery or createNamedQuery,
 * and native SQL goes through createSqlQuery, which binds positional parameters and sets the ROW
 * transformer. Paging works in two ways: HQL paging counts the rows with a scrollable cursor in
 * fillPage, while native SQL paging counts with a wrapping count(*) query, and both then fetch
 * only the requested slice.
 */
package com.alsabex.workflow.workflowDao;

import com.strongmvc.orm.hibernate.GenericDAOHibernate;
import com.strongmvc.orm.hibernate.Page;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.SessionFactory;
import org.hibernate.transform.BasicTransformerAdapter;

/**
 * 工作流通用DAO：可保存、删除、查询任何已映射的实体，并执行原生SQL
 */
public class WorkflowDao extends GenericDAOHibernate<Object, Long> {

	// 原生SQL的每一行都返回Object[]（单列时也是）
	private static final BasicTransformerAdapter ROW = new BasicTransformerAdapter() {
		// excuteSqlForPage depends on this when it reads count[0] from the single column of its
		// count query.
		public Object transformTuple(Object[] tuple, String[] aliases) {
			return tuple;
		}
	};

	public WorkflowDao(SessionFactory sessionFactory, Class entityClass) {
		super(sessionFactory, entityClass);
	}

	/**
	 * 保存或更新；传入集合时逐个保存
	 */
	public void save(Object entity) {
		// Each element is passed to saveOrUpdate in iteration order. Nothing is flushed here;
		// flush() does that when it is called.
		if (entity instanceof Collection) {
			for (Object o : (Collection) entity) {
				getSession().saveOrUpdate(o);
			}
		} else {
			getSession().saveOrUpdate(entity);
		}
	}

	/**
	 * 删除实体；传入集合时逐个删除
	 */
	public void delete(Object entity) {
		if (entity instanceof Collection) {
			for (Object o : (Collection) entity) {
				getSession().delete(o);
			}
		} else {
			getSession().delete(entity);
		}
	}

	/**
	 * Unlike delete, a Collection argument is handed to the session as it is, without iterating
	 * over its elements.
	 */
	public void deleteObject(Object entity) {
		getSession().delete(entity);
	}

	/**
	 * Detaches the entity from the session, so later changes to it are not written on flush.
	 */
	public void evict(Object entity) {
		getSession().evict(entity);
	}

	public void flush() {
		getSession().flush();
	}

	/**
	 * 唯一结果，无记录时返回null
	 */
	public <X> X findUnique(String hql, Object... values) {
		// uniqueResult throws Hibernate's NonUniqueResultException when there is more than one
		// row. The cast to X is unchecked, so a wrong type only fails at the caller.
		return (X) createQuery(hql, values).uniqueResult();
	}

	/**
	 * HQL分页查询
	 */
	public Page find(Page page, String hql, Object... values) {
		return fillPage(page, createQuery(hql, values));
	}

	/**
	 * 命名参数的HQL查询，集合参数按列表绑定
	 */
	public List findNamed(String hql, Map<String, Object> values) {
		return createNamedQuery(hql, values).list();
	}

	/**
	 * Paged form of findNamed, which uses the same fillPage counting as find.
	 */
	public Page findNamed(Page page, String hql, Map<String, Object> values) {
		return fillPage(page, createNamedQuery(hql, values));
	}

	/**
	 * 原生SQL查询，?参数依次绑定；orderBy须已拼在sql里
	 */
	public List<Object[]> excuteSqlForList(String sql, List<Object> values) {
		return createSqlQuery(sql, values).list();
	}

	/**
	 * 原生SQL分页查询，orderBy为" order by ..."或""
	 */
	public Page excuteSqlForPage(Page page, String sql, List<Object> values,
			String orderBy) {
		// The whole statement is wrapped as a subquery so that DISTINCT and GROUP BY are counted
		// correctly, and orderBy is appended only to the data query. Example: a statement that
		// returns 25 rows, with getFirst() 20 and pageSize 10, sets the total to 25 and then skips
		// 20 rows, returning the last 5.
		Object[] count = (Object[]) createSqlQuery(
				"select count(*) from (" + sql + ")", values).uniqueResult();
		// Going through Number accepts whatever numeric type the driver returns for count(*), such
		// as BigDecimal or Long.
		page.setTotalCount(((Number) count[0]).longValue());
		page.setResult(createSqlQuery(sql + orderBy, values).setFirstResult(
				page.getFirst()).setMaxResults(page.getPageSize()).list());
		return page;
	}

	private Query createNamedQuery(String hql, Map<String, Object> values) {
		Query query = getSession().createQuery(hql);
		// values must not be null here, unlike in createSqlQuery. A Collection value is bound with
		// setParameterList so that it can fill an IN (:name) list.
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (e.getValue() instanceof Collection) {
				query.setParameterList(e.getKey(), (Collection) e.getValue());
			} else {
				query.setParameter(e.getKey(), e.getValue());
			}
		}
		return query;
	}

	private SQLQuery createSqlQuery(String sql, List<Object> values) {
		SQLQuery query = getSession().createSQLQuery(sql);
		// A null values list binds nothing. Index i starts at zero, matching Hibernate's numbering
		// of positional ? parameters.
		for (int i = 0; values != null && i < values.size(); i++) {
			query.setParameter(i, values.get(i));
		}
		query.setResultTransformer(ROW);
		return query;
	}

	// 总数按完整查询的行数计算（含group by、子查询时也正确）
	private Page fillPage(Page page, Query query) {
		// After last(), the total is the zero-based row number plus one. Example: 37 rows leave
		// the cursor at row 36, which gives 37. An empty result makes last() false, which gives 0.
		ScrollableResults rows = query.scroll();
		page.setTotalCount(rows.last() ? rows.getRowNumber() + 1 : 0);
		// The cursor is closed before the same Query object is run a second time for the page
		// slice.
		rows.close();
		page.setResult(query.setFirstResult(page.getFirst()).setMaxResults(
				page.getPageSize()).list());
		return page;
	}
}
