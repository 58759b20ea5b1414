package com.miretro.pjs.entity.res.txl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 投信链-最近联系人-获取会话详情列表接口-返回实体类
 */
public class GetIMSession extends RecordList<IMSession> {

}
