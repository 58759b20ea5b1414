/*
 * Stand-in for the Umeng push SDK's UmengRegistrar (a push service: not rebuilt): the device
 * token that PushAgent.enable() made on this device, or "" before that.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE)
				.getString("device_token", "");
	}
}
