/*
 * One bank type's id and name, read by GetBankTypeName.dispose to fill the shared bank tables.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 信息链 接口返回所有银行名字和ID实体类
 */
public class BankTypeName {
	
	private int bankTypeId;
	
	private String bankTypeName;

	public int getBankTypeId() {
		return bankTypeId;
	}

	public String getBankTypeName() {
		return bankTypeName;
	}

}
