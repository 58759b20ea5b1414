/*
 * Binds an AreaDiscountInfo record into a nested table without an area label. The two column
 * labels come from C.DraftTypeName keys 1 and 2. llContent is then emptied, llHead is restored,
 * and one layout_discountinfo_row is added for each getBanktypes entry, filled from the record's
 * map under that key. Because of the rebuild, reused views show only the current record's rows.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.C;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;

class AreaDiscountInfoViewHolder3 extends ViewHolder {

    @InjectView(id = R.id.tv1)
    private TextView tv1;

    @InjectView(id = R.id.tv2)
    private TextView tv2;

    @InjectView(id = R.id.llContent)
    private LinearLayout llContent;

    @InjectView(id = R.id.llHead)
    private LinearLayout llHead;

    public AreaDiscountInfoViewHolder3(View root) {
        super(root);
    }

    public void init(final AreaDiscountInfo record, final Context context,
            LayoutInflater inflater) {
        tv1.setText(C.DraftTypeName.get(1));
        tv2.setText(C.DraftTypeName.get(2));

        // keep the header row, then add one row per bank type
        llContent.removeAllViews();
        // llHead is re-added because removeAllViews also removes it; this keeps the header ahead
        // of the data rows.
        llContent.addView(llHead);
        // The rows follow the order of getBanktypes, and a duplicate key produces a duplicate row.
        for (int bankType : record.getBanktypes()) {
            View view = View.inflate(context,
                    R.layout.layout_discountinfo_row, null);

            TextView tvBankType = (TextView) view.findViewById(R.id.tvBankType);
            tvBankType.setText(record.getMap().get(bankType).getBankType());

            TextView tvRate1 = (TextView) view.findViewById(R.id.tvRate1);
            tvRate1.setText(record.getMap().get(bankType).getRate1());
             // Both rate cells get the same fixed ARGB color literal, set for each row as it is
             // built.
             tvRate1.setTextColor(0xfff36621);

            TextView tvRate2 = (TextView) view.findViewById(R.id.tvRate2);
             tvRate2.setTextColor(0xfff36621);
            tvRate2.setText(record.getMap().get(bankType).getRate2());

            llContent.addView(view);
        }
    }

}
