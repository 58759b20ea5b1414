/*
 * One area's id and name, read by GetAreaName.dispose to build the shared tables.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 信息链 接口返回所有省市名字和ID实体类
 */
public class AreaName {
	
	private int areaId;
	
	private String areaName;

	public int getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}
	
}
