/*
 * Stand-in for the Umeng push SDK's registration callback (a push service: not rebuilt).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String deviceToken);
}
