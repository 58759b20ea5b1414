/*
 * Menu screen whose rows open the trade list, the system messages and a further list screen. For
 * users whose type is 100, the last row and its divider are hidden and that row gets no click
 * handler.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;

public class WDXXActivity extends BaseActivity {
	@InjectView(id = R.id.llJYDH)
	private LinearLayout llJYDH;
	@InjectView(id = R.id.llXTXX)
	private LinearLayout llXTXX;
	@InjectView(id = R.id.llYYPYXX)
	private LinearLayout llYYPYXX;
	@InjectView(id = R.id.vLine)
	private View vLine;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initLinearLayout();
	}

	private void initLinearLayout() {
		llJYDH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(JYDHLBActivity.class);
			}
		});

		llXTXX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(XTXXActivity.class);
			}
		});

		// For usertype 100 the row is hidden with no listener attached, and the divider vLine is
		// hidden too so no stray line is left.
		if (O.getUser().getUsertype() == 100) {
			llYYPYXX.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		} else {
			llYYPYXX.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toActivity(YYPYXXLBActivity.class);
				}
			});
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ab.setTitle("我的信息");

		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
