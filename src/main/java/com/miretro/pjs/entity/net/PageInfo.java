/*
 * Paging fields filled from JSON by Gson; there are no setters, so only parsing sets them.
 */
package com.miretro.pjs.entity.net;

/**
 * 网络通信 分页信息
 */
public class PageInfo {

	private int currentPage;

	private int totalPages;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

}
