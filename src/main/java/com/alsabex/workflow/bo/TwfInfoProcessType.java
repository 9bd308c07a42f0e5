package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Set;

/**
 * 流程分类表
 */
public class TwfInfoProcessType implements Serializable {

	
//  属性
	/**
	 * 表ID，主键
	 */
    private Long ptId;

    /**
     * 流程分类名称
     */
    private String ptName;

    /**
     * 描述
     */
    private String ptDescription;

    /**
     * 保留字段
     */
    private String ptRest1;

    /**
     * 保留字段
     */
    private String ptRest2;

    /**
     * 保留字段
     */
    private String ptRest3;

    /**
     * 保留字段
     */
    private String ptRest4;

	/**
	 * 流程版本列表
	 */
    private Set twfBaseWorkflows;

    /**
     * 流程文件列表
     */
    private Set twfBaseProcessfiles;
    
    /**
     * 流程分类的类型
     */
    private String ptType;
    
//  公有方法 
    
	/**
	 * 获取ptDescription
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtDescription() {
		return ptDescription;
	}

	/**
	 * 设置ptDescription
	 * 
	 * @param ptDescription
	 *            对应返回的属性
	 */

    public void setPtDescription(String ptDescription) {
		this.ptDescription = ptDescription;
	}

	/**
	 * 获取ptId
	 * 
	 * @return Long 对应返回的属性
	 */

    public Long getPtId() {
		return ptId;
	}

	/**
	 * 设置ptId
	 * 
	 * @param ptId
	 *            对应返回的属性
	 */

    public void setPtId(Long ptId) {
		this.ptId = ptId;
	}

	/**
	 * 获取ptName
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtName() {
		return ptName;
	}

	/**
	 * 设置ptName
	 * 
	 * @param ptName
	 *            对应返回的属性
	 */

    public void setPtName(String ptName) {
		this.ptName = ptName;
	}

	/**
	 * 获取ptRest1
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtRest1() {
		return ptRest1;
	}

	/**
	 * 设置ptRest1
	 * 
	 * @param ptRest1
	 *            对应返回的属性
	 */

    public void setPtRest1(String ptRest1) {
		this.ptRest1 = ptRest1;
	}

	/**
	 * 获取ptRest2
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtRest2() {
		return ptRest2;
	}

	/**
	 * 设置ptRest2
	 * 
	 * @param ptRest2
	 *            对应返回的属性
	 */

    public void setPtRest2(String ptRest2) {
		this.ptRest2 = ptRest2;
	}

	/**
	 * 获取ptRest3
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtRest3() {
		return ptRest3;
	}

	/**
	 * 设置ptRest3
	 * 
	 * @param ptRest3
	 *            对应返回的属性
	 */

    public void setPtRest3(String ptRest3) {
		this.ptRest3 = ptRest3;
	}

	/**
	 * 获取ptRest4
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtRest4() {
		return ptRest4;
	}

	/**
	 * 设置ptRest4
	 * 
	 * @param ptRest4
	 *            对应返回的属性
	 */

    public void setPtRest4(String ptRest4) {
		this.ptRest4 = ptRest4;
	}

	/**
	 * 获取twfBaseProcessfiles
	 * 
	 * @return Set 对应返回的属性
	 */

    public Set getTwfBaseProcessfiles() {
		// Returns the live Set, not a copy, so adding or removing entries through it changes this
		// object. The Set is raw, so elements come back as Object and need a cast.
		return twfBaseProcessfiles;
	}

	/**
	 * 设置twfBaseProcessfiles
	 * 
	 * @param twfBaseProcessfiles
	 *            对应返回的属性
	 */

    public void setTwfBaseProcessfiles(Set twfBaseProcessfiles) {
		// The given Set is stored by reference and null is accepted; callers iterating the result
		// must allow for null.
		this.twfBaseProcessfiles = twfBaseProcessfiles;
	}

	/**
	 * 获取twfBaseWorkflows
	 * 
	 * @return Set 对应返回的属性
	 */

    public Set getTwfBaseWorkflows() {
		// Like the process file set, this is a raw, live Set held by reference.
		return twfBaseWorkflows;
	}

	/**
	 * 设置twfBaseWorkflows
	 * 
	 * @param twfBaseWorkflows
	 *            对应返回的属性
	 */

    public void setTwfBaseWorkflows(Set twfBaseWorkflows) {
		// For this object to serialize, the Set implementation and every element in it must also
		// be Serializable.
		this.twfBaseWorkflows = twfBaseWorkflows;
	}

	/**
	 * 获取ptType
	 * 
	 * @return String 对应返回的属性
	 */

    public String getPtType() {
		return ptType;
	}

	/**
	 * 设置ptType
	 * 
	 * @param ptType
	 *            对应返回的属性
	 */

    public void setPtType(String ptType) {
		// ptType is free text; nothing here limits it to a fixed list of values.
		this.ptType = ptType;
	}
}
