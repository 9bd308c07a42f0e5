/*
 * Keeps one list of plugin type descriptors in a static field, so the static getter and every
 * instance share the same list.
 */
package com.alsabex.workflow.workflowDesign.plugin.type;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建插件.
 * <p>Title: 插件类型类</p>
 * <p>Description: 流程设计器,用于描述插件类型信息（静态）.</p>
 */
public class PluginType {

	/**
	 * 插件类型列表.
	 */
	private static List<PluginTypeInfo> pluginTypes = new ArrayList<PluginTypeInfo>(0);	
	

	public static List<PluginTypeInfo> getPluginTypes() {
		return pluginTypes;
	}

	/**
	 * An instance call replaces the shared static list for every caller.
	 */
	public void setPluginTypes(List<PluginTypeInfo> pluginTypes) {
		PluginType.pluginTypes = pluginTypes;
	}
}
