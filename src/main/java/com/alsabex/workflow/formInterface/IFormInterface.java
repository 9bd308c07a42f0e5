package com.alsabex.workflow.formInterface;

import java.util.List;

/**
 * 外围表单内部接口
 */
public interface IFormInterface { 	    
	
    /**
     * 根据formId获取字段集合
     * @param formId
     * @return
     */
    public List getAllDomainList(String formId);
    
    /**
     *根据表单id，获取该表单下的外围字段集合
     * @param formId
     * @return
     */
    public List getAllFormsList(String formId);
    
    /**
     * 根据业务实例id，表单id，字段id获取字段实例值集合
     * @param businessId
     * @return
     */
    public Object getDomainValue(String businessId, String formId, String fieldId);
}
