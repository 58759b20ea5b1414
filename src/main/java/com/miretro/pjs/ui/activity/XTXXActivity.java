/*
 * Shows two tabs, system notices and activity pushes, each a plain ListView filled once when the
 * screen is created. getLV1 and getLV2 each post a single request and append the returned records
 * to their adapter. There is no refresh or further paging. The two requests are posted one after
 * the other without waiting, and they share the single progress dialog pd.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxtzl.GetActivity;
import com.miretro.pjs.entity.res.xxtzl.GetSystemNotice;
import com.miretro.pjs.ui.adapter.ActivityAdapter;
import com.miretro.pjs.ui.adapter.NoticeAdapter;

public class XTXXActivity extends BaseActivity {
	@InjectView(id = android.R.id.tabhost)
	private TabHost tabHost;
	@InjectView(id = R.id.lv1)
	private ListView lv1;
	@InjectView(id = R.id.lv2)
	private ListView lv2;

	private NoticeAdapter adapter1;
	private ActivityAdapter adapter2;

	/**
	 * Page requested for the activity tab. It stays 0 because nothing changes it. The notice tab
	 * instead uses the inherited page field.
	 */
	private Integer page2 = 0;

	private static final String tabName1 = "系统公告";
	private static final String tabName2 = "活动推送";

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initTabHost();
		initListView();
		// The adapters must exist before these calls, because each success handler appends to one
		// of them. The second request is posted without waiting for the first.
		getLV1();
		getLV2();
	}

	private void initListView() {
		adapter1 = new NoticeAdapter(this);
		adapter2 = new ActivityAdapter(this);

		lv1.setAdapter(adapter1);
		lv2.setAdapter(adapter2);
	}

	private void initTabHost() {
		tabHost.setup();

		View v1 = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
		((TextView) v1.findViewById(R.id.tvName)).setText(tabName1);
		// The ListViews themselves serve as the tab contents, so each tab shows its list directly.
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(v1).setContent(R.id.lv1));

		View v2 = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
		((TextView) v2.findViewById(R.id.tvName)).setText(tabName2);
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(v2).setContent(R.id.lv2));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ab.setTitle("系统消息");

		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getLV1() {
		Params p = new Params();
		p.setServcie("getSystemNotice");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page.toString());
		p.put("size", size.toString());
		p.post(new ReHandler() {
			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity resEntity) {
				GetSystemNotice s = resEntity.getObj(GetSystemNotice.class);
				adapter1.addAll(s.getRecords());
				// pd is shared with getLV2, so whichever request finishes first dismisses the
				// dialog while the other may still be loading.
				pd.cancel();
			}

			@Override
			public void onFailure(String desc) {
				pd.cancel();
				showToast(desc);
			}
		});
	}

	private void getLV2() {
		Params p = new Params();
		p.setServcie("getActivity");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page2.toString());
		p.put("size", size.toString());
		p.post(new ReHandler() {
			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity resEntity) {
				GetActivity s = resEntity.getObj(GetActivity.class);
				adapter2.addAll(s.getRecords());
				pd.cancel();
			}

			@Override
			public void onFailure(String desc) {
				pd.cancel();
				showToast(desc);
			}
		});
	}

}
