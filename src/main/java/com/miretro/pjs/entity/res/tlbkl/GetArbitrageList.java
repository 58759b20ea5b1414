package com.miretro.pjs.entity.res.tlbkl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 投连吧-我的-两吧套利信息-返回列表实体类
 */
public class GetArbitrageList extends RecordList<Arbitrage>{
	
}
