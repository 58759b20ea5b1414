/*
 * Registers a new account by phone number, with a captcha image and an SMS code step. The captcha
 * image is loaded from a URL built from uuid, and the same uuid is sent with both requests.
 * Sending the code starts a 60-second countdown that disables its button; a failed send, the
 * countdown reaching zero, or onDestroy each call endTimer to restore it. register validates the
 * form in check, posts it and finishes on success.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	@InjectView(id = R.id.etUsername)
	private EditText etUsername;

	@InjectView(id = R.id.etNickName)
	private EditText etNickName;

	@InjectView(id = R.id.etPassword)
	private EditText etPassword;

	@InjectView(id = R.id.etPassword2)
	private EditText etPassword2;

	@InjectView(id = R.id.etCaptcha)
	private EditText etCaptcha;

	@InjectView(id = R.id.bSafeCode)
	private Button bSafeCode;

	@InjectView(id = R.id.ivCaptcha)
	private ImageView ivCaptcha;

	@InjectView(id = R.id.etSafeCode)
	private EditText etSafeCode;

	@InjectView(id = R.id.etReferralCode)
	private EditText etReferralCode;

	@InjectView(id = R.id.rgType)
	private RadioGroup rgType;

	@InjectView(id = R.id.rbGR)
	private RadioButton rbGR;

	@InjectView(id = R.id.rbQY)
	private RadioButton rbQY;

	@InjectView(id = R.id.bRegister)
	private Button bRegister;

	/**
	 * mTimer and siTask are created and dropped together; endTimer uses mTimer being non-null to
	 * know a countdown is running.
	 */
	private Timer mTimer;

	private TTask siTask;
	/**
	 * Seconds left on the countdown, reset to 60 by endTimer.
	 */
	private Integer seconds = 60;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initButton();
		initImageView();

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("注册");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButton() {
		bSafeCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSafeCode();
			}
		});
		bRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void sendSafeCode() {
		// The captcha is checked before the phone number, so with both empty only the captcha
		// message shows.
		if (etCaptcha.getText() == null
				|| etCaptcha.getText().toString().equals("")) {
			showToast("请输入图形码");
		} else {
			if (etUsername.getText() == null
					|| etUsername.getText().toString().equals("")) {
				showToast("请输入手机号码");
			} else {
				Params params = new Params();
				params.setServcie("getSecurityCode");
				params.setUUID(uuid);
				params.put("mobile", etUsername.getText().toString());
				params.put("isExist", "0");
				params.put("captcha", etCaptcha.getText().toString());
				params.post(new Params.ReHandler() {

					@Override
					public void onSuccess(ResEntity re) {
						pd.cancel();
					}

					@Override
					public void onStart() {
						// The countdown starts when the request starts, not when it succeeds;
						// onFailure below undoes it.
						startTimer();
						pd.show();
					}

					@Override
					public void onFailure(String desc) {
						showToast(desc);
						endTimer();
						pd.cancel();
					}
				});
			}
		}
	}

	private void register() {
		if (check()) {
			Params params = new Params();
			params.setServcie("register");
			params.setUUID(uuid);
			params.put("username", etUsername.getText().toString());
			params.put("nickname", etNickName.getText().toString());
			params.put("password", etPassword.getText().toString());
			params.put("safeCode", etSafeCode.getText().toString());
			params.put("referralCode", etReferralCode.getText().toString());
			// If no type is checked, getType sends "-1".
			params.put("usertype", getType(rgType.getCheckedRadioButtonId()));
			params.post(new Params.ReHandler() {

				@Override
				public void onStart() {
					pd.show();

				}

				@Override
				public void onSuccess(ResEntity re) {
					pd.cancel();
					showToast("注册成功");
					finish();
				}

				@Override
				public void onFailure(String desc) {
					showToast(desc);
					pd.cancel();

				}
			});
		}
	}

	/**
	 * Stops at the first failing check, in this order: phone, nickname, SMS code, password,
	 * length, confirmation, match; the referral code is never checked.
	 */
	private boolean check() {
		boolean res = true;

		if (etUsername.getText() == null
				|| etUsername.getText().toString().equals("")) {
			res = false;
			showToast("请输入手机号码");
			return res;
		}
		if (etNickName.getText() == null
				|| etNickName.getText().toString().equals("")) {
			res = false;
			showToast("请输入昵称");
			return res;
		}
		if (etSafeCode.getText() == null
				|| etSafeCode.getText().toString().equals("")) {
			res = false;
			showToast("请输入短信验证码");
			return res;
		}
		if (etPassword.getText() == null
				|| etPassword.getText().toString().equals("")) {
			res = false;
			showToast("请输入密码");
			return res;
		}
		// Length must be 6 to 20 inclusive, e.g. a 5-character password fails here and a
		// 21-character one fails the next test.
		if (etPassword.getText().toString().length() < 6) {
			res = false;
			showToast("密码长度过短");
			return res;
		}
		if (etPassword.getText().toString().length() > 20) {
			res = false;
			showToast("密码长度过长");
			return res;
		}
		if (etPassword2.getText() == null
				|| etPassword2.getText().toString().equals("")) {
			res = false;
			showToast("请再次输入密码");
			return res;
		}
		if (!etPassword.getText().toString()
				.equals(etPassword2.getText().toString())) {
			res = false;
			showToast("两次密码不同");
			return res;
		}
		return res;
	}

	/**
	 * getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default and
	 * keeps "-1".
	 */
	private String getType(int id) {
		String res = "-1";
		switch (id) {
		case R.id.rbGR:
			res = "0";
			break;
		case R.id.rbQY:
			res = "1";
			break;
		default:
			break;
		}
		return res;
	}

	private void initImageView() {
		ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid),
				ivCaptcha);
		ivCaptcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping requests the captcha URL again with the same uuid.
				ImageLoader.getInstance().displayImage(
						Params.getCaptcha(uuid), ivCaptcha);
			}
		});
	}

	private void startTimer() {
		// Cancels any running countdown first, so a second send never leaves two timers ticking.
		endTimer();
		bSafeCode.setEnabled(false);
		mTimer = new Timer();
		siTask = new TTask();
		// No initial delay and a one-second period, so the first tick fires at once and shows 59.
		mTimer.schedule(siTask, 0, 1000);
	}

	private void endTimer() {
		bSafeCode.setEnabled(true);
		bSafeCode.setText("发送验证码");
		if (mTimer != null) {
			mTimer.cancel();
			siTask.cancel();
			mTimer = null;
			siTask = null;
			// Resetting inside the null check is enough, since seconds only changes while a timer
			// exists.
			seconds = 60;
		}
	}

	/**
	 * The countdown ends with the screen, whether registered or left.
	 */
	@Override
	protected void onDestroy() {
		endTimer();
		super.onDestroy();
	}

	private class TTask extends TimerTask {
		@Override
		public void run() {
			// Timer ticks arrive on the Timer's own thread, so the view work is posted to the UI
			// thread.
			bSafeCode.post(new Runnable() {
				@Override
				public void run() {
					// From 60, the 59th tick brings seconds to 1 and shows it in the label; the
					// 60th takes it to 0 and endTimer restores the button.
					seconds--;
					if (seconds < 1)
						endTimer();
					else {
						bSafeCode.setText(String.format("重新发送%ss",
								seconds.toString()));
					}
				}
			});
		}
	}
}
