/*
 * Spring service that passes form and field lookups through to the IFormInterface bean named
 * formInterface, which its setter injects. Each method returns that bean's result unchanged.
 */
package com.alsabex.workflow.formInterface;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FormUtil{
    private IFormInterface formInterface;
    
    @Resource(name="formInterface")
    public void setFormInterface(IFormInterface formInterface) {
		this.formInterface = formInterface;
	}	

    
    /**
     * 根据表单id，获取该表单下的外围字段集合
     * @param formId
     * @return
     */
    public List getAllFormsList(String formId){
    	return this.formInterface.getAllFormsList(formId);
    }
    
    
    /**
     * 根据formId获取字段集合
     * @param formId
     * @return
     */
    public List getAllDomainList(String formId){
    	return this.formInterface.getAllDomainList(formId);
    }
    
    
    /**
     * 根据业务实例id，表单id，字段id获取字段实例值集合
     * @param businessId
     * @return
     */       
    public Object getDomainValue(String formId,String domainId,String businessId){
    	// The parameter order differs: this method takes formId, domainId, businessId, but the
    	// interface expects businessId first, so the arguments are reordered on the way through.
    	return this.formInterface.getDomainValue(businessId,formId,domainId);
    }
}
