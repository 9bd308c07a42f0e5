/*
 * Reads and maintains actor-setting records and the configuration rows that group them, through
 * HQL queries run on the DAO returned by getServiceDAO. The searches build their HQL and a
 * positional parameter list side by side. A clause is added only for each filter that is neither
 * null nor empty, so clauses and values must be appended in the same order. The class-level
 * transaction is read-only, and each method that saves or deletes declares a writable one.
 * saveActorSettingConfig rewrites the configuration rows of three classes, and
 * getActorSettingsByConfigClass joins them back to actor settings by matching a row's value to a
 * setting's flag.
 */
package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfBaseConfig;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.IWorkflowConfigService;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 参与者设置Service.
 * 
 */
@Service
@Transactional(readOnly = true)
public class WorkflowConfigService extends BaseService implements
		IWorkflowConfigService {

	/**
	 * @see IWorkflowConfigService#queryActorSettings(Page, String, String,
	 *      String, String)
	 */
	public Page<TwfBaseActorSetting> queryActorSettings(
			Page page, String asName, String asAlias,
			String asPrefix, String asIsActive) throws WorkflowException {
		// Starting with the always-true 1=1 lets every optional filter below be appended the same
		// way, with " and ".
		StringBuffer hql = new StringBuffer(
				"from TwfBaseActorSetting t where 1=1");

		List<Object> valueLst = new ArrayList<Object>(0);
		if (asName != null && !"".equals(asName)) {
			hql.append(" and ").append(" t.asName like ?");
			// Text filters match anywhere in the column: asName "abc" binds "%abc%".
			valueLst.add(new StringBuilder("%").append(asName).append("%")
					.toString());
		}

		if (asAlias != null && !"".equals(asAlias)) {
			hql.append(" and ").append(" t.asAlias like ?");
			valueLst.add(new StringBuilder("%").append(asAlias).append("%")
					.toString());
		}

		if (asPrefix != null && !"".equals(asPrefix)) {
			hql.append(" and ").append(" t.asPrefix like ?");
			valueLst.add(new StringBuilder("%").append(asPrefix).append("%")
					.toString());
		}

		if (asIsActive != null && !"".equals(asIsActive)) {
			hql.append(" and ").append(" t.asIsActive = ?");
			// The active flag is compared exactly, not with a pattern.
			valueLst.add(asIsActive);
		}

		// Results are ordered by sequence, and settings with equal sequence are ordered by active
		// flag descending.
		hql.append(" order by t.asSequence, t.asIsActive desc");
		// The DAO fills the page and returns it, and that result replaces the caller's page
		// reference.
		page = getServiceDAO().find(page, hql.toString(), valueLst.toArray());
		return page;
	}

	/**
	 * @see IWorkflowConfigService#getActorSettings(String, String, String,
	 *      String)
	 */
	public List<TwfBaseActorSetting> getActorSettings(String asName,
			String asAlias, String asPrefix, String asIsActive)
			throws WorkflowException {
		// Same filters and ordering as queryActorSettings, but the whole matching list is returned
		// without paging.
		StringBuffer hql = new StringBuffer(
				"from TwfBaseActorSetting t where 1=1");

		List<Object> valueLst = new ArrayList<Object>(0);
		if (asName != null && !"".equals(asName)) {
			hql.append(" and ").append(" t.asName like ?");
			valueLst.add(new StringBuilder("%").append(asName).append("%")
					.toString());
		}

		if (asAlias != null && !"".equals(asAlias)) {
			hql.append(" and ").append(" t.asAlias like ?");
			valueLst.add(new StringBuilder("%").append(asAlias).append("%")
					.toString());
		}

		if (asPrefix != null && !"".equals(asPrefix)) {
			hql.append(" and ").append(" t.asPrefix like ?");
			valueLst.add(new StringBuilder("%").append(asPrefix).append("%")
					.toString());
		}

		if (asIsActive != null && !"".equals(asIsActive)) {
			hql.append(" and ").append(" t.asIsActive = ?");
			valueLst.add(asIsActive);
		}

		hql.append(" order by t.asSequence, t.asIsActive desc");
		List<TwfBaseActorSetting> lst = getServiceDAO().find(hql.toString(),
				valueLst.toArray());
		return lst;
	}

	/**
	 * @see IWorkflowConfigService#getActorSettingById(String)
	 */
	public TwfBaseActorSetting getActorSettingById(String asId)
			throws WorkflowException {
		if (asId == null || "".equals(asId)) {
			throw new WorkflowException("参数错误:asId不能为null或\"\"!");
		}

		String hql = "from TwfBaseActorSetting t where t.asId = ?";
		// asId must parse as a long: a value such as "x" makes Long.valueOf throw
		// NumberFormatException, not WorkflowException.
		TwfBaseActorSetting as = getServiceDAO().findUnique(hql,
				new Object[] { Long.valueOf(asId) });
		return as;
	}

	/**
	 * @see IWorkflowConfigService#checkSameName(String)
	 */
	public boolean checkSameName(String asName) throws WorkflowException {
		// An absent name counts as no duplicate, so the caller gets false rather than an error.
		if (asName == null || "".equals(asName)) {
			return false;
		}

		String hql = "from TwfBaseActorSetting t where t.asName = ?";
		// Matching is exact, and one or more rows with the same name yield true.
		List lst = getServiceDAO().find(hql, new Object[] { asName });
		if (lst.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * @see IWorkflowConfigService#checkSameAlias(String)
	 */
	public boolean checkSameAlias(String asAlias) throws WorkflowException {
		// Same rule as checkSameName, applied to the alias column.
		if (asAlias == null || "".equals(asAlias)) {
			return false;
		}

		String hql = "from TwfBaseActorSetting t where t.asAlias = ?";
		List lst = getServiceDAO().find(hql, new Object[] { asAlias });
		if (lst.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * @see IWorkflowConfigService#checkSamePrefix(String)
	 */
	public boolean checkSamePrefix(String asPrefix) throws WorkflowException {
		// Same rule as checkSameName, applied to the prefix column.
		if (asPrefix == null || "".equals(asPrefix)) {
			return false;
		}

		String hql = "from TwfBaseActorSetting t where t.asPrefix = ?";
		List lst = getServiceDAO().find(hql, new Object[] { asPrefix });
		if (lst.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * @see IWorkflowConfigService#saveActorSetting(TwfBaseActorSetting)
	 */
	@Transactional(readOnly = false)
	public void saveActorSetting(TwfBaseActorSetting actorSetting)
			throws WorkflowException {
		// A null setting is ignored without error.
		if (actorSetting == null) {
			return;
		}

		getServiceDAO().save(actorSetting);
	}

	/**
	 * @see IWorkflowConfigService#delActorSettingByIds(String)
	 */
	@Transactional(readOnly = false)
	public void delActorSettingByIds(String ids) throws WorkflowException {
		if (ids == null || "".equals(ids)) {
			return;
		}

		// Each comma-separated piece is one id, so "3,5" deletes settings 3 and 5. split drops a
		// trailing comma, but an empty piece between two commas reaches getActorSettingById and
		// throws there.
		String[] asIds = ids.split(",");
		for (String asId : asIds) {
			TwfBaseActorSetting actorSetting = getActorSettingById(asId);
			getServiceDAO().deleteObject(actorSetting);
		}
	}

	/**
	 * @see IWorkflowConfigService#getActorSettingsByConfigClass(String,
	 *      String)
	 */
	public List<TwfBaseActorSetting> getActorSettingsByConfigClass(
			String configClass, String asIsactive) throws WorkflowException {
		// When no config class is given, an empty list is returned, never null.
		List<TwfBaseActorSetting> lst = new ArrayList<TwfBaseActorSetting>(0);
		if (configClass == null || "".equals(configClass)) {
			return lst;
		}

		List<Object> valueLst = new ArrayList<Object>(0);
		valueLst.add(configClass);
		// The join condition config.cgValue = t.asFlag is appended after the optional active
		// filter, so the parameters stay in the order class, then active flag.
		String hql = "select t from TwfBaseConfig config, TwfBaseActorSetting t where config.cgClass = ?";
		if (asIsactive != null && !"".equals(asIsactive)) {
			hql += " and t.asIsActive = ?";
			valueLst.add(asIsactive);
		}
		hql += " and config.cgValue = t.asFlag order by t.asSequence, t.asIsActive desc";

		lst = getServiceDAO().find(hql, valueLst.toArray());

		return lst;
	}

	/**
	 * @see IWorkflowConfigService#saveConfig(TwfBaseConfig)
	 */
	@Transactional(readOnly = false)
	public void saveConfig(TwfBaseConfig config) throws WorkflowException {
		if (config == null) {
			return;
		}

		getServiceDAO().save(config);
	}

	/**
	 * @see IWorkflowConfigService#saveActorSettingConfig(String, String,
	 *      String)
	 */
	@Transactional(readOnly = false)
	public void saveActorSettingConfig(String assigner, String reAssigner,
			String manager) throws WorkflowException {
		// Each class "ag", "ra" and "mg" holds one comma-separated list, and a null argument
		// leaves that class's rows as they are.
		saveActorSettingConfigByCgClass(assigner, "ag");
		saveActorSettingConfigByCgClass(reAssigner, "ra");
		saveActorSettingConfigByCgClass(manager, "mg");
	}

	/**
	 * Reached only through saveActorSettingConfig, so its deletes and saves run inside that call's
	 * writable transaction.
	 */
	@Transactional(readOnly = false)
	private void saveActorSettingConfigByCgClass(String alias, String cgClass)
			throws WorkflowException {
		// Null means no change. An empty string is checked only after the delete, so it clears the
		// class's rows and adds none.
		if (alias == null) {
			return;
		}

		// 先删除配置
		List<TwfBaseConfig> lst = getServiceDAO().find(
				"from TwfBaseConfig t where t.cgClass = ?",
				new Object[] { cgClass });
		if (!lst.isEmpty()) {
			for (TwfBaseConfig baseConfig : lst) {
				getServiceDAO().deleteObject(baseConfig);
			}
		}

		if ("".equals(alias)) {
			return;
		}

		// 重新设置
		String[] aliases = alias.split(",");
		// One row is saved per alias: "a,b" under class "ag" saves rows (ag, a) and (ag, b).
		for (String singleAlias : aliases) {
			TwfBaseConfig config = new TwfBaseConfig();
			config.setCgClass(cgClass);
			config.setCgValue(singleAlias);
			getServiceDAO().save(config);
		}
	}

}
