/*
 * Reports a match when the parameter's string form is longer than a configurable limit, 1000
 * characters by default, so only long values match. Null is read as an empty string and so never
 * matches unless the limit is negative.
 */
package com.alsabex.workflow.workflowDesign.plugin.matcher;

/**
 * 类型匹配类.
 * <p>Title: ClobMatcher.java</p>
 * <p>Description: 流程设计器,提供与插件类型相匹配的功能.</p>
 */
public class ClobMatcher implements PluginTypeMatcher {

	/**
	 * 匹配类型字符串长度.
	 */
	private int stringLength = 1000;

	@Override
	public boolean matches(final Object paramName) {
		boolean isMatches = false;
		String paramNameStr = "";
		
		if (paramName == null) {
			paramNameStr = "";
		} else {
			paramNameStr = String.valueOf(paramName);
		}
		// The bound is strict: with the default limit a 1001-character value matches and a
		// 1000-character value does not.
		if (paramNameStr.length() > this.stringLength) {
			isMatches = true;
		}
		return isMatches;
	}
	
	/**
	 * @return the stringLength
	 */
	public int getStringLength() {
		return stringLength;
	}
	
	/**
	 * @param stringLength
	 *            the stringLength to set
	 */
	public void setStringLength(final int stringLength) {
		this.stringLength = stringLength;
	}

}
