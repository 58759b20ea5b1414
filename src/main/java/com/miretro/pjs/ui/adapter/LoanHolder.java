/*
 * Copies one Loan record's bank, publish date, rate, term and amount into the row's text views.
 */
package com.miretro.pjs.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxl.Loan;

class LoanHolder extends ViewHolder{
	@InjectView(id=R.id.tvBank)
	private TextView tvBank;
	@InjectView(id=R.id.tvPublishDate)
	private TextView tvPublishDate;
	@InjectView(id=R.id.tvRate)
	private TextView tvRate;
	@InjectView(id=R.id.tvTerm)
	private TextView tvTerm;
	@InjectView(id=R.id.tvAmount)
	private TextView tvAmount;
	
	public LoanHolder(View root) {
		super(root);
	}

	public void init(Loan record){		
		tvBank.setText(record.getBank());
		tvPublishDate.setText(record.getPublishDate());
		// The rate is shown per mille and always in red, so a rate of 3.5 reads 3.5‰.
		tvRate.setText(record.getRate() + "‰");
		tvRate.setTextColor(Color.RED);
		tvTerm.setText(record.getTerm());
		tvAmount.setText(record.getAmount());		
	}
}
