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
	 * Paged lookup filtered by asName, asAlias, asPrefix and asIsActive.
	 */
	public Page<TwfBaseActorSetting> queryActorSettings(
			Page page, String asName, String asAlias,
			String asPrefix, String asIsActive) throws WorkflowException;
	/**
	 * Same filters as queryActorSettings, without paging. It returns the
	 * whole matching list.
	 */
	public List<TwfBaseActorSetting> getActorSettings(
			String asName, String asAlias, String asPrefix,
			String asIsActive) throws WorkflowException;
	/**
	 * 根据办理人设置ID获取对应的办理人设置对象
	 * @param asId
	 * @return TwfBaseActorSetting 办理人设置对象
	 */
	public TwfBaseActorSetting getActorSettingById(String asId) throws WorkflowException;
	/**
	 * 检查是否有设置名称相同的办理人
	 * @param asName 检查是否重复的名称
	 * @return true:存在相同名称的设置
	 */
	public boolean checkSameName(String asName)throws WorkflowException;
	/**
	 * 检查是否有设置别名相同的办理人
	 * @param asAlias 检查是否重复的别名
	 * @return true:存在相同别名的设置
	 */
	public boolean checkSameAlias(String asAlias)throws WorkflowException;
	/**
	 * 检查是否有设置变量前缀相同的办理人
	 * @param asPrefix 检查是否重复的变量前缀
	 * @return true:存在相同变量前缀的设置
	 */
	public boolean checkSamePrefix(String asPrefix)throws WorkflowException;
	/**
	 * 保存办理人设置
	 * @param actorSetting 需要保存的办理人设置对象
	 */
	public void saveActorSetting(TwfBaseActorSetting actorSetting)throws WorkflowException;
	/**
	 * 根据办理人设置ID删除对应的办理人设置
	 * @param ids 办理人设置ID字符串
	 */
	public void delActorSettingByIds(String ids)throws WorkflowException;
	/**
	 * 根据配置项获取相应的办理人设置
	 * @param configClass 配置项
	 * @param asIsactive
	 * @return List<TwfBaseActorSetting>
	 */
	public List<TwfBaseActorSetting> getActorSettingsByConfigClass(String configClass,String asIsactive) throws WorkflowException;
	/**
	 * 保存办理人设置配置值
	 * @param config 需要保存的办理人设置配置值对象
	 */
	public void saveConfig(TwfBaseConfig config)throws WorkflowException;
	/**
	 * 保存assigner、reAssigner、manager三类配置值
	 * @param assigner
	 * @param reAssigner
	 * @param manager
	 */
	public void saveActorSettingConfig(String assigner, String reAssigner,String manager) throws WorkflowException;
}
