/*
 * JPA entity for one row of T_WF_INFO_EVENT_ACTION, holding an action's name, description, class
 * string, creator and creation time, plus a many-to-one link to its action type. It is a plain
 * get/set bean. The persistence provider fills the key and reads the type through the EAT_ID
 * foreign key, while TWfInfoEventActionType maps the reverse set by naming this class's type
 * field.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * TWfInfoEventAction entity.
 * 提醒事件动作设置Bo
 */
@Entity
@Table(name = "T_WF_INFO_EVENT_ACTION")
public class TWfInfoEventAction  implements Serializable {

	// Fields    

	private static final long serialVersionUID = 1L;
	/**
	 * Hibernate's uuid strategy assigns the string key when the entity is first persisted, so new
	 * instances normally leave eaId null.
	 */
	@GenericGenerator(name = "generator", strategy = "uuid")
	@Id
	@GeneratedValue(generator = "generator")
	@Column(name = "EA_ID")
	private String eaId;//事件动作ID
	@Column(name = "CREATOR_ID")
	private String creatorId;//创建人ID
	@Column(name = "EA_CLASS")
	private String eaClass;//事件动作类
	/**
	 * TIMESTAMP keeps both the date and the time of day in the column.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EA_CREATE_DATE")
	private Date eaCreateDate;//创建时间
	@Column(name = "EA_DETAIL")
	private String eaDetail;//事件动作描述
	@Column(name = "EA_NAME")
	private String eaName;//事件动作名称
	/**
	 * This side owns the relation, so the EAT_ID column is written from this field.
	 * TWfInfoEventActionType's mappedBy names this exact field, so renaming it breaks that
	 * mapping. By JPA default a many-to-one is fetched eagerly.
	 */
	@ManyToOne
	@JoinColumn(name="EAT_ID")
	private TWfInfoEventActionType TWfInfoEventActionType;//事件动作类型

	// Constructors

	/** default constructor */
	public TWfInfoEventAction() {
	}

	public String getEaId() {
		return this.eaId;
	}

	public void setEaId(String eaId) {
		this.eaId = eaId;
	}

	public String getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getEaClass() {
		return this.eaClass;
	}

	public void setEaClass(String eaClass) {
		this.eaClass = eaClass;
	}

	public Date getEaCreateDate() {
		return this.eaCreateDate;
	}

	public void setEaCreateDate(Date eaCreateDate) {
		this.eaCreateDate = eaCreateDate;
	}

	public String getEaDetail() {
		return this.eaDetail;
	}

	public void setEaDetail(String eaDetail) {
		this.eaDetail = eaDetail;
	}

	public String getEaName() {
		return this.eaName;
	}

	public void setEaName(String eaName) {
		this.eaName = eaName;
	}

	public TWfInfoEventActionType getTWfInfoEventActionType() {
		return this.TWfInfoEventActionType;
	}

	public void setTWfInfoEventActionType(
			TWfInfoEventActionType TWfInfoEventActionType) {
		this.TWfInfoEventActionType = TWfInfoEventActionType;
	}

}
