package com.alsabex.workflow.workflowDesign.plugin.matcher;

import java.io.Serializable;

/**
 * 可序列化接口.
 * <p>Title: PluginTypeMatcher.java</p>
 * <p>Description: 流程设计器,插件匹配的接口.</p>
 */
public interface PluginTypeMatcher extends Serializable {

	/**
     * 匹配的方法 .
     * @param paramName the paramName
     * @return boolean
     */
    boolean matches(Object paramName);
}
