/*
 * Follows the same flow as SellDraftAdapter but uses the adapter_selldraft2 layout and
 * SellDraftViewHolder2, whose button leads to LoginActivity instead of a detail screen.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

public class SellDraftAdapter2 extends
		EntityListAdapter<GetSellDraftDetails, SellDraftViewHolder2> {

	public SellDraftAdapter2(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_selldraft2;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	protected SellDraftViewHolder2 getViewHolder(View root) {
		return new SellDraftViewHolder2(root);
	}

	@Override
	protected void initViewHolder(SellDraftViewHolder2 vh, int position) {
		vh.init(getItem(position), mContext);
	}
}
