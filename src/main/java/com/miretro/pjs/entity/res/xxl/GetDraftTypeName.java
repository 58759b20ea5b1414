/*
 * Draft type list response whose dispose replaces C.DraftTypeName with a new id-to-name map built
 * from the records, where a repeated id keeps its last name.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;
import com.miretro.pjs.entity.net.RecordList;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息链 接口返回所有票据代码和名字实体类
 */
public class GetDraftTypeName extends RecordList<DraftTypeName>{
	
    /**
     * 处理数据
     */
    public void dispose() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (DraftTypeName dtn : getRecords()) {
            map.put(dtn.getDraftTypeId(), dtn.getDraftTypeName());
        }
        C.DraftTypeName = map;
    }
	
}
