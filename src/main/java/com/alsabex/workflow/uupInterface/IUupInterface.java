package com.alsabex.workflow.uupInterface;

import com.alsabex.workflow.dto.uup.UupPost;
import com.alsabex.workflow.po.UserInfo;

import java.util.List;

public interface IUupInterface {	
	public List<String[]> getPostOrgList(String userId);
	public List<UupPost> getPostByUser(String userId);
	public UserInfo getCurrentUserInfo();
	public void setUserInfoByLogin(String login);
	/**
	 * 获取用户所属的单位编码与名称
	 * @param userId
	 * @return 两维，一维为个数，二维为编码与名称
	 */
	public List<String[]> getUserOrgs(String userId);
	public List<String> getDepartmentByUser(String userId);
	public String getDepartmentManager(String orgId);
	public String getParentDepart(String orgId);
	
	/**
	 * 根据用户id，获取用户部门负责人，
	 * @param userId 用户Id
	 * @return 用户部门负责人的用户名或用户Id(视实现接口方的情况而定)
	 */
	public String getDepartManagerByUser(String userId);
	/**
	 * 根据用户id，获取用户部门上级部门编码
	 * @param userId 用户Id
	 * @return 用户部门上级部门编码
	 */
	public String getParentDepartByUser(String userId);
	
	/**
	 * 根据岗位Id和单位Id获取用户列表
	 * @param postId 岗位Id
	 * @param orgId 单位Id
	 * @return 用户列表
	 */
	public List<String[]> getUserByPostAndOrg(String postId, String orgId);
	public String getUsernameById(String id);
	
	   /**
     * getAllOrgUserList(获取所有的用户列表,和getAllOrgList不同,getAllOrgList是粗颗粒，是所有单位部门。而此方法是细颗粒度，是用户身份挂接下的用户)
     * 
     * @return List<Object[]> 返回的是List<Object[]>,其中j[0]是单位名称，用“/”分割，j[1]是单位编码，j[2]是部门名称，用“/”分割，j[3]是部门编码；j[4]是身份名称，用“/”分割，j[5]是身份编码，j[6]是userignore，j[7]是usercode，j[8]是username
     */

    public List<Object[]> getAllOrgUserList();
    public List<Object[]> getAllOrgPostList();
	
   /**
    * getAllOrgList(获取所有的单位部门列表)
    * 
    * @return List<String[]> 返回的是String[],其中ab[0]是编码ab[1]是名称
    */
	public List<String[]> getAllOrgList();
	public List<String[]> getUserInfoByOrgId(String orgId);
	
	public List<String[]> getUserInfoById(String userId);

}
