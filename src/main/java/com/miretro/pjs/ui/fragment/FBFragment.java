/*
 * Shows a menu screen titled 发布 with three tappable rows. initView sets the action bar title and
 * makes this fragment the click listener of each row, and onClick turns the tapped row's id into
 * one of three activity classes handed to toActivity.
 */
package com.miretro.pjs.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseFragment;
import com.miretro.pjs.ui.activity.FBPYXXActivity;
import com.miretro.pjs.ui.activity.FBQGXXActivity;
import com.miretro.pjs.ui.activity.GMYYActivity;

public class FBFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(id = R.id.llFBQGXX)
	private LinearLayout llFBQGXX;
	@InjectView(id = R.id.llFBPYXX)
	private LinearLayout llFBPYXX;
	@InjectView(id = R.id.llGMYY)
	private LinearLayout llGMYY;

	@Override
	protected void initView() {
		initActionBar();
		initLinearLayout();
	}

	private void initLinearLayout() {
		llFBQGXX.setOnClickListener(this);
		llFBPYXX.setOnClickListener(this);
		llGMYY.setOnClickListener(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("发布");
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, so a row must carry one of the three ids below. Any other id
		// falls to default and opens nothing.
		switch (v.getId()) {
		case R.id.llFBQGXX:
			toActivity(FBQGXXActivity.class);
			break;
		case R.id.llFBPYXX:
			toActivity(FBPYXXActivity.class);
			break;
		case R.id.llGMYY:
			toActivity(GMYYActivity.class);
			break;
		default:
			break;
		}
	}

}
