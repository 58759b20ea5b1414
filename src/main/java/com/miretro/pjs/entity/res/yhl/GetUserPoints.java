/*
 * Typed list response whose records are UserPoints entries, adding nothing.
 */
package com.miretro.pjs.entity.res.yhl;

import com.miretro.pjs.entity.net.RecordList;

public class GetUserPoints extends RecordList<UserPoints>
{

}
