/*
 * Keeps the current user in a static field, reading it lazily as JSON from the "user" preferences
 * file on first access. setUser changes only the in-memory copy, and setUser(null) makes the next
 * getUser reload what was last saved.
 */
package com.miretro.pjs;

import android.content.Context;
import android.content.SharedPreferences;

import com.miretro.pjs.base.BaseApplication;
import com.miretro.pjs.entity.res.yhl.Login;
import com.miretro.pjs.util.JsonUtil;

/**
 * 当前用户的存取；用户保存在SharedPreferences中，下次启动时读回
 */
public class EntityStore {

	private static Login user;

	/**
	 * 返回当前用户，未登录过时为一个空用户，从不返回null
	 */
	public static Login getUser() {
		if (user == null) {
			String json = getPreferences().getString("user", null);
			user = json == null ? new Login() : JsonUtil.jsonToEntity(json, Login.class);
		}
		return user;
	}

	public static void setUser(Login login) {
		user = login;
	}

	public static void saveUser() {
		// commit writes synchronously, so the saved user is on disk when this returns; call it
		// after setUser to persist a new user.
		getPreferences().edit().putString("user", JsonUtil.entityToJson(getUser())).commit();
	}

	private static SharedPreferences getPreferences() {
		return BaseApplication.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
}
