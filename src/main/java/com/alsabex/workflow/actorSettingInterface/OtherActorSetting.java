/*
 * Resolves "s" entries, shaped "s<type>$<dept>,<desc>", to users chosen by their role relative to
 * the process starter (types 0 to 2) or to the task's current handlers (types 3 to 5). parseActors
 * walks the entries once and caches the starter id, the starter's department list, the current
 * handler set and those handlers' departments in locals, so several entries trigger each lookup
 * only once per call. Results go into one insertion-ordered map keyed by user id, so a user found
 * by several entries appears once. Entries of any other type add nothing.
 */
package com.alsabex.workflow.actorSettingInterface;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class OtherActorSetting extends AbstractActorSetting {

	private ITaskService taskService;

	@Autowired
	public void setTaskService(ITaskService taskService) {
		this.taskService = taskService;
	}

	public ITaskService getTaskService() {
		return taskService;
	}
	public OtherActorSetting() {
		super.setPrefix("s");
	}
	@Override
	public Map<String, Object[]> parseActors(Collection<String> actorInfos, String taskId)
			throws WorkflowException {
		Map<String, Object[]> actorMap = new LinkedHashMap<String, Object[]>(0);
		if(actorInfos == null || actorInfos.isEmpty())
			return actorMap;

		String oriUserId = null;//发起人
		Set<String> currentUsers = null;
		Set<String> currentDeparts = null;
		List departList = null;
		String userName = null;
		// Task id "0" takes the logged-in user as the starter up front, so the task service is not
		// asked for a starter later.
		if("0".equals(taskId)){
			oriUserId = getUupInterface().getCurrentUserInfo().getUserId();
		}
		for (String actorInfo : actorInfos) {
			//业务处理人，userID,部门ID
			if (this.match(actorInfo)) {
				// 格式：s(处理人类别$部门ID,描述)
				String[] st = actorInfo.substring(1).split(",")[0].split("\\$");
				String handlerType = st[0];
				if ("0".equals(handlerType)) {// 发起人
					if (oriUserId == null) {
						// The starter comes from the task's process; a null result falls back to
						// the logged-in user, as for the first node of a process.
						oriUserId = getTaskService().getProcessStartorByTaskId(
								taskId);
						if (oriUserId == null) {
							// 说明为流程的第一个节点，使用当前登录用户信息
							oriUserId = getUupInterface().getCurrentUserInfo().getUserId();
						}
					}
					// 发起人所在的部门
					if (departList == null) {
						// Fetched once and then shared with types 1 and 2.
						departList = getUupInterface().getDepartmentByUser(
								oriUserId);
					}
					// 根据发起人ID获取姓名
					userName = getUupInterface().getUsernameById(oriUserId);
					if (userName != null) {
						// Every pass writes the same key, so the stored row ends with the
						// starter's last department; a null name leaves the starter out entirely.
						for (int k = 0; k < departList.size(); k++) {
							String departId = String.valueOf(departList.get(k));
							actorMap.put(oriUserId, new String[]{oriUserId, userName, departId});
						}
					}
				} else if ("1".equals(handlerType)) {// 本部门经理
					// 获取发起人信息
					if (oriUserId == null) {
						oriUserId = getTaskService()
								.getProcessStartorByTaskId(taskId);
						// 流程实例尚无发起人时，同发起人一项，使用当前登录用户信息
						if (oriUserId == null) {
							oriUserId = getUupInterface().getCurrentUserInfo().getUserId();
						}
					}
					// 获取发起人所在的部门
					if (departList == null) {
						departList = getUupInterface().getDepartmentByUser(
								oriUserId);
					}
					for (int k = 0; k < departList.size(); k++) {
						// 本部门
						String departId = String.valueOf(departList.get(k));

						// A missing or empty manager id, or a manager with no name, is skipped; a
						// manager of several of the listed departments keeps the last department
						// in the stored row.
						String userId = getUupInterface().getDepartmentManager(departId);
						if (userId == null || "".equals(userId)) {
							continue;
						}

						userName = getUupInterface().getUsernameById(userId);
						if (userName == null) {
							continue;
						}
						actorMap.put(userId, new String[]{userId, userName, departId});
					}
				} else if ("2".equals(handlerType)) {// 上级经理
					// 获取发起人信息
					if (oriUserId == null) {
						oriUserId = getTaskService().getProcessStartorByTaskId(taskId);
						// 流程实例尚无发起人时，同发起人一项，使用当前登录用户信息
						if (oriUserId == null) {
							oriUserId = getUupInterface().getCurrentUserInfo().getUserId();
						}
					}
					// 获取发起人所在的部门
					if (departList == null) {
						departList = getUupInterface().getDepartmentByUser(oriUserId);
					}
					for (int k = 0; k < departList.size(); k++) {
						// 上部门
						String departId = getUupInterface().getParentDepart(
								String.valueOf(departList.get(k)));
						String userId = getUupInterface().getDepartmentManager(departId);
						if (userId == null || "".equals(userId)) {
							continue;
						}

						userName = getUupInterface().getUsernameById(userId);
						if (userName == null) {
							continue;
						}
						actorMap.put(userId, new String[]{userId, userName, departId});
					}
				} else if ("3".equals(handlerType)) {// 当前用户
					if (currentUsers == null) {
						// 获取当前操作用户信息
						currentUsers = getTaskService()
								.getCurrentHandlersByTaskId(taskId);
					}
					// Each current handler contributes the first row of its user info, stored as
					// returned rather than rebuilt as in types 0 to 2.
					Iterator<String> iterator = currentUsers.iterator();
					while (iterator.hasNext()) {
						// 根据用户ID获取用户信息
						List<String[]> users = getUupInterface().getUserInfoById(iterator.next());
						if(users != null && !users.isEmpty()){
							actorMap.put(users.get(0)[0], users.get(0));
						}
					}
				} else if ("4".equals(handlerType)) {// 本部门经理
					if (currentUsers == null) {
						// 获取当前操作用户信息
						currentUsers = getTaskService()
								.getCurrentHandlersByTaskId(taskId);
					}
					// Departments of all current handlers are merged into a set, so a department
					// shared by two handlers is asked about once; types 4 and 5 share this set.
					if (currentDeparts == null) {
						currentDeparts = new HashSet<String>();
						for (String user : currentUsers) {
							// 当前用户所在部门
							currentDeparts.addAll(getUupInterface()
									.getDepartmentByUser(user));
						}
					}

					for (String currentDepart : currentDeparts) {
						// 本部门
						String userId = getUupInterface().getDepartmentManager(
								currentDepart);
						if (userId == null || "".equals(userId)) {
							continue;
						}

						// 根据用户ID获取用户信息
						List<String[]> users = getUupInterface().getUserInfoById(userId);
						if(users != null && !users.isEmpty()){
							actorMap.put(users.get(0)[0], users.get(0));
						}
					}
				} else if ("5".equals(handlerType)) {// 上级经理
					if (currentUsers == null) {
						// 获取当前操作用户信息
						currentUsers = getTaskService().getCurrentHandlersByTaskId(taskId);
					}
					if (currentDeparts == null) {
						currentDeparts = new HashSet<String>();
						// 当前用户所在部门
						for (String user : currentUsers) {
							currentDeparts.addAll(getUupInterface().getDepartmentByUser(user));
						}
					}

					for (String currentDepart : currentDeparts) {
						// 上部门
						String parentOrgId = getUupInterface().getParentDepart(currentDepart);
						// A department with no parent, or with an empty parent id, is skipped
						// before any manager lookup.
						if(parentOrgId == null || "".equals(parentOrgId)){
							continue;
						}
						// 上部门经理
						String userId = getUupInterface().getDepartmentManager(parentOrgId);
						if(userId == null || "".equals(userId)){
							continue;
						}

						// 根据用户ID获取用户信息
						List<String[]> users = getUupInterface().getUserInfoById(userId);
						if(users != null && !users.isEmpty()){
							actorMap.put(users.get(0)[0], users.get(0));
						}

					}
				}
			}
		}
		return actorMap;
	}
}
