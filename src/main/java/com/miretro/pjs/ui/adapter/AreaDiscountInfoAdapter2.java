/*
 * Adapts BankDiscountInfo items to adapter_areadiscountinfo2 rows using
 * AreaDiscountInfoViewHolder2. Each bind passes the item and mContext, and that holder fills just
 * two fixed TextViews.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.BankDiscountInfo;

public class AreaDiscountInfoAdapter2 extends
        EntityListAdapter<BankDiscountInfo, AreaDiscountInfoViewHolder2> {

    public AreaDiscountInfoAdapter2(Context context) {
        super(context);
    }

    @Override
    protected int getAdapterRes() {
        return R.layout.adapter_areadiscountinfo2;
    }

    @Override
    protected AreaDiscountInfoViewHolder2 getViewHolder(View root) {
        return new AreaDiscountInfoViewHolder2(root);
    }

    @Override
    protected void initViewHolder(AreaDiscountInfoViewHolder2 vh, int position) {
        // No inflater is passed, since this holder builds no child rows.
        vh.init(getItem(position), mContext);
    }

}
