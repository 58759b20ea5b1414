/*
 * Holds the time and content TextViews of a notice row, located through @InjectView ids. init
 * copies one Activity record's time and text into them.
 */
package com.miretro.pjs.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxtzl.Activity;

class ActivityViewHolder extends ViewHolder {
	
	@InjectView(id = R.id.tvTime)
	private TextView tvTime;
	
	@InjectView(id = R.id.tvContent)
	private TextView tvContent;

	public ActivityViewHolder(View root) {
		super(root);
	}
	
	public void init(Activity record) {
		tvTime.setText(record.getActivityTime());
		tvContent.setText(record.getActivity());
	}

}
