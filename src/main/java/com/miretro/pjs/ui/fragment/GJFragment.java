/*
 * Shows a three-row menu titled 工具. initView sets the title and registers this fragment as each
 * row's click listener, and onClick maps the tapped row's id to the matching activity class for
 * toActivity.
 */
package com.miretro.pjs.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseFragment;
import com.miretro.pjs.ui.activity.DQTSJSActivity;
import com.miretro.pjs.ui.activity.TXLLJSActivity;
import com.miretro.pjs.ui.activity.ZTLXJSActivity;

public class GJFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(id = R.id.llTXLLJS)
	private LinearLayout llTXLLJS;
	@InjectView(id = R.id.llZTLXJS)
	private LinearLayout llZTLXJS;
	@InjectView(id = R.id.llDQTSJS)
	private LinearLayout llDQTSJS;
	
	@Override
	protected void initView() {
		initActionBar();
		llTXLLJS.setOnClickListener(this);
		llZTLXJS.setOnClickListener(this);
		llDQTSJS.setOnClickListener(this);
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("工具");
	}
	@Override
	public void onClick(View v) {
		// An id not matched below falls through to default, and no activity is opened.
		switch (v.getId()) {
		case R.id.llTXLLJS:
			toActivity(TXLLJSActivity.class);
			break;
		case R.id.llZTLXJS:
			toActivity(ZTLXJSActivity.class);
			break;
		case R.id.llDQTSJS:
			toActivity(DQTSJSActivity.class);
			break;

		default:
			break;
		}
	}
}
