/*
 * Resolves entries like "u42,Alice" to the rows getUserInfoById returns for user 42, each keyed by
 * its first field.
 */
package com.alsabex.workflow.actorSettingInterface;

import com.alsabex.workflow.exception.WorkflowException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PersonActorSetting extends AbstractActorSetting {

	public PersonActorSetting() {
		super.setPrefix("u");
	}

	@Override
	public Map<String, Object[]> parseActors(Collection<String> actorInfos, String taskId)
			throws WorkflowException {
		Map<String, Object[]> actorMap = new LinkedHashMap<String, Object[]>(0);
		if(actorInfos == null || actorInfos.isEmpty())
			return actorMap;

		for (String actorInfo : actorInfos) {
			if(this.match(actorInfo)){
				// 格式：u(用户ID$...,描述)
				String[] st = actorInfo.substring(1).split(",")[0].split("\\$");
				String userId = st[0];

				// 根据用户ID获取用户信息
				List<String[]> users = getUupInterface().getUserInfoById(userId);
				if(users != null && !users.isEmpty()){
					for (String[] user : users) {
						// Rows are stored as returned; a repeated id replaces the earlier row but
						// keeps its position.
						actorMap.put(user[0], user);
					}
				}
			}
		}
		return actorMap;
	}
}
