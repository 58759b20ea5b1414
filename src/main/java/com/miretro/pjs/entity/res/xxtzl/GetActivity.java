/*
 * Typed list response whose records are Activity entries, adding nothing to RecordList.
 */
package com.miretro.pjs.entity.res.xxtzl;

import com.miretro.pjs.entity.net.RecordList;

public class GetActivity extends RecordList<Activity>
{

}
