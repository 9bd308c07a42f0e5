/*
 * JPA entity for one event action type in T_WF_INFO_EVENT_ACTION_TYPE, with a name, description,
 * creator and creation time, plus the set of actions that refer to it. The set is the inverse side
 * of the link, so each action's EAT_ID column, not this set, decides which actions belong to a
 * type.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * TWfInfoEventActionType entity.
 * 
 * 提醒动作事件类型Bo
 * 
 */
@Entity
@Table(name = "T_WF_INFO_EVENT_ACTION_TYPE")
public class TWfInfoEventActionType implements Serializable {

	// Fields

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The uuid generator fills eatId with a string key when the entity is first persisted.
	 */
	@GenericGenerator(name = "generator", strategy = "uuid")
	@Id
	@GeneratedValue(generator = "generator")
	@Column(name = "EAT_ID")
	private String eatId;// 事件动作类型id
	@Column(name = "CREATOR_ID")
	private String creatorId;// 创建人id
	/**
	 * Stored as a full timestamp, with both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EAT_CREATE_DATE")
	private Date eatCreateDate;// 创建时间
	@Column(name = "EAT_DETAIL")
	private String eatDetail;// 类型描述
	@Column(name = "EAT_NAME")
	private String eatName;// 类型名称
	/**
	 * Inverse side: adding to or removing from this set alone writes nothing to the database, so
	 * set each action's TWfInfoEventActionType instead. Under JPA defaults this collection loads
	 * lazily, and the value must match the field name in TWfInfoEventAction.
	 */
	@OneToMany(mappedBy="TWfInfoEventActionType")
	private Set<TWfInfoEventAction> TWfInfoEventActions; //所属动作集合

	// Constructors

	/** default constructor */
	public TWfInfoEventActionType() {
	}

	public String getEatId() {
		return this.eatId;
	}

	public void setEatId(String eatId) {
		this.eatId = eatId;
	}

	public String getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getEatCreateDate() {
		return this.eatCreateDate;
	}

	public void setEatCreateDate(Date eatCreateDate) {
		this.eatCreateDate = eatCreateDate;
	}

	public String getEatDetail() {
		return this.eatDetail;
	}

	public void setEatDetail(String eatDetail) {
		this.eatDetail = eatDetail;
	}

	public String getEatName() {
		return this.eatName;
	}

	public void setEatName(String eatName) {
		this.eatName = eatName;
	}

	public Set<TWfInfoEventAction> getTWfInfoEventActions() {
		return this.TWfInfoEventActions;
	}

	public void setTWfInfoEventActions(
			Set<TWfInfoEventAction> TWfInfoEventActions) {
		this.TWfInfoEventActions = TWfInfoEventActions;
	}

}
