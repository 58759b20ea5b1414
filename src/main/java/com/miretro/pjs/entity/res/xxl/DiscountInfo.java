/*
 * One discount rate row keyed by bank type, draft type and area, the raw input that
 * AreaDiscountInfo.sort groups.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 信息链-各银行折扣率详情实体类
 */
public class DiscountInfo{
	
	private int bankTypeId;
	
	/**
	 * AreaDiscountInfo reads only values 1 and 2 and ignores the rest.
	 */
	private int draftTypeId;
	
	private int areaId;
	
	private String rate;

	public int getBankTypeId() {
		return bankTypeId;
	}

	public int getDraftTypeId() {
		return draftTypeId;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getRate() {
		return rate;
	}
	
}
