/*
 * Plain holder that pairs a post ID with the ID of the department the post belongs to, with
 * accessors only.
 */
package com.alsabex.workflow.dto.uup;
/**
 * 用户的岗位
 */
public class UupPost {
	private String postId; // 岗位ID
	private String orgId; // 岗位所在部门ID

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
