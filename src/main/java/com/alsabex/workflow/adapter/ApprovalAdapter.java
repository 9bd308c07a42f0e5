/*
 * Copies an approval opinion and CA signature data from a JSON string onto an approval record.
 */
package com.alsabex.workflow.adapter;

import com.alsabex.workflow.bo.TwfInfoApproveinfo;
import com.strongmvc.exception.ServiceException;

import net.sf.json.JSONObject;

/**
 * <p>审核信息接口适配类</p>
 *
 */
public class ApprovalAdapter implements IApprovalAdapter {

	/* (non-Javadoc)
	 * @see com.alsabex.workflow.adapter.IApprovalAdapter#parse(com.alsabex.workflow.bo.TwfInfoApproveinfo, java.lang.String)
	 */
	public void parse(TwfInfoApproveinfo approval, String approveInfo) throws ServiceException {
		// A null record, or null or empty text, leaves the record untouched.
		if(approval == null || approveInfo == null || "".equals(approveInfo)){
			return;
		}
		// 解析为：json
		JSONObject obj = JSONObject.fromObject(approveInfo);
		// 审核意见
		String suggestion = obj.getString("suggestion");
		// suggestion is required, since getString throws when it is absent, while CAInfo defaults
		// to an empty string; {"suggestion":"ok"} sets content "ok" and digital "".
		String CAInfo = obj.optString("CAInfo");
		approval.setAiContent(suggestion);
		approval.setAiDigital(CAInfo);
	}
}
