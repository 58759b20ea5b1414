/*
 * Adapts AreaDiscountInfo items to adapter_areadiscountinfo3 rows using
 * AreaDiscountInfoViewHolder3. It passes the item with mContext and the inflater, because binding
 * rebuilds a nested list of bank-type rows.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;

public class AreaDiscountInfoAdapter3 extends
        EntityListAdapter<AreaDiscountInfo, AreaDiscountInfoViewHolder3> {

    public AreaDiscountInfoAdapter3(Context context) {
        super(context);
    }

    @Override
    protected int getAdapterRes() {
        return R.layout.adapter_areadiscountinfo3;
    }

    @Override
    protected AreaDiscountInfoViewHolder3 getViewHolder(View root) {
        return new AreaDiscountInfoViewHolder3(root);
    }

    @Override
    protected void initViewHolder(AreaDiscountInfoViewHolder3 vh, int position) {
        // The context given here is the one used to inflate each nested bank-type row.
        vh.init(getItem(position), mContext, inflater);
    }

}
