/*
 * Resolves entries like "o12,Sales" to every user that getUserInfoByOrgId returns for org 12,
 * keyed by user id.
 */
package com.alsabex.workflow.actorSettingInterface;

import com.alsabex.workflow.exception.WorkflowException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class OrgActorSetting extends AbstractActorSetting{

	public OrgActorSetting() {
		super.setPrefix("o");
	}

	@Override
	public Map<String, Object[]> parseActors(Collection<String> actorInfos,
			String taskId) throws WorkflowException{
		Map<String, Object[]> actorMap = new LinkedHashMap<String, Object[]>(0);
		if(actorInfos == null || actorInfos.isEmpty())
			return actorMap;

		for (String actorInfo : actorInfos) {
			if(this.match(actorInfo)){
				// Drops the one-character prefix and keeps the text before the first comma, so
				// "o12,Sales" gives "12".
				String orgId = actorInfo.substring(1).split(",")[0];

				List<String[]> users = this.getUupInterface().getUserInfoByOrgId(orgId);
				if(users != null && !users.isEmpty()){
					for (String[] user : users) {
						// A user found under several orgs keeps one key: the later org's row
						// replaces the earlier one, while the first insertion position stays.
						actorMap.put(user[0], new String[]{user[0], user[1], orgId});
					}
				}
			}
		}
		return actorMap;
	}
}
