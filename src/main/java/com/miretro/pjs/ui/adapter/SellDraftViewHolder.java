/*
 * Binds a sell-draft record into a list row and chooses the action control from the current user's
 * type. Type 101 sees the view tv and no button; any other type sees the button, which type 100
 * also relabels. The button is disabled once the status exceeds 2. Otherwise a click starts
 * SellDHActivity with the record as an extra keyed by its class name.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseApplication;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.ui.activity.SellDHActivity;

class SellDraftViewHolder extends ViewHolder {
	@InjectView(id = R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id = R.id.tvCreateTime)
	private TextView tvCreateTime;
	@InjectView(id = R.id.tvBank)
	private TextView tvBank;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id = R.id.tvIssueDate)
	private TextView tvIssueDate;
	@InjectView(id = R.id.tvExpireDate)
	private TextView tvExpireDate;
	@InjectView(id = R.id.iv)
	private ImageView iv;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.tv)
	private View tv;

	public SellDraftViewHolder(View root) {
		super(root);
	}

	public void init(final GetSellDraftDetails record, final Context context) {
		tvBank.setText("承兑行：" + record.getBank());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		if (record.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			tvStatus.setTextColor(Color.RED);
		}
		tvAmount.setText(record.getAmount() + "万元");
		tvIssueDate.setText(record.getIssueDate());
		tvExpireDate.setText(record.getExpireDate());
		// A null or an empty image string both fall back to default_draft without calling the
		// loader.
		if (record.getImage() != null && !record.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(record.getImage(), iv, BaseApplication.getOps());
			
		} else {
			iv.setImageResource(R.drawable.default_draft);
		}
		// tv and bCommit are both set in each branch, so a row bound again for another record
		// shows only one of them.
		if (O.getUser().getUsertype() == 101) {
			tv.setVisibility(View.VISIBLE);
			bCommit.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);
			bCommit.setVisibility(View.VISIBLE);
			if (O.getUser().getUsertype() == 100) {
				bCommit.setText("立即询价");
			}
			// Statuses above 2 disable the button, and the listener is attached only for status 2
			// and below, e.g. status 2 is clickable and status 5 is not.
			if (record.getStatus() > 2) {
				bCommit.setEnabled(false);
			} else {
				bCommit.setEnabled(true);
				bCommit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SellDHActivity.class);
						// The key is the record's runtime class name, so the receiving activity
						// must look up the extra under that same name. This putExtra call compiles
						// only if GetSellDraftDetails is Serializable or Parcelable.
						intent.putExtra(record.getClass().getName(), record);
						context.startActivity(intent);
					}
				});
			}
		}

	}
}
