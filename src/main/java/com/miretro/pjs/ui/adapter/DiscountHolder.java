/*
 * Copies one Discount record's bank, publish date, rate, draft type and bank type into the row's
 * text views.
 */
package com.miretro.pjs.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxl.Discount;

class DiscountHolder extends ViewHolder{	
	@InjectView(id=R.id.tvBank)
	private TextView tvBank;
	@InjectView(id=R.id.tvPublishDate)
	private TextView tvPublishDate;
	@InjectView(id=R.id.tvRate)
	private TextView tvRate;
	@InjectView(id=R.id.tvDraftType)
	private TextView tvDraftType;
	@InjectView(id=R.id.tvBankType)
	private TextView tvBankType;
	
	public DiscountHolder(View root) {
		super(root);
	}

	public void init(Discount record){		
		tvBank.setText(record.getBank());
		tvPublishDate.setText(record.getPublishDate());
		// The rate is shown per mille and always in red, so a rate of 3.5 reads 3.5‰.
		tvRate.setText(record.getRate() + "‰");
		tvRate.setTextColor(Color.RED);
		tvDraftType.setText(record.getDraftType());
		tvBankType.setText(record.getBankType());		
	}
}
