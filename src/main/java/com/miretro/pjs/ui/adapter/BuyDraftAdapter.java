/*
 * Shows GetBuyDraftDetails records in the adapter_buydraft layout, one BuyDraftViewHolder per row,
 * bound from the row's item and the context.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;

public class BuyDraftAdapter extends EntityListAdapter<GetBuyDraftDetails, BuyDraftViewHolder> {
	
	public BuyDraftAdapter(Context context){
		super(context);
	}

	/**
	 * Item ids are list positions, so an item's id changes when items before it are inserted or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_buydraft;
	}

	@Override
	protected BuyDraftViewHolder getViewHolder(View root) {
		return new BuyDraftViewHolder(root);
	}

	@Override
	protected void initViewHolder(BuyDraftViewHolder vh, int position) {
		vh.init(getItem(position), mContext);
	}

}
