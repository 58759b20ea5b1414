/*
 * Shows a paged list of buy requests with pull down to reload and pull up to load more, and opens
 * QGXXXXActivity for a tapped row with the record in a bundle keyed by its class name. It has the
 * same flow as the sell list but calls getBuyDraftList and sends the uid only for user type 101.
 * page and size come from the base activity. The pull handlers set page before getData, whose
 * clear flag picks replace or append.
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
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftList;
import com.miretro.pjs.ui.adapter.BuyDraftAdapter;

public class QGXXLBActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	@InjectView(id = R.id.ptrlv)
	PullToRefreshListView ptrlv;
	/**
	 * The plain ListView inside ptrlv; the adapter and click listener are set on it.
	 */
	ListView lvBuyDraft;
	
	BuyDraftAdapter adapter;
	
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initListView();
		getData(true);
	}

	private void initListView() {
		// BOTH enables both pull directions, which call the two OnRefreshListener2 methods.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		
		this.lvBuyDraft = ptrlv.getRefreshableView();
		adapter = new BuyDraftAdapter(this);
		lvBuyDraft.setAdapter(adapter);
		lvBuyDraft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				GetBuyDraftDetails detail = adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(GetBuyDraftDetails.class.getName(), detail);
				toActivity(QGXXXXActivity.class, bundle);
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("求购信息列表");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * clear true replaces the rows with the reply; false appends the reply after them.
	 */
	private void getData(final boolean clear) {
		Params p = new Params();
		p.setServcie("getBuyDraftList");
		p.setUUID(uuid);
		// Only user type 101 sends its uid with the request.
		if (O.getUser().getUsertype() == 101) {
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
				adapter.addAll(entity.getObj(GetBuyDraftList.class).getRecords());
				// The refresh animation is ended on success here and on failure below.
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(String message) {
				showToast(message);
				// A failed pull-up rolls page back, e.g. 4 to 3, so it is asked for again; page 1
				// stays.
				if(page > 1){
					page--;
				}
				ptrlv.onRefreshComplete();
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
		// page is raised before the request; onFailure lowers it again.
		page++;
		getData(false);
	}

}
