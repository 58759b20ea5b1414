/*
 * Shows the user's points grouped by status. One request fetches the point records, and each
 * record's status code picks which of four text views gets its points. The button bound to R.id.b
 * only shows a toast.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miretro.pjs.EntityStore;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.yhl.GetUserPoints;
import com.miretro.pjs.entity.res.yhl.UserPoints;

public class WDJFActivity extends BaseActivity {

	@InjectView(id = R.id.b)
	private Button bMall;

	@InjectView(id = R.id.tvKYJF)
	private TextView tvKYJF;

	@InjectView(id = R.id.tvYSYDJF)
	private TextView tvYSYDJF;

	@InjectView(id = R.id.tvYGQDJF)
	private TextView tvYGQDJF;

	@InjectView(id = R.id.tvDFFDJF)
	private TextView tvDFFDJF;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		bMall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("商城即将上线，敬请期待");
			}
		});
		getData();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("我的积分");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		Params p = new Params();
		p.setServcie("getUserPoints");
		p.setUUID(uuid);
		p.setUID(EntityStore.getUser().getUid());
		// pd is shown in onStart and cancelled on both success and failure.
		p.post(new Params.ReHandler() {

			@Override
			public void onSuccess(ResEntity entity) {
				GetUserPoints points = entity.getObj(GetUserPoints.class);
				// Status 0, 1, 2 and 4 each fill one view, while 3 and any other code are skipped.
				// A later record with the same status overwrites the earlier one's text, and a
				// view with no matching record keeps its layout text.
				for (UserPoints point : points.getRecords()) {
					switch (point.getStatus()) {
					case 0:
						tvKYJF.setText(String.valueOf(point.getPoints()));
						break;
					case 1:
						tvYSYDJF.setText(String.valueOf(point.getPoints()));
						break;
					case 2:
						tvYGQDJF.setText(String.valueOf(point.getPoints()));
						break;
					case 4:
						tvDFFDJF.setText(String.valueOf(point.getPoints()));
						break;
					default:
						break;
					}
				}

				pd.cancel();
			}

			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onFailure(String message) {
				showToast(message);
				pd.cancel();
			}
		});
	}
}
