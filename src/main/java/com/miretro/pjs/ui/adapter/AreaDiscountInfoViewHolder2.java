/*
 * Shows one BankDiscountInfo as a two-field row: the bank type in tvType and the first rate in
 * tvRate. Both views are found through @InjectView ids, and the context parameter is not read.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxl.BankDiscountInfo;

class AreaDiscountInfoViewHolder2 extends ViewHolder {

    @InjectView(id = R.id.tvType)
    private TextView tvType;

    @InjectView(id = R.id.tvRate)
    private TextView tvRate;

    public AreaDiscountInfoViewHolder2(View root) {
        super(root);
    }

    public void init(BankDiscountInfo record, Context context) {
        tvType.setText(record.getBankType());
        // Only getRate1 is displayed; this layout has no field for a second rate.
        tvRate.setText(record.getRate1());
    }

}
