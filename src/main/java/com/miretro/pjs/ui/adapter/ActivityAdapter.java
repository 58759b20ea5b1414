/*
 * Fills EntityListAdapter's hooks for Activity items: the adapter_notice layout id, a factory that
 * wraps a row root in an ActivityViewHolder, and a binding step that hands that holder the item at
 * the position.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxtzl.Activity;

public class ActivityAdapter extends
EntityListAdapter<Activity, ActivityViewHolder> {

	public ActivityAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_notice;
	}

	@Override
	protected ActivityViewHolder getViewHolder(View root) {
		return new ActivityViewHolder(root);
	}

	@Override
	protected void initViewHolder(ActivityViewHolder vh, int position) {
		vh.init(getItem(position));
	}

}
