/*
 * In-memory form source for tests: two fixed forms with their field IDs, and a public map from
 * business ID to field values that tests fill directly.
 */
package com.alsabex.workflow.example;

import com.alsabex.workflow.formInterface.IFormInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例宿主的表单：请假单及其字段，业务数据按业务ID存在内存中
 */
public class ExampleFormInterface implements IFormInterface {

	// 表单：ID、名称、字段ID...
	static final String[][] FORMS = { { "7", "请假单", "days", "reason" },
			{ "9", "审批单", "opinion" } };

	// 业务ID -> 字段ID -> 值
	public final Map<String, Map<String, Object>> records = new HashMap<String, Map<String, Object>>();

	public List getAllDomainList(String formId) {
		List<String> fields = new ArrayList<String>();
		for (String[] form : FORMS) {
			if (form[0].equals(formId)) {
				// Fields start at index 2, after the ID and the name. Example: form "7" gives
				// [days, reason], and an unknown ID gives an empty list.
				for (int i = 2; i < form.length; i++) {
					fields.add(form[i]);
				}
			}
		}
		return fields;
	}

	public List getAllFormsList(String formId) {
		List<String[]> forms = new ArrayList<String[]>();
		for (String[] form : FORMS) {
			// A null or empty formId lists every form as {ID, name}; otherwise only the matching
			// form is listed.
			if (formId == null || "".equals(formId) || form[0].equals(formId)) {
				forms.add(new String[] { form[0], form[1] });
			}
		}
		return forms;
	}

	public Object getDomainValue(String businessId, String formId, String fieldId) {
		Map<String, Object> record = records.get(businessId);
		// Returns null when the business ID has no record or the record has no such field.
		return record == null ? null : record.get(fieldId);
	}
}
