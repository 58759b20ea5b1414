/*
 * Bank type list response whose dispose replaces the shared bank tables in C: id to name, name to
 * id, and an array of names in record order.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;
import com.miretro.pjs.entity.net.RecordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息链 接口返回所有银行名字和ID实体类
 */
public class GetBankTypeName extends RecordList<BankTypeName>{
	
    /**
     * 处理数据
     */
    public void dispose() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Map<String, Integer> transMap = new HashMap<String, Integer>();
        ArrayList<String> list = new ArrayList<String>();
        for (BankTypeName btn : getRecords()) {
            map.put(btn.getBankTypeId(), btn.getBankTypeName());
            // A name listed twice maps to its last id, while the list keeps both copies.
            transMap.put(btn.getBankTypeName(), btn.getBankTypeId());
            list.add(btn.getBankTypeName());
        }
        C.BankTypeName = map;
        C.transBankTypeName = transMap;
        // The array is sized to the list, so its length equals the number of records.
        C.BankTypeArray = list.toArray(new String[list.size()]);
    }
	
}
