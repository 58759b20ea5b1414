/*
 * Account tests on Robolectric, driven through AppTestSupport helpers. Each test types into
 * fields, clicks buttons, and checks the latest toast, the next screen started and the user held
 * by O. Captchas and SMS codes are fetched with captcha and awaitConsole from a console mark taken
 * before the click that opens the screen or sends the code.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.miretro.pjs.ui.activity.GYWMActivity;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.QYRZActivity;
import com.miretro.pjs.ui.activity.RegisterActivity;
import com.miretro.pjs.ui.activity.ResetpassActivity;
import com.miretro.pjs.ui.activity.XGMMActivity;
import com.miretro.pjs.ui.activity.XTSZActivity;
import com.miretro.pjs.ui.fragment.SY2Fragment;
import com.miretro.pjs.ui.fragment.SYFragment;
import com.miretro.pjs.util.CryptUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Register, log in, reset and change the password, the user centre, settings and log out.
 */
public class AccountsTest extends AppTestSupport {

	@Test
	public void registerWithSmsCodeThenLogIn() {
		// register returns the new mobile. The default name checked below is a fixed prefix plus
		// the mobile from index 7 on, which is the last four digits of an 11-digit number, and the
		// user type must be 1.
		String mobile = register("secret1", true);
		login(mobile, "secret1");
		assertEquals("用户" + mobile.substring(7), O.getUser().getName());
		assertEquals(1, O.getUser().getUsertype());
	}

	@Test
	public void registerChecksFieldsInOrderThenTheSmsCode() {
		int mark = consoleMark();
		RegisterActivity reg = start(RegisterActivity.class);
		// Each step fills one more field and expects the next check's toast. step[0] picks the
		// field: empty fills nothing, and the three field names fill that field with a valid
		// value. 654321 goes to the second password, and any other text replaces the first
		// password, which goes from 3 digits (too short) to 21 (too long) to 6, which passes.
		String[][] steps = { { "", "请输入手机号码" }, { "etUsername", "请输入昵称" }, { "etNickName", "请输入短信验证码" },
				{ "etSafeCode", "请输入密码" }, { "123", "密码长度过短" }, { "123456789012345678901", "密码长度过长" },
				{ "123456", "请再次输入密码" }, { "654321", "两次密码不同" } };
		for (String[] step : steps) {
			if (step[0].equals("etUsername")) {
				type(reg, R.id.etUsername, newMobile());
			} else if (step[0].equals("etNickName")) {
				type(reg, R.id.etNickName, "某人");
			} else if (step[0].equals("etSafeCode")) {
				type(reg, R.id.etSafeCode, "000000");
			} else if (step[0].equals("654321")) {
				type(reg, R.id.etPassword2, step[0]);
			} else if (!step[0].isEmpty()) {
				type(reg, R.id.etPassword, step[0]);
			}
			click(reg, R.id.bRegister);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// With both passwords equal every local check passes, so the made-up SMS code 000000 is
		// refused and the screen stays open.
		type(reg, R.id.etPassword2, "123456");
		click(reg, R.id.bRegister);
		waitForToast("短信验证码错误");
		assertFalse(reg.isFinishing());
		// a code is sent, and the user goes back while its countdown runs: the countdown ends with the screen
		type(reg, R.id.etCaptcha, captcha(reg, mark));
		click(reg, R.id.bSafeCode);
		// mTimer is read by reflection; once it is set, the countdown has started.
		waitFor("countdown", () -> ReflectionHelpers.getField(reg, "mTimer") != null);
		Timer countdown = ReflectionHelpers.getField(reg, "mTimer");
		reg.findViewById(R.id.ivBack).performClick();
		assertTrue(reg.isFinishing());
		leave(reg);
		try {
			countdown.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the countdown outlived its screen");
		} catch (IllegalStateException cancelled) {
			// a cancelled Timer takes no task
		}
	}

	@Test
	public void logInSavesUserAndShowsUserHome() {
		MainActivity main = login("13800000001", "123456");
		// The logged-in home tab is SYFragment; for this account llYH is hidden and tvPYXX shown,
		// and the banner title arrives asynchronously, hence waitFor.
		assertTrue(main.getFragmentManager().findFragmentByTag("首页") instanceof SYFragment);
		final View home = main.getFragmentManager().findFragmentByTag("首页").getView();
		assertEquals(View.GONE, home.findViewById(R.id.llYH).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvPYXX).getVisibility());
		waitFor("banner", new Callable<Boolean>() {
			public Boolean call() {
				return "年末票据行情回顾".equals(text(home, R.id.tvBanner));
			}
		});
		// a later start: the saved user opens logged in, the form remembers the mobile
		O.setUser(null);
		// setUser(null) above drops only the cached copy, so getUser rereads the JSON that login
		// saved to preferences.
		start(LoginActivity.class);
		assertTrue(next(MainActivity.class).getFragmentManager().findFragmentByTag("首页") instanceof SYFragment);
		assertEquals("张三", O.getUser().getName());
		assertEquals("13800000001", text(root(loginScreen()), R.id.etUsername));
		// A second account with llYH visible shows that the home layout depends on the account.
		View bank = login("13900000200", "123456").getFragmentManager().findFragmentByTag("首页").getView();
		assertEquals(View.VISIBLE, bank.findViewById(R.id.llYH).getVisibility());
	}

