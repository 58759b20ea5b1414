/*
 * Shows the details of one sell draft, which arrives in the intent keyed by GetSellDraftDetails'
 * class name. For user types 100 and 101 it also lets a draft in status 2 be closed. The close
 * button posts setSellDraftClose with the draft's sellId and the user's uid. On success the local
 * copy is set to status 3 and the screen updates in place without a reload. If no detail object
 * arrives, the screen shows a toast and finishes before any view is filled.
 */
package com.miretro.pjs.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

/**
 * 我的票源
 */
public class MyPYXXXXActivity extends BaseActivity {
	@InjectView(id = R.id.iv) private ImageView iv;
	@InjectView(id = R.id.tvAmount) private TextView tvAmount;
	@InjectView(id = R.id.tvIssueDate) private TextView tvIssueDate;
	@InjectView(id = R.id.tvExpireDate) private TextView tvExpireDate;
	@InjectView(id = R.id.tvValidDate) private TextView tvValidDate;
	@InjectView(id = R.id.tvBank) private TextView tvBank;
	@InjectView(id = R.id.tvStatus) private TextView tvStatus;
	@InjectView(id = R.id.bCommit) private Button bCommit;
	GetSellDraftDetails detail;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initObj();
		// initObj has already called finish when the object is missing; returning here keeps
		// initData from reading a null detail.
		if (detail == null) return;
		initActionBar();
		initData();
	}

	private void initObj() {
		detail = (GetSellDraftDetails) getObj(GetSellDraftDetails.class.getName());
		if (detail == null) {
			showToast("数据异常");
			finish();
		}
	}
	
	
	private void initData() {
		tvBank.setText(detail.getBank());
		tvStatus.setText(detail.getStatusStr());
		// 状态为2时状态文字显示为红色
		if(detail.getStatus()!=2){
			tvStatus.setTextColor(Color.BLACK);
		}else{
			tvStatus.setTextColor(Color.RED);
			
		}
		tvAmount.setText(detail.getAmount()+"万元");
		tvIssueDate.setText(detail.getIssueDate());
		tvExpireDate.setText(detail.getExpireDate());
		tvValidDate.setText(detail.getValidDate());
		ImageLoader.getInstance().displayImage(detail.getImage(), iv);
		
		// A null or empty image URL hides the picture. Otherwise, tapping the picture opens
		// ViewImageActivity with the URL.
		if(detail.getImage()==null || detail.getImage().equals("")){
			iv.setVisibility(View.GONE);
		}else{
		ImageLoader.getInstance().displayImage(detail.getImage(), iv);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("URL", detail.getImage());
				toActivity(ViewImageActivity.class, bundle);
			}
		});
		}
		bCommit.setText("交易完成");
		// The button is shown only when both the user type and status 2 match; every other case
		// hides it with INVISIBLE, so it still takes up layout space.
		if ((O.getUser().getUsertype() == 100 || O.getUser().getUsertype() == 101)
				&& detail.getStatus() == 2) {
			bCommit.setVisibility(View.VISIBLE);
			bCommit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new progress dialog is made for each click; it is shown when the request
					// starts and cancelled in both callbacks.
					final Dialog pd = new ProgressDialog(MyPYXXXXActivity.this);
					Params p = new Params();
					p.setServcie("setSellDraftClose");
					p.setUUID(getUUID());
					p.put("sellId", detail.getSellId());
					p.put("uid", O.getUser().getUid());
					p.post(new ReHandler() {
						@Override
						public void onStart() {pd.show();}
						@Override
						public void onSuccess(ResEntity entity) {
							// The status is set locally to 3 and its text is read again from the
							// detail, so the label shows the new status. The button is hidden so
							// the draft cannot be closed twice.
							detail.setStatus(3);
							tvStatus.setText(detail.getStatusStr());
							bCommit.setVisibility(View.INVISIBLE);
							tvStatus.setTextColor(Color.BLACK);
							pd.cancel();
						}
						@Override
						public void onFailure(String message) {
							Toast.makeText(MyPYXXXXActivity.this, message, Toast.LENGTH_SHORT).show();
							pd.cancel();
						}
					});
				}
			});
		} else {
			bCommit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("票源信息详细");
		ab.getIvBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
