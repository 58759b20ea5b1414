/*
 * Lists Discount records in the adapter_discount layout, one DiscountHolder per row, each bound by
 * passing its item to the holder's init.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.Discount;

public class DiscountAdapter extends EntityListAdapter<Discount, DiscountHolder> {
	public DiscountAdapter(Context context){
		super(context);
	}
	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_discount;
	}

	@Override
	protected DiscountHolder getViewHolder(View root) {
		return new DiscountHolder(root);
	}

	@Override
	protected void initViewHolder(DiscountHolder vh, int position) {
		vh.init(getItem(position));
	}

}
