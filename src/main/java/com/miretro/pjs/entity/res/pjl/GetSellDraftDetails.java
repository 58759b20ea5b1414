/*
 * Serializable details of one draft offered for sale: amount, bank, issue, expiry and validity
 * dates, contact fields, image and status. Bank is kept as plain text, so only status goes through
 * ResEntity's lookup. createTime is cut to the part before the first space, and status is the only
 * field with a setter.
 */
package com.miretro.pjs.entity.res.pjl;

import com.miretro.pjs.entity.net.ResEntity;

import java.io.Serializable;

/**
 * 票金链-我的卖票-查询票据详情-返回实体类
 */
public class GetSellDraftDetails implements Serializable{
	
	private static final long serialVersionUID = 5242462227822248466L;

	private int sellId;
	
	private int publishUid;
	
	private String amount;
	
	private String bank;
	
	private String expireDate;
	
	private String issueDate;
	
	private String validDate;
	
	private String mobile;
	
	private String qq;

	private String image;
	
	private int status;
	
	private String createTime;
	
	private String errorInfo;

	public int getSellId() {
		return sellId;
	}

	public int getPublishUid() {
		return publishUid;
	}
	
	/**
	 * Declared as Object but returns the id as decimal text, e.g. 42 gives "42".
	 */
	public Object getPublishUidStr() {
		return publishUid+"";
	}

	public String getMobile() {
		return mobile;
	}

	public String getQq() {
		return qq;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getAmount() {
		return amount;
	}

	public String getBank() {
		return bank;
	}

	public String getImage() {
		return image;
	}

	public String getValidDate() {
		return validDate;
	}

	public int getStatus() {
		return status;
	}
	
	public String getCreateTime() {
		// Text before the first space only; a value with no space comes back unchanged.
		if (createTime.contains(" ")) {
			return createTime.split(" ")[0];
		} else {
			return createTime;
		}
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}
	
	public CharSequence getStatusStr() {
	    // A status outside the range of C.status yields an empty string.
	    return ResEntity.getStatus(status);
	}
	
	public String getIssueDate() {
		return issueDate;
	}
	
	public void setStatus(int status) {
	    this.status = status;
	}
	
}
