/*
 * Binds a sell-draft record into a row: text fields, a status colour and badge image, the draft
 * image and a button. Unlike the other sell-draft holders, it reads no user state. For status 2 or
 * below, a click opens a dialog whose positive choice starts LoginActivity with the NOAUTO action;
 * above 2 the button is disabled.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseApplication;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.ui.activity.LoginActivity;

class SellDraftViewHolder2 extends ViewHolder {
	@InjectView(id = R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id = R.id.tvCreateTime)
	private TextView tvCreateTime;
	@InjectView(id = R.id.tvBank)
	private TextView tvBank;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id = R.id.tvExpireDate)
	private TextView tvExpireDate;
	@InjectView(id = R.id.iv)
	private ImageView iv;
	@InjectView(id = R.id.ivStatus)
	private ImageView ivStatus;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;

	public SellDraftViewHolder2(View root) {
		super(root);
	}

	public void init(final GetSellDraftDetails record, final Context context) {
		tvBank.setText(record.getBank());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		if (record.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			// Status 2 uses the ARGB colour 0xFFF36621 instead of red; its alpha byte FF makes it
			// fully opaque.
			tvStatus.setTextColor(0xFFF36621);
		}
		// Only statuses 2, 3 and 5 have a badge; any other status shows none.
		switch (record.getStatus()) {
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
			ivStatus.setImageDrawable(null);
			break;
		}
		tvAmount.setText(record.getAmount() + "万元");
		tvExpireDate.setText(record.getExpireDate());
		// A null or an empty image string shows the bundled default_draft drawable instead of
		// calling the loader.
		if (record.getImage() != null && !record.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(record.getImage(), iv, BaseApplication.getOps());
			
		} else {
			iv.setImageResource(R.drawable.default_draft);
		}

		// A listener set during an earlier bind may remain, but a disabled button receives no
		// clicks, so statuses above 2 cannot open the dialog.
		if (record.getStatus() > 2) {
			bCommit.setEnabled(false);
		} else {
			bCommit.setEnabled(true);
			bCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setTitle("登录后才能继续操作")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(context,
													LoginActivity.class);
											// The intent carries LoginActivity.NOAUTO as its
											// action. The negative button has a null listener, so
											// choosing it only dismisses the dialog.
											intent.setAction(LoginActivity.NOAUTO);
											context.startActivity(intent);

										}
									}).setNegativeButton("取消", null).show();
				}
			});
		}

	}
}
