/*
 * One draft type's id and name, read by GetDraftTypeName.dispose to fill C.DraftTypeName.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 信息链 接口返回所有票据代码和名字实体类
 */
public class DraftTypeName {
	
	private int draftTypeId;
	
	private String draftTypeName;

	public int getDraftTypeId() {
		return draftTypeId;
	}

	public String getDraftTypeName() {
		return draftTypeName;
	}
	
}
