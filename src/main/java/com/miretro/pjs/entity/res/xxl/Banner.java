/*
 * Banner data parsed from JSON; it is Serializable so a whole Banner can travel as an Intent
 * extra, which is how WebActivity receives it.
 */
package com.miretro.pjs.entity.res.xxl;

import java.io.Serializable;

/**
 * 信息链-轮播图
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String title;
	private String url;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
