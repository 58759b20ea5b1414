/*
 * Area list response whose dispose rebuilds the shared area tables in C: id to name, name to id,
 * and a list of names for display.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;
import com.miretro.pjs.entity.net.RecordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息链 接口返回所有省市名字和ID实体类
 */
public class GetAreaName extends RecordList<AreaName>{
    
    /**
     * 处理数据
     */
    public void dispose() {
        List<String> list = new ArrayList<String>();
        // The all-areas label leads the list and maps to -1 in the reverse map, but has no entry
        // in the id map.
        list.add("全部地区");
        Map<Integer, String> map = new HashMap<Integer, String>();
        Map<String, Integer> transmap = new HashMap<String, Integer>();
        transmap.put("全部地区", -1);
        for (AreaName an : getRecords()) {
            map.put(an.getAreaId(), an.getAreaName());
            // A name listed twice maps to its last id.
            transmap.put(an.getAreaName(), an.getAreaId());
            list.add(an.getAreaName());
        }
        // All three tables are replaced by new objects, not merged, so entries from an earlier
        // call disappear.
        C.AreaName = map;
        C.AreaNameList = list;
        C.transAreaName = transmap;
    }
    
}
