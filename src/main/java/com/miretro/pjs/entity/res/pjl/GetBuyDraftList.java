package com.miretro.pjs.entity.res.pjl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 票金链-我的求票-查询票据列表-返回实体类
 */
public class GetBuyDraftList extends RecordList<GetBuyDraftDetails>{
	
}
