/*
 * Shows one sell-draft listing handed over from the list screen, with its image and an action
 * button whose state depends on login, user type and listing status. initObj reads the record and
 * finishes the screen if it is missing. initData fills the text views, loads the image with
 * ImageLoader and opens ViewImageActivity when it is tapped, then configures bCommit. Logged-in
 * users other than type 101 go to SellDHActivity with the record, and logged-out users get a
 * prompt that leads to LoginActivity.
 */
package com.miretro.pjs.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

public class PYXXXXActivity extends BaseActivity {

	@InjectView(id = R.id.tvBank)
	private TextView tvBank;
	@InjectView(id = R.id.tvStatus)
	private TextView tvStatus;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;
	@InjectView(id = R.id.tvIssueDate)
	private TextView tvIssueDate;
	@InjectView(id = R.id.tvExpireDate)
	private TextView tvExpireDate;
	@InjectView(id = R.id.tvValidDate)
	private TextView tvValidDate;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.iv)
	private ImageView iv;

	/**
	 * Record read by initObj; initData runs only when it is non-null.
	 */
	GetSellDraftDetails detail;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initObj();
		initActionBar();
		if (detail != null) {
			initData();
		}
	}

	private void initData() {
		tvBank.setText(detail.getBank());
		tvStatus.setText(detail.getStatusStr());
		if (detail.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			tvStatus.setTextColor(Color.RED);
		}
		// The unit 万元 is appended to the amount, e.g. 5 becomes "5万元".
		tvAmount.setText(detail.getAmount() + "万元");
		tvIssueDate.setText(detail.getIssueDate());
		tvExpireDate.setText(detail.getExpireDate());
		tvValidDate.setText(detail.getValidDate());

		// The image loads only for a non-null, non-empty URL; otherwise the view is GONE and takes
		// no space.
		if (detail.getImage() != null && !detail.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(detail.getImage(), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The viewer receives the image URL under the key "URL".
					bundle.putString("URL", detail.getImage());
					toActivity(ViewImageActivity.class, bundle);
				}
			});
		} else {
			iv.setVisibility(View.GONE);
		}
		// Logged in as type 101 hides the button; other logged-in users see it, and only type 100
		// also gets a new label; logged-out users get a login prompt instead.
		if(O.getUser().isHasLogin()){
			if(O.getUser().getUsertype() == 101){
				bCommit.setVisibility(View.GONE);
			}else{
				if(O.getUser().getUsertype() == 100){
					bCommit.setText("立即询价");
				}
				bCommit.setVisibility(View.VISIBLE);
				// Status above 2 leaves the button visible but disabled; status 2 or lower enables
				// it with a click action.
				if (detail.getStatus() > 2) {
					bCommit.setEnabled(false);
				} else {
					bCommit.setEnabled(true);
					bCommit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PYXXXXActivity.this, SellDHActivity.class);
							// The record is passed under its runtime class name, and the receiving
							// screen must read it with that key.
							intent.putExtra(detail.getClass().getName(), detail);
							startActivity(intent);
						}
					});
				}
			}
		}else{
			if (detail.getStatus() > 2) {
				// Logged out with status above 2: the button is only disabled, and its visibility
				// stays as the layout sets it.
				bCommit.setEnabled(false);
			}else{
				bCommit.setVisibility(View.VISIBLE);
				bCommit.setEnabled(true);
				bCommit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(PYXXXXActivity.this)
						.setTitle("登录后才能继续操作")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PYXXXXActivity.this,
										LoginActivity.class);
								// The intent's action is LoginActivity.NOAUTO, and this screen
								// stays in the back stack beneath login.
								intent.setAction(LoginActivity.NOAUTO);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).show();
					}
				});
			}
		}
	}

	private void initObj() {
		detail = (GetSellDraftDetails) getObj(GetSellDraftDetails.class
				.getName());
		// finish does not stop the caller, so onAfterOnCreate checks detail again.
		if (detail == null) {
			showToast("数据异常");
			finish();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("票源信息详细");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
