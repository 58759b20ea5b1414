package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;

/**
 * 信息链 各个银行的折扣率
 */
public class BankDiscountInfo {
    
    private int bankTypeId;
    
    private String rate1;//承兑贴现
    
    private String rate2;//商票

    /**
     * 返回银行ID
     * @return
     */
    public int getBankTypeId() {
        return bankTypeId;
    }

    /**
     * 构造方法
     * @param bankTypeId 银行ID
     */
    public BankDiscountInfo(int bankTypeId) {
        // Both rates start unset and are filled only through setRate1 and setRate2.
        this.bankTypeId = bankTypeId;
    }

    /**
     * 获取银行名
     * @return
     */
    public String getBankType() {
        return C.BankTypeName.get(bankTypeId);
    }

    /**
     * 获取承兑贴现的折扣率
     * @return
     */
    public String getRate1() {
        // The per-mille sign is appended to the raw text, so an unset rate shows as "null‰".
        return rate1+"‰";
    }

    /**
     * 设定承兑贴现的折扣率
     * @param rate
     */
    public void setRate1(String rate) {
        this.rate1 = rate;
    }

    /**
     * 获取商票的折扣率
     * @return
     */
    public String getRate2() {
        return rate2+"‰";
    }

    /**
     * 设定商票的折扣率
     * @param rate
     */
    public void setRate2(String rate) {
        this.rate2 = rate;
    }
    
}
