package com.alsabex.workflow.workflowInterface;

import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfBaseConfig;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.util.List;

/**
 * Maintenance of actor settings (办理人设置) and the config values attached to them. Each method
 * declares WorkflowException. The checkSame* queries exist so a caller can reject duplicate names,
 * aliases and prefixes before saving.
 */
public interface IWorkflowConfigService {

	/**
	 * Paged lookup filtered by configClass and configName. Here orderBy comes before order, which
	 * is the reverse of the ITaskService page queries. Both are Strings, so mixing up the two
	 * conventions still compiles.
	 */
	public Page<TwfBaseActorSetting> queryActorSettings(
			Page page, String orderBy, String order,
			String configClass, String configName) throws WorkflowException;
	/**
	 * Same filters and ordering arguments as queryActorSettings, without paging. It returns the
	 * whole matching list.
	 */
	public List<TwfBaseActorSetting> getActorSettings(
			String orderBy, String order, String configClass,
			String configName) throws WorkflowException;
	/**
	 * 根据办理人设置ID获取对应的办理人设置对象
	 * @param id
	 * @return TwfBaseActorSetting 办理人设置对象
	 */
	public TwfBaseActorSetting getActorSettingById(String id) throws WorkflowException;
	/**
	 * 检查是否有设置名称相同的办理人
	 * @param name 检查是否重复的名称
	 * @return true:存在相同名称的设置
	 */
	public boolean checkSameName(String name)throws WorkflowException;
	/**
	 * 检查是否有设置别名相同的办理人
	 * @param alias 检查是否重复的别名
	 * @return true:存在相同别名的设置
	 */
	public boolean checkSameAlias(String alias)throws WorkflowException;
	/**
	 * 检查是否有设置变量前缀相同的办理人
	 * @param prefix 检查是否重复的变量前缀
	 * @return true:存在相同变量前缀的设置
	 */
	public boolean checkSamePrefix(String prefix)throws WorkflowException;
	/**
	 * 保存办理人设置
	 * @param actorSettings 需要保存的办理人设置对象
	 */
	public void saveActorSetting(TwfBaseActorSetting actorSettings)throws WorkflowException;
	/**
	 * 根据办理人设置ID删除对应的办理人设置
	 * @param bms 办理人设置ID字符串
	 */
	public void delActorSettingByIds(String bms)throws WorkflowException;
	/**
	 * 根据配置项获取相应的办理人设置
	 * @param configClass 配置项
	 * @param configName 配置名称
	 * @return List<TwfBaseActorSetting>
	 */
	public List<TwfBaseActorSetting> getActorSettingsByConfigClass(String configClass,String configName) throws WorkflowException;
	/**
	 * 保存办理人设置配置值
	 * @param twfBaseConfig 需要保存的办理人设置配置值对象
	 */
	public void saveConfig(TwfBaseConfig twfBaseConfig)throws WorkflowException;
	/**
	 * 根据办理人设置与配置项的关联ID保存该关联下的配置值
	 * @param id 设置与配置项关联的ID
	 * @param vw
	 * @param configValue 配置的值
	 */
	public void saveActorSettingConfig(String id, String vw,String configValue) throws WorkflowException;
}
