package com.miretro.pjs.entity.res.txl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 投信链-聊天-获取会话中聊天记录列表-返回实体类
 */
public class GetMessages extends RecordList<Message>{

}