	@Test
	public void logInErrorsClearCaptchaAndLoadANewOne() {
		LoginActivity login = loginScreen();
		// The captcha field is read before being cleared, so a valid value can be typed back once
		// the local checks have run in their order: mobile, password, captcha.
		String captcha = text(root(login), R.id.etCaptcha);
		type(login, R.id.etCaptcha, "");
		click(login, R.id.bLogin);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etUsername, "13800000001");
		click(login, R.id.bLogin);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etPassword, "wrong-password");
		click(login, R.id.bLogin);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etCaptcha, captcha);
		int mark = consoleMark();
		click(login, R.id.bLogin);
		waitForToast("手机号或密码错误");
		// A refused login empties the captcha field and a fresh captcha is loaded; typing x then
		// gets the captcha error, and the user is never marked logged in.
		assertEquals("", text(root(login), R.id.etCaptcha));
		captcha(login, mark);
		type(login, R.id.etCaptcha, "x");
		click(login, R.id.bLogin);
		waitForToast("验证码错误");
		assertFalse(O.getUser().isHasLogin());
	}

	@Test
	public void resetPasswordWithSmsCode() {
		String mobile = register("oldpass", false);
		LoginActivity login = loginScreen();
		type(login, R.id.etUsername, mobile);
		int mark = consoleMark();
		// The mark comes before the click that opens ResetpassActivity with the typed mobile; the
		// SMS code is the console text after "sms", the mobile and a space.
		click(login, R.id.tvResetPass);
		ResetpassActivity reset = next(ResetpassActivity.class);
		assertEquals(mobile, text(root(reset), R.id.etUsername));
		type(reset, R.id.etCaptcha, captcha(reset, mark));
		click(reset, R.id.bSafeCode);
		type(reset, R.id.etSafeCode, awaitConsole("sms " + mobile + " ", mark));
		type(reset, R.id.etPassword, "newpass");
		type(reset, R.id.etPassword2, "newpass");
		click(reset, R.id.bCommit);
		waitForToast("重置密码成功");
		assertTrue(reset.isFinishing());
		// The old password must now be refused and the new one accepted.
		assertLoginRefused(mobile, "oldpass");
		login(mobile, "newpass");
	}

	@Test
	public void changePasswordFromSettings() {
		String mobile = register("first1", false);
		XGMMActivity xgmm = changePasswordScreen(login(mobile, "first1"));
		type(xgmm, R.id.etOPassword, "first1");
		type(xgmm, R.id.etNPassword, "second2");
		type(xgmm, R.id.etNPassword2, "second2");
		click(xgmm, R.id.bCommit);
		// The change has gone through once XGMMActivity finishes; after that only the new password
		// logs in.
		waitFor("closed", () -> xgmm.isFinishing());
		assertLoginRefused(mobile, "first1");
		login(mobile, "second2");
	}

	@Test
	public void changePasswordChecksAndRefusesAWrongOldPassword() {
		XGMMActivity xgmm = changePasswordScreen(login(register("first1", false), "first1"));
		String captcha = text(root(xgmm), R.id.etCaptcha);
		// Each step sets all three fields and expects the first failing check: old password, new
		// password, length (5 too short, 21 too long, 6 passes), confirmation, then match.
		String[][] steps = { { "", "", "", "请输入旧密码" }, { "bad", "", "", "请输入新密码" }, { "bad", "12345", "", "新密码长度过短" },
				{ "bad", "123456789012345678901", "", "新密码长度过长" }, { "bad", "123456", "", "请再次输入密码" },
				{ "bad", "123456", "1234567", "两次密码不同" } };
		for (String[] step : steps) {
			type(xgmm, R.id.etOPassword, step[0]);
			type(xgmm, R.id.etNPassword, step[1]);
			type(xgmm, R.id.etNPassword2, step[2]);
			click(xgmm, R.id.bCommit);
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// All local checks now pass, so the wrong old password bad is refused with a toast and the
		// screen stays open.
		type(xgmm, R.id.etNPassword2, "123456");
		type(xgmm, R.id.etCaptcha, captcha);
		click(xgmm, R.id.bCommit);
		waitForToast("旧密码错误");
		assertFalse(xgmm.isFinishing());
	}

	@Test
	public void userCentreShowsRowsByUsertypeAndCertificationByStatus() {
		// Tab 3 is the user centre. For this account with refused certification, the row and icon
		// show, the icon is disabled and the row opens QYRZActivity; for a certified account the
		// icon is enabled and the row only shows a toast.
		View refused = tab(login("13800000004", "123456"), 3);
		assertEquals("13800000004", text(refused, R.id.tvMobile));
		assertEquals("远达商贸", text(refused, R.id.tvName));
		assertEquals("推荐码：" + O.getUser().getReferrer_code(), text(refused, R.id.tvReferrerCode));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.llQYRZ).getVisibility());
		assertEquals(View.VISIBLE, refused.findViewById(R.id.ivRZ).getVisibility());
		assertFalse(refused.findViewById(R.id.ivRZ).isEnabled());
		assertEquals(View.VISIBLE, refused.findViewById(R.id.llWDJF).getVisibility());
		refused.findViewById(R.id.llQYRZ).performClick();
		next(QYRZActivity.class);
		View certified = tab(login("13800000003", "123456"), 3);
		assertTrue(certified.findViewById(R.id.ivRZ).isEnabled());
		certified.findViewById(R.id.llQYRZ).performClick();
		assertEquals("已认证", ShadowToast.getTextOfLatestToast());
		// A staff account sees llXTSZ2 in place of llXTSZ and neither llWDJF nor llQYRZ.
		View staff = tab(login("13900000100", "123456"), 3);
		assertEquals(View.GONE, staff.findViewById(R.id.llXTSZ).getVisibility());
		assertEquals(View.VISIBLE, staff.findViewById(R.id.llXTSZ2).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.llWDJF).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.llQYRZ).getVisibility());
	}

	@Test
	public void staffMayNotPublish() {
		MainActivity main = login("13900000101", "123456");
		// Choosing tab 1 as staff only shows a toast and leaves the home tab current.
		tab(main, 1);
		assertEquals("业务员不支持发布功能", ShadowToast.getTextOfLatestToast());
		assertEquals("首页", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void logOutRemovesAliasAndOpensGuestHome() {
		MainActivity main = login("13800000001", "123456");
		final SharedPreferences push = app().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		// The push alias is the MD5 of "pjs" plus the uid, kept in the push preferences file;
		// logging out must remove it and set enabled to false.
		final String alias = CryptUtil.stringToMD5("pjs" + O.getUser().getUid());
		waitFor("alias", () -> alias.equals(push.getString("alias_pjs_push_id", null)));
		tab(main, 3).findViewById(R.id.llTCZH).performClick();
		waitFor("logged out", () -> !O.getUser().isHasLogin());
		waitFor("alias removed", () -> !push.contains("alias_pjs_push_id"));
		assertFalse(push.getBoolean("enabled", true));
		assertTrue(main.isFinishing());
		// Reloading from preferences shows that the logged-out state was saved; LoginActivity then
		// closes itself and MainActivity opens with the guest home SY2Fragment.
		O.setUser(null);
		assertFalse(O.getUser().isHasLogin());
		assertTrue(next(LoginActivity.class).isFinishing());
		assertTrue(next(MainActivity.class).getFragmentManager().findFragmentByTag("首页") instanceof SY2Fragment);
	}

	@Test
	public void settingsShowVersionCheckUpdatesAndAboutPages() {
		tab(login("13800000001", "123456"), 3).findViewById(R.id.llXTSZ).performClick();
		XTSZActivity settings = next(XTSZActivity.class);
		// Settings show version 1.0.0 and report no newer version, and the about screen loads two
		// pages from C.URL into wv1 and wv2.
		assertEquals("1.0.0", text(root(settings), R.id.tvXTXX));
		click(settings, R.id.llXTXX);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		click(settings, R.id.llGYWM);
		GYWMActivity about = next(GYWMActivity.class);
		final WebView wv1 = (WebView) about.findViewById(R.id.wv1);
		final WebView wv2 = (WebView) about.findViewById(R.id.wv2);
		waitFor("pages", () -> wv1.getUrl() != null && wv2.getUrl() != null);
		assertEquals(C.URL + "pages/projectIntro", shadowOf(wv1).getLastLoadedUrl());
		assertEquals(C.URL + "pages/about", shadowOf(wv2).getLastLoadedUrl());
		TabHost tabs = (TabHost) about.findViewById(android.R.id.tabhost);
		// Selecting the second about tab shows wv2 and hides wv1.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals("企业介绍", tabs.getCurrentTabTag());
		assertEquals(View.VISIBLE, wv2.getVisibility());
		assertEquals(View.GONE, wv1.getVisibility());
	}

	/**
	 * Opens settings from the user centre and then the change-password screen. The mark is taken
	 * before that click so captcha(xgmm, mark) can fill the captcha field, and the caller types
	 * the passwords.
	 */
	private XGMMActivity changePasswordScreen(MainActivity main) {
		tab(main, 3).findViewById(R.id.llXTSZ).performClick();
		int mark = consoleMark();
		click(next(XTSZActivity.class), R.id.llXGMM);
		XGMMActivity xgmm = next(XGMMActivity.class);
		type(xgmm, R.id.etCaptcha, captcha(xgmm, mark));
		return xgmm;
	}

	/**
	 * Tries a login that must fail with the wrong-credentials toast.
	 */
	private void assertLoginRefused(String mobile, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.etUsername, mobile);
		type(login, R.id.etPassword, password);
		click(login, R.id.bLogin);
		waitForToast("手机号或密码错误");
	}
}
