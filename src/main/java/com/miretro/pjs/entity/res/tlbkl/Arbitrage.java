/*
 * Read-only record of one arbitrage message with its publisher and publish time.
 */
package com.miretro.pjs.entity.res.tlbkl;

/**
 * 投连吧-我的-两吧套利信息-返回实体类
 */
public class Arbitrage {
	
	private int aid;

	private String message;
	
	private String publishTime;
	
	private String publishUser;
	
	public int getAid() {
		return aid;
	}

	public String getMessage() {
		return message;
	}

	public String getPublishTime() {
		// Returns the part before the first space; a value with no space comes back whole.
		return publishTime.split(" ")[0];
	}

	public String getPublishUser() {
		return publishUser;
	}
	
}
