/*
 * Lists Loan records in the adapter_loan layout, one LoanHolder per row, each bound by passing its
 * item to the holder's init.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.Loan;

public class LoanAdapter extends EntityListAdapter<Loan, LoanHolder> {
	public LoanAdapter(Context context){
		super(context);
	}
	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_loan;
	}

	@Override
	protected LoanHolder getViewHolder(View root) {
		return new LoanHolder(root);
	}

	@Override
	protected void initViewHolder(LoanHolder vh, int position) {
		vh.init(getItem(position));
	}

}
