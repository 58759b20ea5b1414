/*
 * User record that Gson parses from the login reply and that EntityStore saves to and reads from
 * preferences. Field names match the JSON keys, referrer_code included. hasLogin is the only field
 * with a setter, and the tests read it to tell whether a user is logged in.
 */
package com.miretro.pjs.entity.res.yhl;

/**
 * 用户链-登录-返回实体类，也是本地保存的当前用户
 */
public class Login {

	private String uid;
	private String username;
	private String name;
	private int usertype;
	private int authStatus;
	private String referrer_code;
	private boolean hasLogin;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public int getUsertype() {
		return usertype;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public String getReferrer_code() {
		return referrer_code;
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
}
