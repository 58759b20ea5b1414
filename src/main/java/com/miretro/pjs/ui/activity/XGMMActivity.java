/*
 * Password change form where the user enters the old password, the new one twice, and a captcha
 * read from an image. Pressing commit runs check, and only if it passes posts changeLoginPass with
 * the captcha, old password and new password. The request uses the same uuid that was used to
 * fetch the captcha image. Success closes the screen, while failure shows the server's message and
 * leaves the form as it was.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;

public class XGMMActivity extends BaseActivity {
	@InjectView(id = R.id.etOPassword)
	private EditText etOPassword;
	@InjectView(id = R.id.etNPassword)
	private EditText etNPassword;
	@InjectView(id = R.id.etNPassword2)
	private EditText etNPassword2;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.ivCaptcha)
	private ImageView ivCaptcha;
	@InjectView(id = R.id.etCaptcha)
	private EditText etCaptcha;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initButton();
		initImageView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ab.setTitle("修改密码");

		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButton() {
		bCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check())
					commit();
			}
		});
	}

	private void commit() {
		Params p = new Params();
		p.setServcie("changeLoginPass");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		// The captcha is sent exactly as typed, since check does not look at it.
		p.put("captcha", etCaptcha.getText().toString());
		p.put("oldPass", etOPassword.getText().toString());
		p.put("newPass", etNPassword.getText().toString());
		p.post(new ReHandler() {
			@Override
			public void onStart() {
				// pd is shown for the whole request and cancelled on both success and failure.
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity resEntity) {
				pd.cancel();
				finish();
			}

			@Override
			public void onFailure(String desc) {
				showToast(desc);
				pd.cancel();
			}
		});
	}

	/**
	 * Fields are checked in a fixed order, and the first problem found shows one toast and returns
	 * false. The new password must be 6 to 20 characters inclusive. For example, a 5-character new
	 * password fails as too short before the confirmation field is examined.
	 */
	private boolean check() {
		boolean result = false;
		if (etOPassword.getText() == null || etOPassword.getText().toString().equals("")) {
			showToast("请输入旧密码");
		} else if (etNPassword.getText() == null || etNPassword.getText().toString().equals("")) {
			showToast("请输入新密码");
		} else if (etNPassword.getText().toString().length() < 6) {
			showToast("新密码长度过短");
		} else if (etNPassword.getText().toString().length() > 20) {
			showToast("新密码长度过长");
		} else if (etNPassword2.getText() == null || etNPassword2.getText().toString().equals("")) {
			showToast("请再次输入密码");
		} else if (!etNPassword.getText().toString().equals(etNPassword2.getText().toString())) {
			showToast("两次密码不同");
		} else {
			result = true;
		}
		return result;
	}

	private void initImageView() {
		ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
		ivCaptcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image loads it again from the address Params builds from the same
				// uuid.
				ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
			}
		});
	}

}
