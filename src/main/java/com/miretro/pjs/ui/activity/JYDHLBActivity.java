/*
 * Shows a paged, pull-to-refresh list of IM sessions from the getIMSession service and opens a
 * detail screen for the tapped one. onResume and pull-down reset the shared page counter to 1 and
 * replace the rows, while pull-up advances the counter and appends. getData posts the request, and
 * its callbacks fill the adapter and end the refresh spinner. A failed page load steps the counter
 * back, so the next pull-up asks for that same page again.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.txl.GetIMSession;
import com.miretro.pjs.entity.res.txl.IMSession;
import com.miretro.pjs.ui.adapter.IMSessionAdapter;

/**
 * 交易对话
 */
public class JYDHLBActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	@InjectView(id = R.id.ptrlv) PullToRefreshListView ptrlv;
	private ListView lv;
	private IMSessionAdapter adapter;
	
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back into view and replaces the list contents,
		// starting again at page 1.
		page = 1;
		getData(true);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("交易对话");
		ab.getIvBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListView() {
		// BOTH enables the pull-down and pull-up gestures, which call onPullDownToRefresh and
		// onPullUpToRefresh on this activity.
		ptrlv.setMode(Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		lv = ptrlv.getRefreshableView();
		adapter = new IMSessionAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position counts the header row that the pull-to-refresh list puts ahead
				// of the adapter's items, so the adapter index is one less.
				IMSession session = adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(session.getClass().getName(), session);
				// The session goes into the bundle keyed by its class name. Record type 0 opens
				// SellDHActivity and 1 opens BuyDHActivity; any other value does nothing.
				switch (session.getRecordType()) {
				case 0: toActivity(SellDHActivity.class, bundle); break;
				case 1: toActivity(BuyDHActivity.class, bundle); break;
				}
			}
		});
	}
	
	private void getData(final boolean clear) {
		Params p = new Params();
		p.setServcie("getIMSession");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page.toString());
		p.put("size", size.toString());
		p.post(new ReHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(ResEntity entity) {
				// clear is true only for page-1 loads, so the first page replaces the old rows
				// instead of being appended to them.
				if (clear) adapter.clear();
				adapter.addAll(entity.getObj(GetIMSession.class).getRecords());
				ptrlv.onRefreshComplete();
			}
			@Override
			public void onFailure(String message) {
				// Undoes the pull-up increment: if page 3 fails, page returns to 2, so the next
				// pull-up requests 3 again. Page 1 is never decremented.
				if (page > 1) page--;
				ptrlv.onRefreshComplete();
				showToast(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getData(false);
	}
}
