/*
 * Shows one buy request fetched with getObj and sets up its commit button from login state, user
 * type and request status. onAfterOnCreate runs initObj, which finishes the screen when no object
 * is found, then the action bar, then initData, which fills the text views and wires the button.
 * Eligible logged-in users are sent to BuyDHActivity with the same object, and logged-out users
 * get a prompt that leads to LoginActivity.
 */
package com.miretro.pjs.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;

public class QGXXXXActivity extends BaseActivity {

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
	 * Set only by initObj; initData and the commit click handler both read it, and the handler
	 * forwards this same instance.
	 */
	private GetBuyDraftDetails detail;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		// initObj must run first because initData dereferences detail; without one, initObj has
		// already called finish().
		initObj();
		initActionBar();
		if (detail == null) return;
		initData();
	}

	private void initData() {
		tvBankType.setText(detail.getBankTypeStr());
		tvStatus.setText(detail.getStatusStr());
		// Status 2 is drawn red and every other status black.
		if(detail.getStatus()!=2)
			tvStatus.setTextColor(Color.BLACK);
		else
			tvStatus.setTextColor(Color.RED);
		// Both ranges render as low~high, e.g. min 100 and max 500 give "100~500".
		tvAmount.setText(detail.getMinAmount() + "~" + detail.getMaxAmount());
		tvDate.setText(detail.getLowerDate() + "~" + detail.getUpperDate());
		if (O.getUser().isHasLogin()) {
			// User type 100 never sees the button, whatever the status.
			if (O.getUser().getUsertype() == 100) {
				bCommit.setVisibility(View.GONE);
			} else {
				// Type 101 only gets a different label; the status checks below apply to it like
				// any other type.
				if (O.getUser().getUsertype() == 101) {
					bCommit.setText("立即询价");
				}
				bCommit.setVisibility(View.VISIBLE);
				// Any status above 2 leaves the button shown but disabled, with no listener
				// attached.
				if (detail.getStatus() > 2) {
					bCommit.setEnabled(false);
				} else {
					bCommit.setEnabled(true);
					bCommit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(QGXXXXActivity.this,
									BuyDHActivity.class);
							// The extra is keyed by the object's class name, the same key pattern
							// initObj reads with getObj.
							intent.putExtra(detail.getClass().getName(), detail);
							startActivity(intent);
						}
					});
				}
			}
		} else {
			if (detail.getStatus() > 2) {
				bCommit.setEnabled(false);
			} else {
				bCommit.setVisibility(View.VISIBLE);
				bCommit.setEnabled(true);
				bCommit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The negative button has a null listener, so it only dismisses the
						// dialog.
						new AlertDialog.Builder(QGXXXXActivity.this)
								.setTitle("登录后才能继续操作")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														QGXXXXActivity.this,
														LoginActivity.class);
												intent.setAction(LoginActivity.NOAUTO);
												startActivity(intent);
											}
										}).setNegativeButton("取消", null).show();
					}
				});
			}
		}
		// Runs after every button branch, so the remark is filled whatever the login state.
		tvRemark.setText(detail.getRemark());
	}

	private void initObj() {
		detail = (GetBuyDraftDetails) getObj(GetBuyDraftDetails.class.getName());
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
