/*
 * Fills EntityListAdapter's hooks for Arbitrage items: the adapter_arbitrage layout id, a factory
 * producing ArbitrageViewHolder for a row root, and binding that passes the item at the position
 * to the holder.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.tlbkl.Arbitrage;

public class ArbitrageAdapter extends
EntityListAdapter<Arbitrage, ArbitrageViewHolder> {

	public ArbitrageAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_arbitrage;
	}

	@Override
	protected ArbitrageViewHolder getViewHolder(View root) {
		return new ArbitrageViewHolder(root);
	}

	@Override
	protected void initViewHolder(ArbitrageViewHolder vh, int position) {
		vh.init(getItem(position));
	}

}
