/*
 * Stand-in for the Umeng push SDK's PushAgent (a push service: not rebuilt, nothing is pushed).
 * It keeps its state on this device in SharedPreferences "umeng_push": enable() makes a device
 * token once and reports it, isEnabled() follows enable/disable, and an alias is kept per type.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void enable(IUmengRegisterCallback callback) {
		String token = prefs.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.edit().putString("device_token", token).putBoolean("enabled", true).commit();
		callback.onRegistered(token);
	}

	public void disable() {
		prefs.edit().putBoolean("enabled", false).commit();
	}

	public boolean isEnabled() {
		return prefs.getBoolean("enabled", false);
	}

	public boolean addAlias(String alias, String aliasType) {
		return prefs.edit().putString("alias_" + aliasType, alias).commit();
	}

	public boolean removeAlias(String alias, String aliasType) {
		return prefs.edit().remove("alias_" + aliasType).commit();
	}

	public void onAppStart() {
	}
}
