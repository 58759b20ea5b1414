/*
 * Lists sell-draft records from "getSellDraftRemind" page by page, and opens a detail screen when
 * a row is tapped. Paging works like the other list screens, with one addition: when the current
 * page equals the total page count, pull-up is turned off, and a clearing reload turns it back on.
 * An action-bar button asks for confirmation through AlertDialogBuilder, then posts
 * "delSellDraftSet". That delete request shows the inherited progress dialog pd while it runs. It
 * does not reload the list or change page.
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
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.ui.adapter.SellDraftAdapter;
import com.miretro.pjs.ui.widget.AlertDialogBuilder;

public class YYPYXXLBActivity extends BaseActivity implements OnRefreshListener2<ListView> {
	@InjectView(id = R.id.ptrlv)
	PullToRefreshListView ptrlv;
	
	private ListView lv;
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
		ab.setTitle("预约票源信息");
		ab.getIvBack().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Reuses the action bar's refresh icon, giving it the clear drawable and the delete action
		// instead of a refresh.
		ab.getIvRefresh().setImageResource(R.drawable.clear);
		ab.getIvRefresh().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clear() is wrapped in a Runnable handed to the dialog builder instead of being
				// called here, so the request is sent only when the dialog runs it.
				AlertDialogBuilder.build(YYPYXXLBActivity.this, "是否取消购买预约设置", new Runnable() {
					
					@Override
					public void run() {
						clear();
					}
				}).show();
			}
		});
	}

	private void initListView() {
		// Starts in Mode.BOTH. onSuccess may later narrow this to PULL_FROM_START on the last
		// page.
		ptrlv.setMode(Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		lv = ptrlv.getRefreshableView();
		adapter = new SellDraftAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh list puts a header row before the items
				GetSellDraftDetails data = adapter.getItem(position - 1);
				
				// The record is stored under its class name as the key, so PYXXXXActivity must
				// read it back with GetSellDraftDetails.class.getName().
				Bundle bundle = new Bundle();
		        bundle.putSerializable(GetSellDraftDetails.class.getName(), data);
		        toActivity(PYXXXXActivity.class, bundle);
			}
		});
	}

	/**
	 * Fetches one page. When clear is true the rows are replaced and both pull directions are
	 * re-enabled; otherwise the rows are appended. The mode is then narrowed if this was the last
	 * page.
	 */
	private void getData(final boolean clear) {
		Params p = new Params();
		p.setServcie("getSellDraftRemind");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page.toString());
		p.put("size", size.toString());
		p.post(new ReHandler() {
			
			@Override
			public void onSuccess(ResEntity entity) {
				if (clear) {
					// Restoring BOTH here matters because an earlier last-page load may have
					// disabled pull-up. Without it, pull-up would stay off after a pull-down
					// refresh.
					ptrlv.setMode(Mode.BOTH);
					adapter.clear();
				}
				GetSellDraftList data = entity.getObj(GetSellDraftList.class);
				// For example, with 3 total pages, two pull-ups bring page to 3. Then currentPage
				// equals totalPages, so pull-up is switched off. A later pull-down resets page to
				// 1, and the clear branch switches it back on.
				adapter.addAll(data.getRecords());
				// no more pages to load: allow only pull-down refresh
				if (data.getPageInfo().getCurrentPage() == data.getPageInfo().getTotalPages()) {
					ptrlv.setMode(Mode.PULL_FROM_START);
				}
				ptrlv.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(String message) {
				// roll back the page that failed to load
				if (page > 1) {
					page--;
				}
				ptrlv.onRefreshComplete();
				showToast(message);
			}
		});
	}
	
	/**
	 * Posts the delete request with only the uuid and uid. The list and the page counter are not
	 * touched on either outcome.
	 */
	private void clear() {
		Params p = new Params();
		p.setServcie("delSellDraftSet");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.post(new ReHandler() {
			
			@Override
			public void onSuccess(ResEntity entity) {
				showToast("预约设置删除成功");
				pd.cancel();
			}
			
			@Override
			public void onStart() {
				// Shows pd before the request. Both onSuccess and onFailure cancel it, so it
				// cannot stay open after either reply.
				pd.show();
			}
			
			@Override
			public void onFailure(String message) {
				pd.cancel();
				showToast(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets page back to 1 and clears. That path also re-enables pull-up if the last page had
		// disabled it.
		page = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances the page and appends. This is reachable only while the mode still allows
		// pulling from the end.
		page++;
		getData(false);
	}

}
