/*
 * Stand-in for the Umeng update SDK (an update service: not rebuilt). There is never a newer
 * version: update() finds nothing to do and forceUpdate() tells the user so.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
