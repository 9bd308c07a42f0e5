package com.alsabex.workflow.bo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 流程与业务 实体关系类
 * 
 * 
 */
public class TwfInfoProbusrelation implements Serializable {
	
	/** 构造方法. */
    public TwfInfoProbusrelation(Long wrId, String wrBusinessId, Long wrFormId, TwfInfoBuspdi twfInfoBuspdi) {
		super();
		// wrPiId is not a parameter here and stays null until setWrPiId is called.
		this.wrId = wrId;
		this.wrBusinessId = wrBusinessId;
		this.wrFormId = wrFormId;
		this.twfInfoBuspdi = twfInfoBuspdi;
	}

	/**
	 * 空的构造方法
	 */
	public TwfInfoProbusrelation() {

	}

	public TwfInfoProbusrelation(Long wrId, TwfInfoBuspdi twfInfoBuspdi) {
		// This shorter constructor leaves wrBusinessId, wrFormId and wrPiId null.
		this.wrId = wrId;
		this.twfInfoBuspdi = twfInfoBuspdi;
	}

	/**
	 * 唯一标识表的主键 关系表主键.
	 */
    private Long wrId;

	/**
	 * 业务流程标识.
	 */
    private String wrBusinessId;

	/**
	 * 流程表单.
	 */
    private Long wrFormId;

	/**
	 * 引用流程定义.
	 */
    private TwfInfoBuspdi twfInfoBuspdi;

	/**
	 * 流程实例Id.
	 */
    private Long wrPiId;

	/**
	 * 获取实体的主键
	 * 
	 * @return 实体的主键
	 */
    public Long getWrId() {
		return wrId;
	}

	/**
	 * 设置实体的主键
	 * 
	 * @param wrId
	 *            实体的主键
	 */
    public void setWrId(Long wrId) {
		this.wrId = wrId;
	}

	/**
	 * 获取业务ID
	 * 
	 * @return 实体的业务ID
	 */
    public String getWrBusinessId() {
		return wrBusinessId;
	}

	/**
	 * 设置业务ID
	 * 
	 * @param wrBusinessId
	 *            实体的业务ID
	 */
    public void setWrBusinessId(String wrBusinessId) {
		this.wrBusinessId = wrBusinessId;
	}

	/**
	 * 获取表单ID
	 * 
	 * @return 实体的表单ID
	 */
    public Long getWrFormId() {
		return wrFormId;
	}

	/**
	 * 设置表单ID
	 * 
	 * @param wrFormId
	 *            实体的表单ID
	 */
    public void setWrFormId(Long wrFormId) {
		this.wrFormId = wrFormId;
	}

	/**
	 * 获取流程定义
	 * 
	 * @return 实体的流程定义
	 */
    public TwfInfoBuspdi getTwfInfoBuspdi() {
		return twfInfoBuspdi;
	}

	/**
	 * 设置流程定义
	 * 
	 * @param twfInfoBuspdi
	 *            实体的流程定义
	 */
    public void setTwfInfoBuspdi(TwfInfoBuspdi twfInfoBuspdi) {
		// The process definition reference is stored as given; null is accepted.
		this.twfInfoBuspdi = twfInfoBuspdi;
	}

	/**
	 * 返回实体的字符对象
	 * 
	 * @return string
	 */
	@Override
	public String toString() {
		// Only wrId is printed, so rows that differ only in business ID, form or process instance
		// look the same in output; a null wrId does not make this throw.
		return new ToStringBuilder(this).append("wrId", getWrId()).toString();
	}

	/**
	 * 获取实例的流程实例ID
	 * 
	 * @return 返回实例ID
	 */
    public Long getWrPiId() {
		return wrPiId;
	}

	/**
	 * 设置实体流的实例ID
	 * 
	 * @param wrPiId
	 *            实体流的实例ID
	 */
    public void setWrPiId(Long wrPiId) {
		this.wrPiId = wrPiId;
	}

}
