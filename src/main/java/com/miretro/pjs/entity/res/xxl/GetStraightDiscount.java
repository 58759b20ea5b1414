package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 信息链-银行直贴折扣率列表实体类
 */
public class GetStraightDiscount extends RecordList<Discount>{
	
}
