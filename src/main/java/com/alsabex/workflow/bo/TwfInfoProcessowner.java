package com.alsabex.workflow.bo;

import java.io.Serializable;

/** 表名 TWF_INFO_PROCESSOWNER 备注 权限控制表 */

public class TwfInfoProcessowner implements Serializable {


	/**
	 * id值
	 */
    private Long poId;

	/**
	 * 用户名称
	 */
    private String poUserName;

	/**
	 * 真实姓名
	 */
    private String poUserRealname;

	/**
	 * 用户ID
	 */
    private Long poUserId;

	/**
	 * 岗位ID
	 */
    private Long poPostId;

	/**
	 * 岗位名称
	 */
    private String poPostName;

	/**
	 * 岗位集合名称
	 */
    private String poPostGroupname;

	/**
	 * 组ID
	 */
    private Long poGroupId;
    
    /**
     * 用户组ID
     */
    private Long poUserGroupId;
    
    /**
     * 岗位组ID
     */
    private Long poPostGroupId;

	/**
	 * 组名称
	 */
    private String poGroupName;

	/**
	 * 用户类型
	 */
    private String poUserType;

	/**
	 * 类型
	 */
    private String poType;

	/**
	 * 预留字段1
	 */
    private String poRest1;

	/**
	 * 预留字段2
	 */
    private String poRest2;

	/**
	 * 预留字段3
	 */
    private String poRest3;

	/**
	 * 预留字段4
	 */
    private String poRest4;

	/**
	 * 流程文件对象
	 */
    private TwfBaseProcessfile twfBaseProcessfile;

	/**
	 * 获取poGroupId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoGroupId() {
		return poGroupId;
	}

	/**
	 * 设置poGroupId
	 * 
	 * @param poGroupId
	 *            对应返回的属性
	 */

    public void setPoGroupId(Long poGroupId) {
		// Setting the group ID does not update poGroupName; ID and name are separate fields and
		// can disagree.
		this.poGroupId = poGroupId;
	}

	/**
	 * 获取poGroupName
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoGroupName() {
		return poGroupName;
	}

	/**
	 * 设置poGroupName
	 * 
	 * @param poGroupName
	 *            对应返回的属性
	 */

    public void setPoGroupName(String poGroupName) {
		this.poGroupName = poGroupName;
	}

	/**
	 * 获取poId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoId() {
		return poId;
	}

	/**
	 * 设置poId
	 * 
	 * @param poId
	 *            对应返回的属性
	 */

    public void setPoId(Long poId) {
		this.poId = poId;
	}

	/**
	 * 获取poPostGroupname
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoPostGroupname() {
		return poPostGroupname;
	}

	/**
	 * 设置poPostGroupname
	 * 
	 * @param poPostGroupname
	 *            对应返回的属性
	 */

    public void setPoPostGroupname(String poPostGroupname) {
		// poPostGroupname and poPostGroupId are likewise set independently; changing one leaves
		// the other as it was.
		this.poPostGroupname = poPostGroupname;
	}

	/**
	 * 获取poPostId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoPostId() {
		return poPostId;
	}

	/**
	 * 设置poPostId
	 * 
	 * @param poPostId
	 *            对应返回的属性
	 */

    public void setPoPostId(Long poPostId) {
		// poPostId and poPostName are separate too; no lookup ties the name to the ID.
		this.poPostId = poPostId;
	}

	/**
	 * 获取poPostName
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoPostName() {
		return poPostName;
	}

	/**
	 * 设置poPostName
	 * 
	 * @param poPostName
	 *            对应返回的属性
	 */

    public void setPoPostName(String poPostName) {
		this.poPostName = poPostName;
	}

	/**
	 * 获取poRest1
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoRest1() {
		return poRest1;
	}

	/**
	 * 设置poRest1
	 * 
	 * @param poRest1
	 *            对应返回的属性
	 */

    public void setPoRest1(String poRest1) {
		this.poRest1 = poRest1;
	}

	/**
	 * 获取poRest2
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoRest2() {
		return poRest2;
	}

	/**
	 * 设置poRest2
	 * 
	 * @param poRest2
	 *            对应返回的属性
	 */

