/*
 * Response carrying a single url string, read-only.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 信息链-接口返回url
 */
public class GetUrl {
	
	private String url;

	public String getUrl() {
		return url;
	}
	
}
