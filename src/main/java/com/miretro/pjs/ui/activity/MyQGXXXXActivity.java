/*
 * Shows one buy-request record handed over in the launch extras and, for users of type 100 or 101
 * viewing a record in status 2, lets them close it through the setBuyDraftClose service.
 * onAfterOnCreate reads the record first, then sets up the action bar, and fills the views only
 * when the record was found. The close button's network reply updates the shared detail object and
 * the status view in place rather than reloading the screen.
 */
package com.miretro.pjs.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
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

public class MyQGXXXXActivity extends BaseActivity {

	@InjectView(id = R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id = R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id = R.id.tvDate)
	private TextView tvDate;
	@InjectView(id = R.id.tvRemark)
	private TextView tvRemark;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;

	/**
	 * Record read by initObj; when it is null the activity is already finishing and initData must
	 * not run.
	 */
	private GetBuyDraftDetails detail;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initObj();
		initActionBar();
		if (detail != null) {
			initData();
		}
	}

	private void initData() {
		tvBankType.setText(detail.getBankTypeStr());
		tvStatus.setText(detail.getStatusStr());
		// Status 2 is the only one drawn in red, and the same value gates the close button below.
		if (detail.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			tvStatus.setTextColor(Color.RED);
		}
		// Both ranges are joined as low~high by string concatenation, e.g. 10 and 50 give "10~50".
		tvAmount.setText(detail.getMinAmount() + "~" + detail.getMaxAmount());
		tvDate.setText(detail.getLowerDate() + "~" + detail.getUpperDate());
		bCommit.setText("交易完成");
		// The button shows only when the user type is 100 or 101 and the status is 2; every other
		// case uses INVISIBLE, so the layout keeps its space.
		if ((O.getUser().getUsertype() == 100 || O
				.getUser().getUsertype() == 101)
				&& detail.getStatus() == 2) {
			bCommit.setVisibility(View.VISIBLE);
			bCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh progress dialog per click, shown in onStart and cancelled on both
					// outcomes.
					final Dialog pd = new ProgressDialog(MyQGXXXXActivity.this);
					Params p = new Params();
					p.setServcie("setBuyDraftClose");
					p.setUUID(getUUID());
					p.put("buyId", detail.getBuyId());
					p.put("uid", O.getUser().getUid());
					p.post(new Params.ReHandler() {

						@Override
						public void onStart() {
							pd.show();
						}

						@Override
						public void onSuccess(ResEntity entity) {
							// On success the local record is moved to status 3 instead of
							// refetched, so getStatusStr gives the new text, and hiding the button
							// blocks a second close.
							detail.setStatus(3);
							tvStatus.setText(detail.getStatusStr());
							bCommit.setVisibility(View.INVISIBLE);
							tvStatus.setTextColor(Color.BLACK);
							pd.cancel();
						}

						@Override
						public void onFailure(String message) {
							// The record and button stay unchanged, so the user can press again.
							Toast.makeText(MyQGXXXXActivity.this, message,
									Toast.LENGTH_SHORT).show();
							pd.cancel();
						}
					});
				}
			});
		} else {
			bCommit.setVisibility(View.INVISIBLE);
		}
		tvRemark.setText(detail.getRemark());
	}

	private void initObj() {
		// The extras key is the full class name of GetBuyDraftDetails, and the sender must use the
		// same key.
		detail = (GetBuyDraftDetails) getObj(GetBuyDraftDetails.class.getName());
		// finish does not stop the caller, which is why onAfterOnCreate checks detail again.
		if (detail == null) {
			showToast("数据异常");
			finish();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("求购信息详细");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
