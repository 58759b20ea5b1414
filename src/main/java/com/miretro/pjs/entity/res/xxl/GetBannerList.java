/*
 * Paged list of Banner records, adding nothing to RecordList.
 */
package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.entity.net.RecordList;

public class GetBannerList extends RecordList<Banner> {

}
