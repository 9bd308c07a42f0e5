/*
 * Resolves entries like "pP3$D7,Clerk" to the users getUserByPostAndOrg returns for post P3 in org
 * D7.
 */
package com.alsabex.workflow.actorSettingInterface;

import com.alsabex.workflow.exception.WorkflowException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PostActorSetting extends AbstractActorSetting {

	public PostActorSetting() {
		super.setPrefix("p");
	}
	
	@Override
	public Map<String, Object[]> parseActors(Collection<String> actorInfos, String taskId)
			throws WorkflowException {
		Map<String, Object[]> actorMap = new LinkedHashMap<String, Object[]>(0);
		if(actorInfos == null || actorInfos.isEmpty())
			return actorMap;

		for (String actorInfo : actorInfos) {
			if (this.match(actorInfo)) {
				// 格式：p(岗位$部门ID,岗位)
				String[] st = actorInfo.substring(1).split(",")[0].split("\\$");
				String postId = st[0];
				String orgId = st[1];

				List<String[]> users = getUupInterface()
						.getUserByPostAndOrg(postId, orgId);
				if(users != null && !users.isEmpty()){
					for (String[] user : users) {
						// Each row is rebuilt as id, name and the org taken from the entry, keyed
						// by user id.
						actorMap.put(user[0], new String[]{user[0], user[1], orgId});
					}
				}
			}
		}
		return actorMap;
	}
}
