/*
 * Adapts AreaDiscountInfo items to adapter_areadiscountinfo rows. Each row root is wrapped in an
 * AreaDiscountInfoViewHolder, which receives the item together with the context and inflater it
 * needs to build nested rows.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;

public class AreaDiscountInfoAdapter extends
        EntityListAdapter<AreaDiscountInfo, AreaDiscountInfoViewHolder> {

    public AreaDiscountInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getAdapterRes() {
        return R.layout.adapter_areadiscountinfo;
    }

    @Override
    protected AreaDiscountInfoViewHolder getViewHolder(View root) {
        return new AreaDiscountInfoViewHolder(root);
    }

    @Override
    protected void initViewHolder(AreaDiscountInfoViewHolder vh, int position) {
        // mContext is passed through because the holder inflates one extra row view per bank type
        // on every bind.
        vh.init(getItem(position), mContext, inflater);
    }

}
