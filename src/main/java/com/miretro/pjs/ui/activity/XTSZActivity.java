/*
 * System settings screen whose rows lead to the change-password screen and an about screen. A
 * version row shows the app's version string. Tapping that row asks the Umeng update agent to
 * check for an update right away.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.BaseApplication;
import com.umeng.update.UmengUpdateAgent;

public class XTSZActivity extends BaseActivity {
	@InjectView(id = R.id.llXGMM)
	private LinearLayout llXGMM;
	@InjectView(id = R.id.llXTXX)
	private View llXTXX;
	@InjectView(id = R.id.llGYWM)
	private LinearLayout llGYWM;

	@InjectView(id = R.id.tvXTXX)
	private TextView tvXTXX;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initLinearLayout();
		initTextView();
	}

	private void initTextView() {
		// The version text comes from the application object. The same row also carries the
		// update-check click handler set just below.
		tvXTXX.setText(BaseApplication.getApplication().getVersion());

		llXTXX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.forceUpdate(XTSZActivity.this);
			}
		});
	}

	private void initLinearLayout() {
		llXGMM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(XGMMActivity.class);
			}
		});
		llGYWM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(GYWMActivity.class);
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ab.setTitle("系统设置");

		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
