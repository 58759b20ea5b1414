/*
 * Typed list response whose records are SystemNotice entries, adding nothing to RecordList.
 */
package com.miretro.pjs.entity.res.xxtzl;

import com.miretro.pjs.entity.net.RecordList;

public class GetSystemNotice extends RecordList<SystemNotice>
{

}
