/*
 * Shows the user's own drafts in two tabs, buy requests and sell sources, each a pull-to-refresh
 * list with its own status filter spinner. Both tabs work the same way. A spinner pick or a
 * pull-down resets that tab's page to 1 and calls its getData method with clear set. A pull-up
 * moves to the next page and appends the results. Each tab keeps its own page number, status code,
 * adapter and list mode, which are shared between its listeners and its network callbacks, and
 * tapping a row opens a detail screen with that record passed in a Bundle.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.C;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftList;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.ui.adapter.MyBuyDraftAdapter;
import com.miretro.pjs.ui.adapter.MySellDraftAdapter;

import java.util.ArrayList;
import java.util.List;

public class WDPJActivity extends BaseActivity {

	@InjectView(id = android.R.id.tabhost)
	private TabHost tabHost;

	@InjectView(id = R.id.ptrlv1)
	PullToRefreshListView ptrlv1;
	@InjectView(id = R.id.ptrlv2)
	PullToRefreshListView ptrlv2;
	private ListView lv1;
	private ListView lv2;

	private MyBuyDraftAdapter adapter1;
	private MySellDraftAdapter adapter2;

	/**
	 * Next page each list requests. It starts at 1, is reset to 1 on a pull-down or a filter
	 * change, and is stepped back when a request fails.
	 */
	private Integer page1 = 1;
	private Integer page2 = 1;

	@InjectView(id = R.id.sStatus1)
	private Spinner sStatus1;
	@InjectView(id = R.id.sStatus2)
	private Spinner sStatus2;

	/**
	 * Status code sent as the filter. A value of -1 means no filter, because getData adds status
	 * only when it is 0 or above.
	 */
	private Integer status1 = -1;
	private Integer status2 = -1;

	/**
	 * Status labels with 已审核 removed. Spinner position p maps to index p-1 here, because position
	 * 0 is the extra 全部状态 entry.
	 */
	private List<String> statusList;
	private ArrayAdapter<String> sAdapter1;
	private ArrayAdapter<String> sAdapter2;

	private static final String tabName1 = "求购信息";
	private static final String tabName2 = "票源信息";

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initTabHost();
		initListView();
		// No data is requested here. Android reports each spinner's initial selection of position
		// 0 once it is laid out, and that handler does the first fetch of each list.
		initSpinner();
	}

	private void initListView() {
		// ptrlv1的相关设置
		ptrlv1.setMode(Mode.BOTH);
		ptrlv1.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page1 = 1;
				getData1(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				++page1;
				getData1(false);
			}
		});
		lv1 = ptrlv1.getRefreshableView();
		adapter1 = new MyBuyDraftAdapter(this);
		lv1.setAdapter(adapter1);
		lv1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter indexes, so subtracting one maps
				// position 1 to the first record.
				GetBuyDraftDetails obj = adapter1.getItem(position - 1);
				Bundle bundle = new Bundle();
				// The record is stored under its class name, so the detail screen must read it
				// back with that same key.
				bundle.putSerializable(obj.getClass().getName(), obj);

				toActivity(MyQGXXXXActivity.class, bundle);
			}
		});

		// ptrlv2的相关设置
		ptrlv2.setMode(Mode.BOTH);
		ptrlv2.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page2 = 1;
				getData2(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				++page2;
				getData2(false);
			}
		});
		lv2 = ptrlv2.getRefreshableView();
		adapter2 = new MySellDraftAdapter(this);
		lv2.setAdapter(adapter2);
		lv2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GetSellDraftDetails obj = adapter2.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(obj.getClass().getName(), obj);

				toActivity(MyPYXXXXActivity.class, bundle);
			}
		});
	}

	private void initTabHost() {
		tabHost.setup();

		View v1 = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
		((TextView) v1.findViewById(R.id.tvName)).setText(tabName1);
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(v1).setContent(R.id.tab1));

		View v2 = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
		((TextView) v2.findViewById(R.id.tvName)).setText(tabName2);
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(v2).setContent(R.id.tab2));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		ab.setTitle("我的票据");

		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSpinner() {
		statusList = C.getStatusList();
		// The label is removed before the spinner items are built, so both spinners and the
		// position-to-index lookup use the same shortened list.
		statusList.remove("已审核");

		List<String> list = new ArrayList<String>();
		list.add("全部状态");
		list.addAll(statusList);

		// sStatus1的相关设置
		sAdapter1 = new ArrayAdapter<String>(this, R.layout.adapter_sarea);
		sAdapter1.addAll(list.toArray(new String[list.size()]));
		sStatus1.setAdapter(sAdapter1);
		sStatus1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Example: position 2 reads statusList.get(1) and looks up its code. Position
					// 0 makes get(-1) throw, and the catch turns that into -1, the unfiltered
					// state.
					status1 = C.statusMap.get(statusList.get(position - 1));
				} catch (Exception e) {
					status1 = -1;
				}
				page1 = 1;
				// Cleared right away, so rows from the old filter disappear before the new first
				// page arrives.
				adapter1.clear();
				getData1(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// sStatus2的相关设置
		sAdapter2 = new ArrayAdapter<String>(this, R.layout.adapter_sarea);
		sAdapter2.addAll(list.toArray(new String[list.size()]));
		sStatus2.setAdapter(sAdapter2);
		sStatus2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					status2 = C.statusMap.get(statusList.get(position - 1));
				} catch (Exception e) {
					status2 = -1;
				}
				page2 = 1;
				adapter2.clear();
				getData2(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 获取买票申请单（我的票据中的求购信息）
	 * 
	 * @param clear 是否清空已有数据
	 */
	private void getData1(final boolean clear) {
		// 获取求购信息
		Params p = new Params();
		p.setServcie("getBuyDraftList");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page1.toString());
		p.put("size", size.toString());
		// When no filter is chosen, -1 leaves the status parameter out of the request entirely.
		if (status1 >= 0)
			p.put("status", status1);
		p.post(new ReHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResEntity resEntity) {
				if (clear) {
					// A fresh first page turns pull-up back on, since an earlier load may have
					// switched it off on reaching the last page.
					ptrlv1.setMode(Mode.BOTH);
					adapter1.clear();
				}
				GetBuyDraftList s = resEntity.getObj(GetBuyDraftList.class);
				adapter1.addAll(s.getRecords());
				// On the last page, for example page 3 of 3, only pull-down is left, so no further
				// page can be requested.
				if (s.getPageInfo().getCurrentPage() == s.getPageInfo().getTotalPages())
					ptrlv1.setMode(Mode.PULL_FROM_START);
				// This must run on every outcome to stop the refresh indicator, which is why
				// onFailure calls it as well.
				ptrlv1.onRefreshComplete();
			}

			@Override
			public void onFailure(String desc) {
				// A failed pull-up steps page1 back, so the next pull-up asks for the same page.
				if (page1 > 1)
					page1--;
				showToast(desc);
				ptrlv1.onRefreshComplete();
			}
		});
	}

	/**
	 * 获取卖票申请单（我的票据中的票源信息）
	 * 
	 * @param clear 是否清空已有数据
	 */
	private void getData2(final boolean clear) {
		// 获取票源信息
		Params p = new Params();
		p.setServcie("getSellDraftList");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page2.toString());
		p.put("size", size.toString());
		if (status2 >= 0)
			p.put("status", status2);
		p.post(new ReHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResEntity resEntity) {
				if (clear) {
					ptrlv2.setMode(Mode.BOTH);
					adapter2.clear();
				}
				GetSellDraftList s = resEntity.getObj(GetSellDraftList.class);
				adapter2.addAll(s.getRecords());
				if (s.getPageInfo().getCurrentPage() == s.getPageInfo().getTotalPages())
					ptrlv2.setMode(Mode.PULL_FROM_START);
				ptrlv2.onRefreshComplete();
			}

			@Override
			public void onFailure(String desc) {
				// Same rollback as getData1: a failed request for page 4 leaves page2 at 3, and a
				// failed first page keeps it at 1.
				if (page2 > 1)
					page2--;
				ptrlv2.onRefreshComplete();
				showToast(desc);
			}
		});
	}

}
