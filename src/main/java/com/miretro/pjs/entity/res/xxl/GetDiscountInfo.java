package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 信息链-各银行折扣率详情列表
 */
public class GetDiscountInfo extends RecordList<DiscountInfo>{
	
}
