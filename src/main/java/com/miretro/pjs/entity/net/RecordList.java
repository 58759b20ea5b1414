/*
 * Generic holder for one page of results, the record list plus its PageInfo, both read-only here.
 */
package com.miretro.pjs.entity.net;

import java.util.List;

/**
 * 网络通信 可分页数据列表实体类
 * @param <T>
 */
public class RecordList<T> {

	private List<T> records;

	private PageInfo pageInfo;
	
	public List<T> getRecords() {
		return records;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}
	
}
