/*
 * Binds one buy-draft record into a list row and offers a close action for some users. init copies
 * the record's fields into views that the ViewHolder base constructor has already injected. If the
 * current user's type is 100 or 101 and the record's status is 2, a button appears that posts a
 * setBuyDraftClose request. Success changes the same record object to status 3 and updates the row
 * in place; failure shows the server message as a toast.
 */
package com.miretro.pjs.ui.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;

class MyBuyDraftViewHolder extends ViewHolder {
	@InjectView(id = R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id = R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id = R.id.tvUpperDate)
	private TextView tvUpperDate;
	@InjectView(id = R.id.tvLowerDate)
	private TextView tvlowerDate;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.tvCreateTime)
	private TextView tvCreateTime;

	public MyBuyDraftViewHolder(View root) {
		super(root);
	}

	public void init(final GetBuyDraftDetails record, final Context mContext) {
		tvBankType.setText(record.getBankTypeStr());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		// Both branches set the colour, so nothing is left over from an earlier bind of this
		// holder: status 2 is red and every other status is black.
		if (record.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			tvStatus.setTextColor(Color.RED);
		}
		// Shown as a range, e.g. a minimum of 10 and a maximum of 50 give "10~50".
		tvAmount.setText(record.getMinAmount() + "~" + record.getMaxAmount());
		tvUpperDate.setText("到:" + record.getUpperDate());
		tvlowerDate.setText("从:" + record.getLowerDate());
		if ((O.getUser().getUsertype() == 100 || O
				.getUser().getUsertype() == 101)
				&& (record.getStatus() == 2)) {
			bCommit.setVisibility(View.VISIBLE);
			bCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each click creates a new progress dialog. onStart shows it, and both outcome
					// callbacks cancel it.
					final Dialog pd = new ProgressDialog(mContext);
					Params p = new Params();
					p.setServcie("setBuyDraftClose");
					p.setUUID(BaseActivity.getUUID());
					p.put("buyId", record.getBuyId());
					p.put("uid", O.getUser().getUid());
					p.post(new Params.ReHandler() {

						@Override
						public void onStart() {
							pd.show();
						}

						@Override
						public void onSuccess(ResEntity entity) {
							// Because the record itself is changed, a later bind of this row sees
							// status 3, so the check above fails and the button stays hidden.
							record.setStatus(3);
							tvStatus.setText(record.getStatusStr());
							bCommit.setVisibility(View.INVISIBLE);
							tvStatus.setTextColor(Color.BLACK);
							pd.cancel();
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
									.show();
							pd.cancel();
						}
					});

				}
			});
		} else {
			// Hidden explicitly so that a button made visible for an earlier record does not
			// remain.
			bCommit.setVisibility(View.INVISIBLE);
		}

	}
}
