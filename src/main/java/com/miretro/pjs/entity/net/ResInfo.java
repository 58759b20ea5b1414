/*
 * Base response fields, a numeric status and an info message, both read-only.
 */
package com.miretro.pjs.entity.net;

/**
 * 网络通信 返回基本情况实体类
 */
public class ResInfo {

    private int status;
	
	private String info;

	public String getInfo() {
		return info;
	}

	public int getStatus() {
		return status;
	}
	
}
