/*
 * One direct discount rate row: bank text, rate, publish date, and bank and draft type ids whose
 * names come from shared tables in C.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;

/**
 * 直贴折扣率实体类
 */
public class Discount {
	
	private String bank;
	
	private String rate;
	
	private String publishDate;
	
	private int bankTypeId;
	
	private int draftTypeId;

	public String getBank() {
		return bank;
	}

	public String getRate() {
		return rate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	/**
	 * Returned boxed as Integer though stored as int.
	 */
	public Integer getBankTypeId() {
		return bankTypeId;
	}

	public String getBankType() {
		// Name from the bank table that GetBankTypeName.dispose fills.
		return C.BankTypeName.get(bankTypeId);
	}

	public Integer getDraftTypeId() {
		return draftTypeId;
	}

	public String getDraftType() {
		// Name from the table that GetDraftTypeName.dispose fills.
		return C.DraftTypeName.get(draftTypeId);
	}
	
}
