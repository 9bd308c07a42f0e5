/*
 * Static date helpers built on SimpleDateFormat, which create a new formatter on every call
 * instead of sharing one.
 */
package com.alsabex.workflow.util;

import com.alsabex.workflow.exception.WorkflowException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class TimeKit {

	/**
	 * 格式化日期："long"为日期加时间，其他为SimpleDateFormat格式；日期为null时返回null
	 */
	public static String formatDate(Date date, String format) {
		if (date == null) {
			return null;
		}
		// Any format other than "long" is handed straight to SimpleDateFormat, so an invalid
		// pattern throws IllegalArgumentException.
		return new SimpleDateFormat("long".equals(format) ? "yyyy-MM-dd HH:mm:ss"
				: format).format(date);
	}

	/**
	 * 当前时间，时分秒
	 */
	public static String nowTime() {
		// Six digits with a 24-hour clock, for example 093005 for 9:30:05 in the morning.
		return formatDate(new Date(), "HHmmss");
	}

	/**
	 * 按格式把字符串转为日期
	 */
	public static Date getDateTimeByString(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			// The checked ParseException is wrapped in a WorkflowException that keeps the bad
			// input in its message. No throws clause is needed here, so that exception type is
			// unchecked.
			throw new WorkflowException("日期格式错误：" + date, e);
		}
	}
}
