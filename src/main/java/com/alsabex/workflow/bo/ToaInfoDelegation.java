/*
 * Serializable bean describing one delegation: the principal and the delegate (ids, account names
 * and real names), the reason, start and end dates, string switches for whether delegation or
 * acceptance is running, ended or expired, and a set of detail entries. Apart from toString it has
 * only constructors and accessors. Any meaning of the switch values therefore comes from the code
 * that sets and reads them.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * ToaInfoDelegation entity.
 *
 * 代办理Bo
 */
public class ToaInfoDelegation  implements Serializable {
	private Long deId;//代办id
	private String deUserId;//主办人id
	private String deUserName;//主办人账号
	private String deDeleId;//代办人id
	private String deDeleName;//代办人账号
	private String deUserRealname;//主办人名称
	private String dhDeleRealname;//代办人名称
	/**
	 * These switches are plain strings, and this class checks none of them, so writers and readers
	 * must agree on the values.
	 */
	private String deIsDoingDele;//是否正在执行委托(总开关)
	private String deIsDoingRece;//是否正在执行待受理(总开关)
	private String deIsEndRece;//是否已经结束待受理（手动结束）
	private String deIsOuttime;//是否被系统时间手段过期了（系统时间过了）
	private String deIsStart;//是否是即时待办
	/**
	 * deRest1 and deRest2 get no meaning in this class; they are only stored and returned.
	 */
	private String deRest1;
	private String deRest2;
	private String dhDeleReason;//代办原因
	/**
	 * The start and end dates are not compared here, so an end before the start is stored as
	 * given.
	 */
	private Date deStartDate;//待办开始时间
	private Date deEndDate;//待办结束时间
	/**
	 * Raw Set, so elements come back as Object and callers cast them. Nothing here sets each
	 * element's toaInfoDelegation to point back at this object.
	 */
	private Set toaInfoDeledetails;//所属代办详细集合
	/** default constructor */
	public ToaInfoDelegation() {
		//无参构造函数
	}

	/** minimal constructor */
	public ToaInfoDelegation(Long deId) {
		// Only the key is set; every other field stays null until its setter runs.
		this.deId = deId;
	}

	/**
	 * Fills the people and reason fields only. Dates, switches, reserved fields and the detail set
	 * stay null, so callers set those separately.
	 */
	public ToaInfoDelegation(Long deId,String deUserId,String deUserName,String deDeleId,String deDeleName, String deUserRealname,String dhDeleRealname,String dhDeleReason) {
		this.deId=deId;
		this.deUserId=deUserId;
		this.deUserName=deUserName;
		this.deDeleId=deDeleId;
		this.deDeleName=deDeleName;
		this.deUserRealname=deUserRealname;
		this.dhDeleRealname=dhDeleRealname;
		this.dhDeleReason=dhDeleReason;

	}
	/**
	 * @return deId代办id
	 */
	public Long getDeId() {
		return deId;
	}
	/**
	 * @param deId代办id
	 */
	public void setDeId(Long deId) {
		this.deId = deId;
	}
	/**
	 * @return deUserId主办人id
	 */
	public String getDeUserId() {
		return deUserId;
	}
	/**
	 * @param deUserId主办人id
	 */
	public void setDeUserId(String deUserId) {
		this.deUserId = deUserId;
	}
	/**
	 * @return deUserName主办人账号
	 */
	public String getDeUserName() {
		return deUserName;
	}
	/**
	 * @param deUserName 主办人账号
	 */
	public void setDeUserName(String deUserName) {
		this.deUserName = deUserName;
	}
	/**
	 * @return deDeleId代办人id
	 */
	public String getDeDeleId() {
		return deDeleId;
	}
	/**
	 * @param deDeleId代办人id
	 */
	public void setDeDeleId(String deDeleId) {
		this.deDeleId = deDeleId;
	}
	/**
	 * @return deDeleName代办人账号
	 */
	public String getDeDeleName() {
		return deDeleName;
	}
	/**
	 * @param deDeleName代办人账号
	 */
	public void setDeDeleName(String deDeleName) {
		this.deDeleName = deDeleName;
	}


	/**
	 * @return deUserRealname主办人名称
	 */
	public String getDeUserRealname() {
		return deUserRealname;
	}
	/**
	 * @param deUserRealname主办人名称
	 */
	public void setDeUserRealname(String deUserRealname) {
		this.deUserRealname = deUserRealname;
	}
	/**
	 * @return dhDeleRealname代办人名称
	 */
	public String getDhDeleRealname() {
		return dhDeleRealname;
	}
	/**
	 * @param dhDeleRealname代办人名称
	 */
	public void setDhDeleRealname(String dhDeleRealname) {
		this.dhDeleRealname = dhDeleRealname;
	}
	/**
	 * @return dhDeleReason代办原因
	 */
	public String getDhDeleReason() {
		return dhDeleReason;
	}
	/**
	 * @param dhDeleReason代办原因
	 */
	public void setDhDeleReason(String dhDeleReason) {
		this.dhDeleReason = dhDeleReason;
	}
	/**
	 * Prints only deId, in the form ...ToaInfoDelegation@<hash>[deId=5], so two objects that
	 * differ in any other field print alike apart from the hash.
	 */
	public String toString() {
		return new ToStringBuilder(this)
			.append("deId", getDeId())
			.toString();
	}
	/**
	 * @return deEndDate代办结束日期
	 */
	public Date getDeEndDate() {
		return deEndDate;
	}
	/**
	 * @param deEndDate代办结束日期
	 */
	public void setDeEndDate(Date deEndDate) {
		this.deEndDate = deEndDate;
	}
	/**
	 * @return deStartDate代办开始日期
	 */
	public Date getDeStartDate() {
		return deStartDate;
	}
	/**
	 * @param deStartDate代办开始日期
	 */
	public void setDeStartDate(Date deStartDate) {
		this.deStartDate = deStartDate;
	}

	public String getDeIsDoingDele() {
		return deIsDoingDele;
	}
	/**
	 * @param deIsDoingDele--是否正在执行委托(总开关)
	 */
	public void setDeIsDoingDele(String deIsDoingDele) {
		this.deIsDoingDele = deIsDoingDele;
	}

	public String getDeIsDoingRece() {
		return deIsDoingRece;
	}

	public void setDeIsDoingRece(String deIsDoingRece) {
		this.deIsDoingRece = deIsDoingRece;
	}

	public String getDeIsEndRece() {
		return deIsEndRece;
	}

	public void setDeIsEndRece(String deIsEndRece) {
		this.deIsEndRece = deIsEndRece;
	}

	public String getDeIsOuttime() {
		return deIsOuttime;
	}

	public void setDeIsOuttime(String deIsOuttime) {
		this.deIsOuttime = deIsOuttime;
	}

	public String getDeRest1() {
		return deRest1;
	}

	public void setDeRest1(String deRest1) {
		this.deRest1 = deRest1;
	}

	public String getDeRest2() {
		return deRest2;
	}

	public void setDeRest2(String deRest2) {
		this.deRest2 = deRest2;
	}

	public String getDeIsStart() {
		return deIsStart;
	}

	public void setDeIsStart(String deIsStart) {
		this.deIsStart = deIsStart;
	}

	public Set getToaInfoDeledetails() {
		return toaInfoDeledetails;
	}

	public void setToaInfoDeledetails(Set toaInfoDeledetails) {
		this.toaInfoDeledetails = toaInfoDeledetails;
	}

}
