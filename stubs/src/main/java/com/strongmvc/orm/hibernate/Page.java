/*
 * 内部框架 com.strongmvc 的替身（stand-in）：原框架无处可得，这里只有本项目调用到的成员。
 */
package com.strongmvc.orm.hibernate;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页参数与结果：页号从1开始
 */
public class Page<T> {

	private int pageNo = 1;

	private int pageSize = 10;

	private String orderBy;

	private String order;

	private long totalCount;

	private List<T> result = new ArrayList<T>();

	public Page() {
	}

	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 本页第一条记录的下标，从0开始
	 */
	public int getFirst() {
		return (pageNo - 1) * pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
