/*
 * Fills one buy-draft row from a GetBuyDraftDetails record. The user type from O.getUser() decides
 * whether the row shows the tv view or an action button. That button opens BuyDHActivity for the
 * record.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.ui.activity.BuyDHActivity;

class BuyDraftViewHolder extends ViewHolder{
	
	@InjectView(id=R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id=R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id=R.id.tvCreateTime)
	private TextView tvCreateTime;
	@InjectView(id=R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id=R.id.tvUpperDate)
	private TextView tvUpperDate;
	@InjectView(id=R.id.tvLowerDate)
	private TextView tvlowerDate;
	@InjectView(id=R.id.bHasDraft)
	private Button bHasDraft;	
	@InjectView(id=R.id.tv)
	private View tv;

	public BuyDraftViewHolder(View root) {
		super(root);
	}

	public void init(final GetBuyDraftDetails record, final Context context){		
		tvBankType.setText(record.getBankTypeStr());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		// Status 2 is shown in red; every other status is black.
		if(record.getStatus() != 2)
			tvStatus.setTextColor(Color.BLACK);
		else
			tvStatus.setTextColor(Color.RED);
		// The amount shows as min~max, for example 10~50.
		tvAmount.setText(record.getMinAmount() + "~" + record.getMaxAmount());
		tvUpperDate.setText("到:" + record.getUpperDate());
		tvlowerDate.setText("从:" + record.getLowerDate());
		// User type 100 sees the tv view and no button; any other type sees the button.
		if(O.getUser().getUsertype() == 100){
			tv.setVisibility(View.VISIBLE);
			bHasDraft.setVisibility(View.GONE);
		}
		else{
			tv.setVisibility(View.GONE);
			bHasDraft.setVisibility(View.VISIBLE);
			// Only type 101 gets a new label; other types keep whatever label the button already
			// has.
			if(O.getUser().getUsertype() == 101)
				bHasDraft.setText("立即询价");
			// Statuses above 2 leave the button disabled, so a listener attached by an earlier
			// binding of this holder cannot fire.
			if(record.getStatus() > 2)
				bHasDraft.setEnabled(false);
			else{
				bHasDraft.setEnabled(true);
				bHasDraft.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) {
						Intent intent = new Intent(context, BuyDHActivity.class);				
						// The record is passed under its own class name as the extra key.
						intent.putExtra(record.getClass().getName(), record);
						context.startActivity(intent);
					}
				});
			}			
		}
	}
}
