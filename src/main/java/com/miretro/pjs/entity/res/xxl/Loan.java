/*
 * One bank loan entry, the record type of both GetBankLoan and GetBankChopLoan, with bank, amount,
 * rate, publish date and term all kept as strings.
 */
package com.miretro.pjs.entity.res.xxl;

/**
 * 银行贷款-贷款实体类
 */
public class Loan {
	
	private String bank;
	
	private String amount;
	
	private String rate;
	
	private String publishDate;
	
	private String term;

	public String getBank() {
		return bank;
	}

	public String getAmount() {
		return amount;
	}

	public String getRate() {
		return rate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getTerm() {
		return term;
	}
	
}
