/*
 * Binds an AreaDiscountInfo record into a row that contains a small table. The holder shows the
 * area name and two column labels taken from C.DraftTypeName for keys 1 and 2. It then rebuilds
 * llContent: llHead first, followed by one inflated layout_discountinfo_row for each entry of
 * getBanktypes. Each of those rows reads its bank type and two rates from the record's map under
 * that entry's key. Because the rows are rebuilt on every bind, a recycled view never keeps rows
 * from an earlier record.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.C;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;

class AreaDiscountInfoViewHolder extends ViewHolder {

    @InjectView(id = R.id.tvArea)
    private TextView tvArea;

    @InjectView(id = R.id.tv1)
    private TextView tv1;

    @InjectView(id = R.id.tv2)
    private TextView tv2;

    @InjectView(id = R.id.llContent)
    private LinearLayout llContent;

    @InjectView(id = R.id.llHead)
    private LinearLayout llHead;

    public AreaDiscountInfoViewHolder(View root) {
        super(root);
    }

    public void init(final AreaDiscountInfo record, final Context context,
            LayoutInflater inflater) {
        tvArea.setText(record.getArea());
        // Labels under keys 1 and 2 head the two rate columns, which are filled from getRate1 and
        // getRate2 below.
        tv1.setText(C.DraftTypeName.get(1));
        tv2.setText(C.DraftTypeName.get(2));

        // keep the header row, then add one row per bank type
        llContent.removeAllViews();
        // removeAllViews also detaches llHead, so it has to be added back before the data rows,
        // which keeps it in first position.
        llContent.addView(llHead);
        // Each entry is used as a key into getMap. A list such as [2, 5] yields two rows in that
        // order, and a repeated entry yields a repeated row.
        for (int bankType : record.getBanktypes()) {
            // Inflated with a null parent, then attached by addView at the end of the loop.
            View view = View.inflate(context,
                    R.layout.layout_discountinfo_row, null);

            TextView tvBankType = (TextView) view.findViewById(R.id.tvBankType);
            tvBankType.setText(record.getMap().get(bankType).getBankType());

            TextView tvRate1 = (TextView) view.findViewById(R.id.tvRate1);
            tvRate1.setText(record.getMap().get(bankType).getRate1());
            // Both rates are drawn in red.
            tvRate1.setTextColor(Color.RED);

            TextView tvRate2 = (TextView) view.findViewById(R.id.tvRate2);
            tvRate2.setTextColor(Color.RED);
            tvRate2.setText(record.getMap().get(bankType).getRate2());

            llContent.addView(view);
        }
    }

}
