/*
 * Serves a small in-memory organisation through IUupInterface, with users and departments held in
 * two fixed tables and every lookup a linear scan by ID. Each user has exactly one department and
 * one post, so the per-user lists hold at most one element and are empty for an unknown ID. The
 * only mutable state is the logged-in user, which setUserInfoByLogin replaces and
 * getCurrentUserInfo returns. Callers switch identity by logging in again before each actor's
 * step.
 */
package com.alsabex.workflow.example;

import com.alsabex.workflow.dto.uup.UupPost;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.uupInterface.IUupInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例宿主的组织机构：几个用户、部门和岗位，全部在内存中
 */
public class ExampleUupInterface implements IUupInterface {

	// 用户：ID、姓名、部门、岗位
	static final String[][] USERS = { { "zhangsan", "张三", "office", "clerk" },
			{ "lisi", "李四", "office", "manager" },
			{ "wangwu", "王五", "company", "director" },
			{ "zhaoliu", "赵六", "office", "clerk" } };

	// 部门：ID、名称、上级部门、负责人
	static final String[][] ORGS = { { "company", "公司", null, "wangwu" },
			{ "office", "办公室", "company", "lisi" } };

	/**
	 * Null until a known login is set. An unknown login sets it back to null.
	 */
	private UserInfo currentUser;

	/**
	 * Returns the USERS row whose ID column equals userId, or null. A null userId also gives null,
	 * because equals is called on the row's ID and not on the argument.
	 */
	private String[] user(String userId) {
		for (String[] u : USERS) {
			if (u[0].equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Same scan over ORGS. The ID column is never null there, although the parent column of the
	 * top department is.
	 */
	private String[] org(String orgId) {
		for (String[] o : ORGS) {
			if (o[0].equals(orgId)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Returns {ID, name} pairs of every user whose given column equals value. Column 0 matches by
	 * user ID and column 2 by department. For example, users(2, "office") yields zhangsan, lisi
	 * and zhaoliu.
	 */
	private List<String[]> users(int column, String value) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] u : USERS) {
			if (u[column].equals(value)) {
				list.add(new String[] { u[0], u[1] });
			}
		}
		return list;
	}

	public List<String[]> getPostOrgList(String userId) {
		List<String[]> list = new ArrayList<String[]>();
		String[] u = user(userId);
		if (u != null) {
			// The pair is {department, post}, for example {office, clerk} for zhangsan.
			list.add(new String[] { u[2], u[3] });
		}
		return list;
	}

	public List<UupPost> getPostByUser(String userId) {
		List<UupPost> list = new ArrayList<UupPost>();
		String[] u = user(userId);
		if (u != null) {
			UupPost post = new UupPost();
			post.setPostId(u[3]);
			post.setOrgId(u[2]);
			list.add(post);
		}
		return list;
	}

	public UserInfo getCurrentUserInfo() {
		return currentUser;
	}

	/**
	 * 以该用户登录；未知用户即未登录
	 */
	public void setUserInfoByLogin(String login) {
		String[] u = user(login);
		if (u == null) {
			currentUser = null;
			return;
		}
		currentUser = new UserInfo();
		currentUser.setUserId(u[0]);
		currentUser.setUserName(u[1]);
		currentUser.setIp("127.0.0.1");
	}

	/**
	 * Each department ID is paired with its name. Every user's department must appear in ORGS,
	 * because org's result is indexed with no null check.
	 */
	public List<String[]> getUserOrgs(String userId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String orgId : getDepartmentByUser(userId)) {
			list.add(new String[] { orgId, org(orgId)[1] });
		}
		return list;
	}

	public List<String> getDepartmentByUser(String userId) {
		List<String> list = new ArrayList<String>();
		String[] u = user(userId);
		if (u != null) {
			list.add(u[2]);
		}
		return list;
	}

	public String getDepartmentManager(String orgId) {
		String[] o = org(orgId);
		// Returns the manager column. An unknown department and a department with no manager both
		// give null.
		return o == null ? null : o[3];
	}

	public String getParentDepart(String orgId) {
		String[] o = org(orgId);
		// For "company" this is null, the same as for an unknown ID, so the top department and a
		// missing one can't be told apart here.
		return o == null ? null : o[2];
	}

	public String getDepartManagerByUser(String userId) {
		String[] u = user(userId);
		// Returns the manager of the user's own department: zhangsan belongs to office, so the
		// result is lisi.
		return u == null ? null : getDepartmentManager(u[2]);
	}

	public String getParentDepartByUser(String userId) {
		String[] u = user(userId);
		return u == null ? null : getParentDepart(u[2]);
	}

	public List<String[]> getUserByPostAndOrg(String postId, String orgId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] u : USERS) {
			// Both post and department must match. For example, clerk in office gives zhangsan and
			// zhaoliu.
			if (u[3].equals(postId) && u[2].equals(orgId)) {
				list.add(new String[] { u[0], u[1] });
			}
		}
		return list;
	}

	public String getUsernameById(String id) {
		String[] u = user(id);
		return u == null ? null : u[1];
	}

	public List<Object[]> getAllOrgUserList() {
		List<Object[]> list = new ArrayList<Object[]>();
		for (String[] u : USERS) {
			String[] o = org(u[2]);
			// Builds a nine-column row: department name and ID twice, the post ID twice, a literal
			// "0", then the user ID and name. For zhangsan that is {办公室, office, 办公室, office,
			// clerk, clerk, "0", zhangsan, 张三}.
			list.add(new Object[] { o[1], o[0], o[1], o[0], u[3], u[3], "0", u[0], u[1] });
		}
		return list;
	}

	public List<Object[]> getAllOrgPostList() {
		List<Object[]> list = new ArrayList<Object[]>();
		for (String[] u : USERS) {
			// One row per user, so a pair repeats when users share it, as office/clerk does for
			// two users.
			list.add(new Object[] { u[2], u[3] });
		}
		return list;
	}

	public List<String[]> getAllOrgList() {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] o : ORGS) {
			list.add(new String[] { o[0], o[1] });
		}
		return list;
	}

	public List<String[]> getUserInfoByOrgId(String orgId) {
		return users(2, orgId);
	}

	public List<String[]> getUserInfoById(String userId) {
		return users(0, userId);
	}
}