    public void setPoRest2(String poRest2) {
		this.poRest2 = poRest2;
	}

	/**
	 * 获取poRest3
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoRest3() {
		return poRest3;
	}

	/**
	 * 设置poRest3
	 * 
	 * @param poRest3
	 *            对应返回的属性
	 */

    public void setPoRest3(String poRest3) {
		this.poRest3 = poRest3;
	}

	/**
	 * 获取poRest4
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoRest4() {
		return poRest4;
	}

	/**
	 * 设置poRest4
	 * 
	 * @param poRest4
	 *            对应返回的属性
	 */

    public void setPoRest4(String poRest4) {
		this.poRest4 = poRest4;
	}

	/**
	 * 获取poType
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoType() {
		return poType;
	}

	/**
	 * 设置poType
	 * 
	 * @param poType
	 *            对应返回的属性
	 */

    public void setPoType(String poType) {
		// poType and poUserType are two separate free-text fields; neither is checked, and setting
		// one does not affect the other.
		this.poType = poType;
	}

	/**
	 * 获取poUserId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoUserId() {
		return poUserId;
	}

	/**
	 * 设置poUserId
	 * 
	 * @param poUserId
	 *            对应返回的属性
	 */

    public void setPoUserId(Long poUserId) {
		// poUserId, poPostId, poGroupId, poUserGroupId and poPostGroupId are all optional Long
		// values; the class does not require any one of them or forbid several being set at once,
		// so readers must handle any mix of nulls.
		this.poUserId = poUserId;
	}

	/**
	 * 获取poUserName
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoUserName() {
		return poUserName;
	}

	/**
	 * 设置poUserName
	 * 
	 * @param poUserName
	 *            对应返回的属性
	 */

    public void setPoUserName(String poUserName) {
		// poUserName is text while poUserId is a Long; the two are stored separately and not
		// checked against each other.
		this.poUserName = poUserName;
	}

	/**
	 * 获取poUserRealname
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoUserRealname() {
		return poUserRealname;
	}

	/**
	 * 设置poUserRealname
	 * 
	 * @param poUserRealname
	 *            对应返回的属性
	 */

    public void setPoUserRealname(String poUserRealname) {
		this.poUserRealname = poUserRealname;
	}

	/**
	 * 获取poUserType
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPoUserType() {
		return poUserType;
	}

	/**
	 * 设置poUserType
	 * 
	 * @param poUserType
	 *            对应返回的属性
	 */

    public void setPoUserType(String poUserType) {
		this.poUserType = poUserType;
	}

	/**
	 * 获取twfBaseProcessfile
	 * 
	 * @return TwfBaseProcessfile 对应返回的属性
	 */

    public TwfBaseProcessfile getTwfBaseProcessfile() {
		return twfBaseProcessfile;
	}

	/**
	 * 设置twfBaseProcessfile
	 * 
	 * @param twfBaseProcessfile
	 *            对应返回的属性
	 */

    public void setTwfBaseProcessfile(TwfBaseProcessfile twfBaseProcessfile) {
		// Only this side of the link is set; anything the process file object keeps about its
		// owners is not updated here. Null is accepted.
		this.twfBaseProcessfile = twfBaseProcessfile;
	}

	/**
	 * 获取poPostGroupId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoPostGroupId() {
		return poPostGroupId;
	}

	/**
	 * 设置poPostGroupId
	 * 
	 * @param poPostGroupId
	 *            对应返回的属性
	 */

    public void setPoPostGroupId(Long poPostGroupId) {
		this.poPostGroupId = poPostGroupId;
	}

	/**
	 * 获取poUserGroupId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPoUserGroupId() {
		return poUserGroupId;
	}

	/**
	 * 设置poUserGroupId
	 * 
	 * @param poUserGroupId
	 *            对应返回的属性
	 */

    public void setPoUserGroupId(Long poUserGroupId) {
		// Both finer group IDs start as null; nothing here copies poGroupId into either of them.
		this.poUserGroupId = poUserGroupId;
	}

	
}
