/*
 * Login screen that posts phone number, password and captcha to the login service and, on success,
 * stores the returned user and opens MainActivity as a fresh task. Unless it is started with the
 * NOAUTO action, it starts MainActivity and finishes at once. The captcha image is loaded for the
 * activity's uuid on every resume and every tap, and the login request sends that same uuid. The
 * last typed username is kept in the private "login" preferences and filled in on the next start.
 */
package com.miretro.pjs.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.yhl.Login;
import com.umeng.update.UmengUpdateAgent;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	@InjectView(id = R.id.etUsername) private EditText etUsername;
	@InjectView(id = R.id.etPassword) private EditText etPassword;
	@InjectView(id = R.id.etCaptcha) private EditText etCaptcha;
	@InjectView(id = R.id.ivCaptcha) private ImageView ivCaptcha;
	@InjectView(id = R.id.bLogin) private Button bLogin;
	@InjectView(id = R.id.tvRegister) private TextView tvRegister;
	@InjectView(id = R.id.tvResetPass) private TextView tvResetPass;
	private SharedPreferences preferences;

	/**
	 * Intent action that stops the automatic jump to MainActivity; MainActivity sets it when it
	 * sends a guest here.
	 */
	public static final String NOAUTO = "NOAUTO";
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		autoLogin();
		// Must be assigned before initEditText and the login button handler run, because both read
		// it.
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		initTextView();
		initImageView();
		initButton();
		initEditText();
		
		UmengUpdateAgent.update(this);
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		if (!NOAUTO.equals(getIntent().getAction())) {
			toActivity(MainActivity.class);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here gives a new captcha image every time the screen returns to the
		// foreground.
		ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
	}

	/**
	 * 注册，重置密码
	 */
	private void initTextView() {
		tvRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(RegisterActivity.class);
			}
		});
		tvResetPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// A username is passed as MOBILE only when it is non-empty; a blank field sends
				// the reset screen an empty bundle.
				if (etUsername.getText() != null && !etUsername.getText().toString().equals("")) {
					bundle.putString("MOBILE", etUsername.getText().toString());
				}
				toActivity(ResetpassActivity.class, bundle);
			}
		});
	}
	
	/**
	 * 点击刷新验证码
	 */
	private void initImageView() {
		ivCaptcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void initButton() {
		bLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is saved and any stored password removed before validation, so even
				// a rejected attempt keeps the typed name for next time.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", etUsername.getText().toString());
				editor.remove("password");
				editor.commit();
				if (check()) login();
			}
		});
	}

	/**
	 * 提交登录信息
	 */
	private void login() {
		Params p = new Params();
		p.setServcie("login");
		p.setUUID(uuid);
		p.put("username", etUsername.getText().toString());
		p.put("password", etPassword.getText().toString());
		p.put("captcha", etCaptcha.getText().toString());
		p.post(new ReHandler() {
			@Override
			public void onStart() {
				pd.show();
			}
			@Override
			public void onSuccess(ResEntity entity) {
				// The logged-in flag is set on the user before it is saved; MainActivity reads
				// this flag to choose its home fragment and its tab rules.
				O.setUser(entity.getObj(Login.class));
				O.getUser().setHasLogin(true);
				O.saveUser();
				pd.cancel();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK removes this screen and everything under it, so
				// pressing back in MainActivity does not return to login.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
			@Override
			public void onFailure(String message) {
				showToast(message);
				// After a failure the captcha field is cleared and the image is clicked to load a
				// new one, so the next attempt uses a new image.
				etCaptcha.setText("");
				ivCaptcha.performClick();
				pd.cancel();
			}
		});
	}
	
	private void initEditText() {
		if (preferences.contains("username")) {
			etUsername.setText(preferences.getString("username", ""));
		}
	}
	
	private boolean check() {
		// Only the username is trimmed before the empty test. The first empty field shows its own
		// toast and stops the check.
		if (etUsername.getText() == null || etUsername.getText().toString().trim().equals("")) {
			showToast("请输入手机号码");
			return false;
		}
		if (etPassword.getText() == null || etPassword.getText().toString().equals("")) {
			showToast("请输入密码");
			return false;
		}
		if (etCaptcha.getText() == null || etCaptcha.getText().toString().equals("")) {
			showToast("请输入验证码");
			return false;
		}
		return true;
	}
}
