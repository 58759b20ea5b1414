/*
 * Binds one of the user's own sell-draft records into a row: bank, amount, dates, status text and
 * colour, and an image. The image comes from the universal image loader, or from a default
 * drawable when there is none. For user types 100 and 101 with status 2, the view tv is swapped
 * for a button that posts setSellDraftClose with the sell id and user id. Success sets status 3 on
 * the record and swaps tv back in; failure shows a toast. Views are injected by the ViewHolder
 * base constructor.
 */
package com.miretro.pjs.ui.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.BaseApplication;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

class MySellDraftViewHolder extends ViewHolder {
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

	public MySellDraftViewHolder(View root) {
		super(root);
	}

	public void init(final GetSellDraftDetails record, final Context mContext) {
		tvBank.setText("承兑行：" + record.getBank());
		tvCreateTime.setText(record.getCreateTime());
		tvStatus.setText(record.getStatusStr());
		// Both colours are set explicitly, so a rebound row never keeps the red from a status-2
		// record.
		if (record.getStatus() != 2) {
			tvStatus.setTextColor(Color.BLACK);
		} else {
			tvStatus.setTextColor(Color.RED);
		}
		// The amount gets a fixed unit suffix, e.g. 12 is shown as "12万元".
		tvAmount.setText(record.getAmount() + "万元");
		tvIssueDate.setText(record.getIssueDate());
		tvExpireDate.setText(record.getExpireDate());
		// A null or an empty image string both skip the loader and show the bundled default_draft
		// picture.
		if (record.getImage() != null && !record.getImage().equals("")) {
			ImageLoader.getInstance().displayImage(record.getImage(), iv, BaseApplication.getOps());
			
		} else {
			iv.setImageResource(R.drawable.default_draft);
		}
		if ((O.getUser().getUsertype() == 100 || O
				.getUser().getUsertype() == 101)
				&& (record.getStatus() == 2)) {
			bCommit.setVisibility(View.VISIBLE);
			bCommit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog pd = new ProgressDialog(mContext);
					Params p = new Params();
					p.setServcie("setSellDraftClose");
					p.setUUID(BaseActivity.getUUID());
					p.put("sellId", record.getSellId());
					p.put("uid", O.getUser().getUid());
					p.post(new Params.ReHandler() {

						@Override
						public void onStart() {
							pd.show();
						}

						@Override
						public void onSuccess(ResEntity entity) {
							// The record itself now holds status 3, so a later bind takes the else
							// branch and shows tv instead of the button.
							record.setStatus(3);
							tvStatus.setText(record.getStatusStr());
							// GONE rather than INVISIBLE, so tv takes the button's place. The
							// buy-draft row only makes its button invisible.
							bCommit.setVisibility(View.GONE);
							tv.setVisibility(View.VISIBLE);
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
			// In every branch exactly one of bCommit and tv is visible, so a rebound row never
			// shows both.
			tv.setVisibility(View.GONE);
		} else {
			bCommit.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}

	}
}
