/*
 * Base for actor resolvers: each subclass sets a one-character prefix in its constructor, match
 * picks the entries that carry that prefix, and parseActors turns those entries into a map of user
 * rows, using the injected UupUtil for the lookups.
 */
package com.alsabex.workflow.actorSettingInterface;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.uupInterface.UupUtil;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractActorSetting {

	private UupUtil uupInterface;

	@Autowired
	public void setUupInterface(UupUtil uupInterface) {
		this.uupInterface = uupInterface;
	}

	public UupUtil getUupInterface() {
		return uupInterface;
	}

	protected String prefix = "";

	/**
	 * With the default empty prefix any non-empty string matches, while null or empty input never
	 * matches; for example "o12,Sales" matches the prefix "o".
	 */
	public boolean match(String actorInfo) throws WorkflowException{
		if(actorInfo != null && !"".equals(actorInfo)){
			if(actorInfo.startsWith(prefix))
				return true;
			else
				return false;
		} else{
			return false;
		}
	}

	public abstract Map<String, Object[]> parseActors(Collection<String> actorInfos, String taskId) throws WorkflowException;

	/**
	 * 设置前缀
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
