/*
 * Groups flat discount-rate rows first by area, then by bank. The static sort splits rows per area
 * id and builds one instance per area. Each instance folds its rows into one BankDiscountInfo per
 * bank type, taking rate1 from draft type 1 and rate2 from draft type 2. Area ids and bank type
 * ids both come out in ascending order, for display through getBanktypes and getMap.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.C;
import com.miretro.pjs.common.MapList;
import com.miretro.pjs.common.UniqueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息链-各银行折扣率详情及排序
 */
public class AreaDiscountInfo {
    
    private int areaId;
    
    /**
     * Distinct bank type ids of this area, ascending once sort has run; UniqueList drops repeats
     * as rows are read.
     */
    private List<Integer> banktypes = new UniqueList<Integer>();
    
    /**
     * One entry per bank type id, so both rates of a bank land in the same object.
     */
    private Map<Integer, BankDiscountInfo> map = new HashMap<Integer, BankDiscountInfo>();
    
    private List<DiscountInfo> list;
    
    /**
     * All grouping happens here, so the getters are ready as soon as the constructor returns.
     */
    public AreaDiscountInfo(int areaId, List<DiscountInfo> list) {
        this.areaId = areaId;
        this.list = list;
        sort();
    }
    
    /**
     * 遍历需排序的折扣率集合
     */
    private void sort() {
        for (DiscountInfo info : list) {
            int banktypeid = info.getBankTypeId();
            banktypes.add(banktypeid);
            if (!map.containsKey(banktypeid)) {
                map.put(banktypeid, new BankDiscountInfo(banktypeid));
            }
            // Other draft type ids are ignored, and a later row with the same bank and draft type
            // overwrites the earlier rate.
            switch (info.getDraftTypeId()) {
            case 1:
                map.get(banktypeid).setRate1(info.getRate());
                break;
            case 2:
                map.get(banktypeid).setRate2(info.getRate());
                break;
            }
        }
        // Ascending numeric order, e.g. [5,2,9] becomes [2,5,9].
        Collections.sort(banktypes, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs>rhs?1:(lhs<rhs?-1:0);
            }
        });
    }
    
    /**
     * 折扣率排序
     * @param list 需排序的折扣率集合
     * @return
     */
    public static List<AreaDiscountInfo> sort(List<DiscountInfo> list) {
        List<Integer> areas = new UniqueList<Integer>();
        // Gathers the rows under their area id so each area's subset can be handed to its own
        // instance.
        MapList<Integer, DiscountInfo> mapList = new MapList<Integer, DiscountInfo>();
        // For rows in areas 3, 1, 3, areas becomes [3,1], is sorted to [1,3], and two instances
        // are built in that order.
        for (DiscountInfo info : list) {
            areas.add(info.getAreaId());
            mapList.put(info.getAreaId(), info);
        }
        List<AreaDiscountInfo> alist = new ArrayList<AreaDiscountInfo>();
        Collections.sort(areas, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs>rhs?1:(lhs<rhs?-1:0);
            }
        });
        for (Integer id : areas) {
            alist.add(new AreaDiscountInfo(id, mapList.get(id)));
        }
        return alist;
    }
    
    /**
     * 返回areaId
     * @return
     */
    public int getAreaId() {
        return areaId;
    }
    
    /**
     * 返回地区名
     * @return
     */
    public String getArea() {
        // Looks up the name in the table that GetAreaName.dispose fills.
        return C.AreaName.get(areaId);
    }
    
    /**
     * 返回银行ID的排序
     * @return
     */
    public List<Integer> getBanktypes() {
        // Returns the internal list itself, so a caller's changes alter this object.
        return banktypes;
    }
    
    /**
     * 返回详情
     * @return
     */
    public Map<Integer, BankDiscountInfo> getMap() {
        return map;
    }
    
}
