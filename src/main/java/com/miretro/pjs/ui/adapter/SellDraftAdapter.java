/*
 * Adapter for the sell-draft list: it inflates adapter_selldraft, creates a SellDraftViewHolder
 * for each row and binds each GetSellDraftDetails with the adapter's context, which the holder
 * needs in order to start SellDHActivity.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

public class SellDraftAdapter extends
		EntityListAdapter<GetSellDraftDetails, SellDraftViewHolder> {

	public SellDraftAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_selldraft;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	protected SellDraftViewHolder getViewHolder(View root) {
		return new SellDraftViewHolder(root);
	}

	@Override
	protected void initViewHolder(SellDraftViewHolder vh, int position) {
		vh.init(getItem(position), mContext);
	}
}
