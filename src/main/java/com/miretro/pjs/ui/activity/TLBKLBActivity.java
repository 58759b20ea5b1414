/*
 * Paged list of arbitrage records, loaded through the getArbitrageList service into
 * ArbitrageAdapter. Pulling down reloads page 1 and replaces the list, pulling up appends the next
 * page, and a failed load rolls the page back. The action bar's refresh icon opens FBTLActivity
 * instead of reloading the list.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.tlbkl.GetArbitrageList;
import com.miretro.pjs.ui.adapter.ArbitrageAdapter;

/**
 * 套利板块列表
 */
public class TLBKLBActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	// view
	@InjectView(id = R.id.ptrlv)
	PullToRefreshListView ptrlv;
	ListView lvArbitrage;

	// adapter
	ArbitrageAdapter adapter;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initListView();
		getData(true);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		lvArbitrage = ptrlv.getRefreshableView();
		adapter = new ArbitrageAdapter(this);
		lvArbitrage.setAdapter(adapter);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("套利板块列表");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Despite being the refresh icon, this opens FBTLActivity rather than reloading the list.
		ab.getIvRefresh().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(FBTLActivity.class);
			}
		});
	}

	/**
	 * 获得数据
	 *
	 * @param clear 是否清空数据
	 */
	private void getData(final boolean clear) {
		Params p = new Params();
		p.setServcie("getArbitrageList");
		p.setUUID(uuid);
		// page and size are sent as strings.
		p.put("page", page.toString());
		p.put("size", size.toString());
		p.post(new Params.ReHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResEntity entity) {
				// Clearing happens only after the response arrives, so the old rows stay visible
				// while the load is in progress.
				if (clear)
					adapter.clear();
				adapter.addAll(entity.getObj(GetArbitrageList.class).getRecords());
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(String message) {
				// Undoes the pull-up increment: if loading page 3 fails, page returns to 2, and
				// the next pull-up asks for 3 again; page never drops below 1.
				if (page > 1) {
					page--;
				}
				ptrlv.onRefreshComplete();
				showToast(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down starts over from page 1 and replaces the list.
		page = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests the next page and appends it to the rows already shown.
		page++;
		getData(false);
	}
}
