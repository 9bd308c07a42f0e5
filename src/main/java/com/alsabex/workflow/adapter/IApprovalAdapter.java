package com.alsabex.workflow.adapter;

import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.strongmvc.exception.ServiceException;

/**
 * <p>审核接口</p>
 *
 */
public interface IApprovalAdapter {

	/**
	 * 根据应用程序提供的审核数据类型解析 
	 * @param approval
	 * @param approveInfo
	 */
	public void parse(TwfInfoApproveinfo approval, String approveInfo) throws ServiceException;
}
