/*
 * Fills one buy-draft row from a GetBuyDraftDetails record: status colour, status icon, amount
 * range and dates. It does not read the current user. Its enabled button only asks the user to log
 * in and, on confirmation, opens LoginActivity.
 */
package com.miretro.pjs.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.ui.activity.LoginActivity;

class BuyDraftViewHolder2 extends ViewHolder{
	
	@InjectView(id=R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id=R.id.ivStatus)
	private ImageView ivStatus;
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

	public BuyDraftViewHolder2(View root) {
		super(root);
	}

	public void init(final GetBuyDraftDetails record, final Context context){		
		tvBankType.setText(record.getBankTypeStr());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		// Status 2 uses the colour 0xFFF36621; every other status is black.
		if(record.getStatus() != 2)
			tvStatus.setTextColor(Color.BLACK);
		else
			tvStatus.setTextColor(0xFFF36621);
		// Only statuses 2, 3 and 5 have an icon; any other status shows none.
		switch(record.getStatus()){
			case 2:
				ivStatus.setImageResource(R.drawable.yjz);
				break;
			case 3:
				ivStatus.setImageResource(R.drawable.ycj);
				break;
			case 5:
				ivStatus.setImageResource(R.drawable.ygq);
				break;
			default:
				// Clearing the icon stops a recycled row from keeping the previous record's icon.
				ivStatus.setImageDrawable(null);
		}
		// The amount joins min and max with a hyphen, for example 10-50.
		tvAmount.setText(record.getMinAmount() + "-" + record.getMaxAmount());
		tvUpperDate.setText(record.getUpperDate());
		tvlowerDate.setText(record.getLowerDate());
			// Statuses above 2 disable the button; status 2 or below enables it and attaches the
			// login prompt.
			if(record.getStatus() > 2)
				bHasDraft.setEnabled(false);
			else{
				bHasDraft.setEnabled(true);
				bHasDraft.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) {
						// Only the positive button leads to LoginActivity; the negative button has
						// no listener and just closes the dialog.
						new AlertDialog.Builder(context)
						.setTitle("登录后才能继续操作")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, LoginActivity.class);
								intent.setAction(LoginActivity.NOAUTO);
								context.startActivity(intent);
							}
						})
						.setNegativeButton("取消", null)
						.show();
					}
				});
			}			
	}
}
