package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作Log BO类
 * 
 */
public class TwfInfoProcessLog implements Serializable {

	/**
	 * log表Id.
	 */
    private Long plId;

	/**
	 * 对应工作Id.
	 */
    private Long plTaskid;

	/**
	 * 流程实例Id.
	 */
    private Long plPiid;

	/**
	 * 任务实例步骤序号.
	 */
    private Long plStepnum;

	/**
	 * 流程名字.
	 */
    private String plPiname;

	/**
	 * 任务名称.
	 */
    private String plTaskname;

	/**
	 * 参与者id.
	 */
    private String plActorid;

	/**
	 * 参与者名字.
	 */
    private String plActorname;

	/**
	 * 参与者IP.
	 */
    private String plActorip;

	/**
	 * 时间.
	 */
    private Date plDate;

	/**
	 * 动作.
	 */
    private String plAction;

	/**
	 * 是否结束.
	 */
    private String plIsend;

	/**
	 * 流程在执行过程中生成的子流程ID.
	 */
    private Long plSuppiid;

	/**
	 * 预留1.
	 */
    private String plRest1;

	/**
	 * 预留字段2.
	 */
    private String plRest2;

	/**
	 * 获得工作动作.
	 * 
	 * @return plAction 工作动作
	 */
    public String getPlAction() {
		return plAction;
	}

	/**
	 * 设置工作动作.
	 * 
	 * @param plAction
	 *            工作动作
	 */
    public void setPlAction(String plAction) {
		this.plAction = plAction;
	}

	/**
	 * 获得任务参与者ID.
	 * 
	 * @return plActorid 任务参与者ID
	 */
    public String getPlActorid() {
		return plActorid;
	}

	/**
	 * 设置任务参与者ID.
	 * 
	 * @param plActorid
	 *            任务参与者ID
	 */
    public void setPlActorid(String plActorid) {
		this.plActorid = plActorid;
	}

	/**
	 * 获得任务参与者IP.
	 * 
	 * @return plActorip 任务参与者IP
	 */
    public String getPlActorip() {
		return plActorip;
	}

	/**
	 * 设置任务参与者IP.
	 * 
	 * @param plActorip
	 *            任务参与者IP
	 */
    public void setPlActorip(String plActorip) {
		// The IP is kept as plain text with no format check; any string, empty or null, is stored
		// as given.
		this.plActorip = plActorip;
	}

	/**
	 * 获得任务参与者名称.
	 * 
	 * @return plActorname 任务参与者名称
	 */
    public String getPlActorname() {
		return plActorname;
	}

	/**
	 * 设置任务参与者名称.
	 * 
	 * @param plActorname
	 *            任务参与者名称
	 */
    public void setPlActorname(String plActorname) {
		this.plActorname = plActorname;
	}

	/**
	 * 获得日期.
	 * 
	 * @return plDate 日期
	 */
    public Date getPlDate() {
		// The stored Date object is returned, not a copy, so changes made through it alter this
		// log entry.
		return plDate;
	}

	/**
	 * 设置日期.
	 * 
	 * @param plDate
	 *            日期
	 */
    public void setPlDate(Date plDate) {
		// The caller's Date is kept by reference; changing it afterwards changes the recorded
		// time.
		this.plDate = plDate;
	}

	/**
	 * 获得ID.
	 * 
	 * @return plId ID
	 */
    public Long getPlId() {
		return plId;
	}

	/**
	 * 设置ID.
	 * 
	 * @param plId
	 *            ID
	 */
    public void setPlId(Long plId) {
		this.plId = plId;
	}

	/**
	 * 获得是否结束.
	 * 
	 * @return plIsend 是否结束
	 */
    public String getPlIsend() {
		// plIsend is a String, not a boolean; any text or null is accepted, so readers must
		// compare against the exact values the writer used.
		return plIsend;
	}

	/**
	 * 设置是否结束.
	 * 
	 * @param plIsend
	 *            是否结束
	 */
    public void setPlIsend(String plIsend) {
		this.plIsend = plIsend;
	}

	/**
	 * 获得流程实例ID.
	 * 
	 * @return plPiid 流程实例ID
	 */
    public Long getPlPiid() {
		return plPiid;
	}

	/**
	 * 设置流程实例ID.
	 * 
	 * @param plPiid
	 *            流程实例ID
	 */
    public void setPlPiid(Long plPiid) {
		this.plPiid = plPiid;
	}

	/**
	 * 获得流程实例名称.
	 * 
	 * @return plPiname 流程实例名称
	 */
    public String getPlPiname() {
		return plPiname;
	}

	/**
	 * 设置流程实例名称.
	 * 
	 * @param plPiname
	 *            流程实例名称
	 */
    public void setPlPiname(String plPiname) {
		// The process name is set separately from plPiid, and nothing here checks that the two
		// match.
		this.plPiname = plPiname;
	}

	/**
	 * 获得预留字段1.
	 * 
	 * @return plRest1 预留字段1
	 */
    public String getPlRest1() {
		return plRest1;
	}

	/**
	 * 设置预留字段1.
	 * 
	 * @param plRest1
	 *            预留字段1
	 */
    public void setPlRest1(String plRest1) {
		this.plRest1 = plRest1;
	}

	/**
	 * 获得预留字段2.
	 * 
	 * @return plRest2 预留字段2
	 */
    public String getPlRest2() {
		return plRest2;
	}

	/**
	 * 设置预留字段2.
	 * 
	 * @param plRest2
	 *            预留字段2
	 */
    public void setPlRest2(String plRest2) {
		this.plRest2 = plRest2;
	}

	/**
	 * 获得任务实例步骤序号.
	 * 
	 * @return plStepnum 任务实例步骤序号
	 */
    public Long getPlStepnum() {
		return plStepnum;
	}

	/**
	 * 设置任务实例步骤序号.
	 * 
	 * @param plStepnum
	 *            任务实例步骤序号
	 */
    public void setPlStepnum(Long plStepnum) {
		// No check keeps step numbers positive or unique; duplicates, gaps and null are stored as
		// given.
		this.plStepnum = plStepnum;
	}

	/**
	 * 获得流程在执行过程中生成的子流程ID.
	 * 
	 * @return plSuppiid 流程在执行过程中生成的子流程ID
	 */
    public Long getPlSuppiid() {
		return plSuppiid;
	}

	/**
	 * 设置流程在执行过程中生成的子流程ID.
	 * 
	 * @param plSuppiid
	 *            流程在执行过程中生成的子流程ID
	 */
    public void setPlSuppiid(Long plSuppiid) {
		// Starts as null, and null is accepted here.
		this.plSuppiid = plSuppiid;
	}

	/**
	 * 获得对应工作ID.
	 * 
	 * @return plTaskid 对应工作ID
	 */
    public Long getPlTaskid() {
		return plTaskid;
	}

	/**
	 * 设置对应工作ID.
	 * 
	 * @param plTaskid
	 *            对应工作ID
	 */
    public void setPlTaskid(Long plTaskid) {
		// plTaskid and plPiid are set independently; nothing here checks that the task belongs to
		// that process instance.
		this.plTaskid = plTaskid;
	}

	/**
	 * 获得任务名称.
	 * 
	 * @return plTaskname 任务名称
	 */
    public String getPlTaskname() {
		return plTaskname;
	}

	/**
	 * 设置任务名称.
	 * 
	 * @param plTaskname
	 *            任务名称
	 */
    public void setPlTaskname(String plTaskname) {
		this.plTaskname = plTaskname;
	}
}
