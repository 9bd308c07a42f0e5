/*
 * Describes one plugin type by pairing a matcher, which decides whether a parameter belongs to
 * this type, with the class used to build plugin objects; the converter is only stored and
 * returned. matches needs a matcher set first, and newPlugin needs a plugin class set first.
 */
package com.alsabex.workflow.workflowDesign.plugin.type;

import com.alsabex.workflow.bo.TwfBaseNodesettingPlugin;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowDesign.plugin.matcher.PluginTypeMatcher;

/**
 * 插件类型信息描述类.
 * <p>Title: PluginTypeInfo.java</p>
 * <p>Description: 流程设计器,插件信息的描述类.</p>
 */
public class PluginTypeInfo {
	
	/**
	 *  插件类型匹配器.
	 */
	private PluginTypeMatcher matcher = null;

	/**
	 * 插件类型转换器.
	 */
	private Object converter = null;
	
	/**
	 * 插件类.
	 */
	private Class pluginClass = null;

	/**
	 * 基本插件类型信息描述类.
	 */
	public PluginTypeInfo() {
	}
	
	/**
	 * 判断是否匹配插件类型的方法.
	 * @param paramName 插件参数名称.
	 * @return boolean true:匹配,false:不匹配
	 */
	public boolean matches(final Object paramName) {
		// Delegates the whole decision to the configured matcher; with no matcher set, this call
		// throws a NullPointerException.
		return matcher.matches(paramName);
	}

	/**
	 * 获取插件对象.
	 * @return TwfBaseNodesettingPlugin 创建好的插件对象.
	 */
	public TwfBaseNodesettingPlugin newPlugin() {
		TwfBaseNodesettingPlugin plugin = null;
		try {
			// Needs an accessible no-argument constructor and a class assignable to
			// TwfBaseNodesettingPlugin. Any failure, including an unset class, becomes a
			// WorkflowException whose message names the class, or shows null.
			plugin = (TwfBaseNodesettingPlugin) pluginClass.newInstance();
		} catch (Exception e) {
			// 实例化失败时插件对象为空，使用插件类名提示
			throw new WorkflowException("无法初始化插件'"
					+ (pluginClass == null ? null : pluginClass.getName())
					+ "'");
		}
		return plugin;
	}

	public Object getConverter() {
		return converter;
	}

	public void setConverter(Object converter) {
		this.converter = converter;
	}

	public PluginTypeMatcher getMatcher() {
		return matcher;
	}

	public void setMatcher(PluginTypeMatcher matcher) {
		this.matcher = matcher;
	}

	public Class getPluginClass() {
		return pluginClass;
	}

	public void setPluginClass(Class pluginClass) {
		this.pluginClass = pluginClass;
	}
}
