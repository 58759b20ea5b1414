/*
 * Keeps the message, publish-time and publisher TextViews of an arbitrage row, found through
 * @InjectView ids. init writes one Arbitrage record's three values into them, and rebinding a
 * recycled row overwrites all three.
 */
package com.miretro.pjs.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.tlbkl.Arbitrage;

class ArbitrageViewHolder extends ViewHolder {
	
	@InjectView(id = R.id.tvMessage)
	private TextView tvMessage;
	
	@InjectView(id = R.id.tvPublishTime)
	private TextView tvPublishTime;
	
	@InjectView(id = R.id.tvPublishUser)
	private TextView tvPublishUser;

	public ArbitrageViewHolder(View root) {
		super(root);
	}
	
	public void init(Arbitrage record) {
		tvPublishUser.setText(record.getPublishUser());
		tvPublishTime.setText(record.getPublishTime());
		tvMessage.setText(record.getMessage());
	}

}
