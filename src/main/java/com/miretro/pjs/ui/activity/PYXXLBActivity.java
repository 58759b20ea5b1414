/*
 * Shows a paged list of sell-draft listings with pull down to reload and pull up to load the next
 * page, and opens a detail screen on tap. page and size come from the base activity. The pull
 * handlers adjust page before calling getData, whose clear flag decides whether the reply replaces
 * or extends the adapter's rows. A tapped row's record goes to PYXXXXActivity in a bundle keyed by
 * its class name.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.ui.adapter.SellDraftAdapter;

public class PYXXLBActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	@InjectView(id = R.id.ptrlv)
	PullToRefreshListView ptrlv;
	/**
	 * The plain ListView inside ptrlv; the adapter and click listener are set on it.
	 */
	private ListView lvSellDraft;
	
	private SellDraftAdapter adapter;
	
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initListView();
		getData(true);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("票源信息列表");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		// BOTH enables both pull directions, which call the two OnRefreshListener2 methods.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		
		this.lvSellDraft = ptrlv.getRefreshableView();
		adapter = new SellDraftAdapter(this);
		lvSellDraft.setAdapter(adapter);
		lvSellDraft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				GetSellDraftDetails detail = adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(GetSellDraftDetails.class.getName(), detail);
				toActivity(PYXXXXActivity.class, bundle);
			}
		});
	}
	
	/**
	 * clear is true for the first load and pull-down and false for pull-up, so the new records
	 * either replace the current rows or follow them.
	 */
	private void getData(final boolean clear) {
		Params p = new Params();
		p.setServcie("getSellDraftList");
		p.setUUID(uuid);
		// The request carries the uid only for user type 100; other types send none.
		if (O.getUser().getUsertype() == 100) {
			p.setUID(O.getUser().getUid());
		}
		p.put("page", page.toString());
		p.put("size", size.toString());
		p.post(new Params.ReHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(ResEntity entity) {
				if (clear) {
					adapter.clear();
				}
				adapter.addAll(entity.getObj(GetSellDraftList.class).getRecords());
				// The refresh animation is ended on both outcomes, or the list would stay in its
				// refreshing state.
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(String message) {
				// Undoes the page++ of a failed pull-up, e.g. page 3 drops back to 2, so the next
				// pull asks for 3 again; page 1 is never lowered.
				if(page > 1){
					page--;
				}
				ptrlv.onRefreshComplete();
				showToast(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset to the first page so the reply replaces the list.
		page = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getData(false);
	}

}
