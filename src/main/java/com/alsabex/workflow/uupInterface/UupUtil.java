/*
 * Spring service that forwards each call unchanged to the IUupInterface bean registered under the
 * name "uupInterface", so workflow code can reach user, post and organization lookups through one
 * injectable type. The delegate is its only state. It adds no conversion, caching or null
 * handling, so every result, including null or an empty list, comes straight from the delegate.
 */
package com.alsabex.workflow.uupInterface;

import com.alsabex.workflow.dto.uup.UupPost;
import com.alsabex.workflow.po.UserInfo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UupUtil {
	
	private IUupInterface uupInterface;
	
	/**
	 * Injected by bean name rather than by type, so switching implementations means registering a
	 * different bean under "uupInterface"; until this setter runs, every method here throws
	 * NullPointerException.
	 */
	@Resource(name="uupInterface")
	public void setUupInterface(IUupInterface uupInterface) {
		this.uupInterface = uupInterface;
	}
	
	public List<String[]> getPostOrgList(String userId) {
		return this.uupInterface.getPostOrgList(userId);
	}
	
	public List<UupPost> getPostByUser(String userId){
		return this.uupInterface.getPostByUser(userId);
	}
	
	public UserInfo getCurrentUserInfo() {
		return this.uupInterface.getCurrentUserInfo();
	}	
	
	public List<String[]> getUserOrgs(String userId) {
		return this.uupInterface.getUserOrgs(userId);
	}
	public List<String> getDepartmentByUser(String userId) {
		return this.uupInterface.getDepartmentByUser(userId);
	}
	public String getDepartmentManager(String orgId) {
		return this.uupInterface.getDepartmentManager(orgId);
	}
	public String getParentDepart(String orgId) {
		return this.uupInterface.getParentDepart(orgId);
	}
	
	/**
	 * 根据用户id，获取用户部门负责人，
	 * @param userId 用户Id
	 * @return 用户部门负责人的用户名或用户Id(视实现接口方的情况而定)
	 */
	public String getDepartManagerByUser(String userId){
		return this.uupInterface.getDepartManagerByUser(userId);
	}
	
	/**
	 * 根据用户id，获取用户部门上级部门编码
	 * @param userId 用户Id
	 * @return 用户部门上级部门编码
	 */
	public String getParentDepartByUser(String userId){
		return this.uupInterface.getParentDepartByUser(userId);
	}
	
	/**
	 * 根据岗位Id和单位Id获取用户列表
	 * @param postId 岗位Id
	 * @param orgId 单位Id
	 * @return 用户列表
	 */
	public List<String[]> getUserByPostAndOrg(String postId, String orgId) {
		return this.uupInterface.getUserByPostAndOrg(postId, orgId);
	}	
	public String getUsernameById(String id) {
		return this.uupInterface.getUsernameById(id);
	}
	   /**
	    * Rows keep the column layout documented on the interface method, since nothing is
	    * reordered here.
	    */
	   public List<Object[]> getAllOrgUserList(){
	    	
	    	return this.uupInterface.getAllOrgUserList();
	    }
	   public List<Object[]> getAllOrgPostList(){
	    	
	    	return this.uupInterface.getAllOrgPostList();
	    }

	public List<String[]> getAllOrgList() {
		return this.uupInterface.getAllOrgList();
	}
	public List<String[]> getUserInfoByOrgId(String orgId){
		return this.uupInterface.getUserInfoByOrgId(orgId);
	}
	public List<String[]> getUserInfoById(String userId){
		return this.uupInterface.getUserInfoById(userId);
	}
}
