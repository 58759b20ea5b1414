/*
 * Serializable details of one request to buy drafts: amount range, bank type, due-date window,
 * remark and status. The display helpers turn the numeric bank type and status into text through
 * ResEntity's static lookups, and createTime is cut to its part before the first space. Only
 * status can change after the object is built.
 */
package com.miretro.pjs.entity.res.pjl;

import com.miretro.pjs.entity.net.ResEntity;

import java.io.Serializable;

/**
 * 票金链-我的求票-查询票据详情-返回实体类
 */
public class GetBuyDraftDetails implements Serializable {
	
	private static final long serialVersionUID = -643774048135521869L;
	
	private int buyId;
	
	private int publishUid;
	
	private String minAmount;//最小金额
	
	private String maxAmount;//最大金额
	
	private String validDate;//承兑日期

	private int bankType;
	
	private String remark;//其他要求
	
	private String upperDate;//票据到期开始时间
	
	private String lowerDate;//票据到期结束时间
	
	private int status;
	
	private String createTime;
	
	private String errorInfo;

	public int getBuyId() {
		return buyId;
	}

	public int getPublishUid() {
		return publishUid;
	}
	
	/**
	 * Decimal text of the id, e.g. 42 gives "42".
	 */
	public String getPublishUidStr() {
		return publishUid+"";
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public String getValidDate() {
		return validDate;
	}

	public int getBankType() {
		return bankType;
	}

	public String getRemark() {
		return remark;
	}

	public String getUpperDate() {
		return upperDate;
	}

	public String getLowerDate() {
		return lowerDate;
	}

	public int getStatus() {
		return status;
	}
	
	public String getCreateTime() {
		// Keeps the text before the first space, so "A B" gives "A"; a value without a space comes
		// back whole.
		if (createTime.contains(" ")) {
			return createTime.split(" ")[0];
		} else {
			return createTime;
		}
	}

	public String getErrorInfo() {
		return errorInfo;
	}
	
	public CharSequence getBankTypeStr() {
        // Looks the code up in the bank table that GetBankTypeName.dispose fills.
        return ResEntity.getBankType(bankType);
    }
	
	public CharSequence getStatusStr() {
	    // A status outside the table's range yields an empty string.
	    return ResEntity.getStatus(status);
	}
	
	/**
	 * Status is the only field with a setter, so callers can update it on an object already
	 * received.
	 */
	public void setStatus(int status) {
	    this.status = status;
	}
	
}
