/*
 * Drives a home screen with an auto-rotating banner above three tabs: sell listings, buy listings
 * and a discount index. initView builds the tabs, requests the banners and starts the first load
 * of each list. The two pageable lists share this fragment as their pull-to-refresh listener,
 * which routes by view id to getData1 or getData2. Paging state lives in page1 and page2, which a
 * pull-down resets to 1 and a pull-up advances. The banner's ViewPager, its dot row, a Timer and
 * the pagePosition/isChanged pair work together to loop the pages and keep one dot highlighted.
 */
package com.miretro.pjs.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseFragment;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftList;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;
import com.miretro.pjs.entity.res.xxl.DiscountInfo;
import com.miretro.pjs.entity.res.xxl.GetBannerList;
import com.miretro.pjs.entity.res.xxl.GetDiscountInfo;
import com.miretro.pjs.ui.activity.PYXXXXActivity;
import com.miretro.pjs.ui.activity.QGXXXXActivity;
import com.miretro.pjs.ui.adapter.AreaDiscountInfoAdapter3;
import com.miretro.pjs.ui.adapter.BannerAdapter;
import com.miretro.pjs.ui.adapter.BuyDraftAdapter2;
import com.miretro.pjs.ui.adapter.SellDraftAdapter2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SY2Fragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String tabName1 = "票源信息";
	private static final String tabName2 = "求购信息";
	private static final String tabName3 = "票金指数";
	@InjectView(id = android.R.id.tabhost)
	private TabHost tabHost;
	@InjectView(id = R.id.ptrlv1)
	PullToRefreshListView ptrlv1;
	private ListView lv1;
	@InjectView(id = R.id.ptrlv2)
	PullToRefreshListView ptrlv2;
	private ListView lv2;
	@InjectView(id = R.id.lv3)
	private ListView lv3;
	@InjectView(id = R.id.vpBanner)
	private ViewPager vpBanner;
	@InjectView(id = R.id.tvBanner)
	private TextView tvBanner;
	private BannerAdapter adapter;
	@InjectView(id = R.id.llDot)
	private LinearLayout llDot;
	private Timer mTimer;
	private SwitchImageTask siTask;
	private View[] dotArray;
	private SellDraftAdapter2 adapter1;
	private BuyDraftAdapter2 adapter2;
	private AreaDiscountInfoAdapter3 adapter3;
	/**
	 * Rows requested per page for both pageable lists, sent as the size parameter.
	 */
	private Integer size = 20;
	private Integer page1 = 1;
	private Integer page2 = 1;
	/**
	 * Index of the real banner page being shown. Positions 1 to count-2 are real pages, and
	 * positions 0 and count-1 are mapped back onto them.
	 */
	private int pagePosition = 1;
	/**
	 * Set when a page is selected and cleared once the pager has been snapped to pagePosition at
	 * scroll idle, so each selection causes at most one jump.
	 */
	private boolean isChanged = true;
	@Override
	protected void initView() {
		initActionBar();
		initTabHost();
		getBannerList();
		initListView();
	}
	// ================================================================第一页ListView
	private void initListView() {
		// =======================================票源信息
		ptrlv1.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv1.setOnRefreshListener(this);
		lv1 = ptrlv1.getRefreshableView();
		adapter1 = new SellDraftAdapter2(getActivity());
		lv1.setAdapter(adapter1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the pull-to-refresh header row, so position - 1 is the
				// adapter index: tapping the first listing gives position 1 and item 0.
				GetSellDraftDetails detail = adapter1.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(GetSellDraftDetails.class.getName(),
						detail);
				toActivity(PYXXXXActivity.class, bundle);
			}
		});
		// The first load passes true, so it starts from page 1.
		getData1(true);
		// =======================================求购信息
		ptrlv2.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv2.setOnRefreshListener(this);
		lv2 = ptrlv2.getRefreshableView();
		adapter2 = new BuyDraftAdapter2(getActivity());
		lv2.setAdapter(adapter2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same header offset as the sell list. The chosen record goes to the
				// detail activity with its class name as the bundle key.
				GetBuyDraftDetails detail = adapter2.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable(GetBuyDraftDetails.class.getName(),
						detail);
				toActivity(QGXXXXActivity.class, bundle);
			}
		});
		getData2(true);
		// ======================================票金指数
		adapter3 = new AreaDiscountInfoAdapter3(getActivity());
		lv3.setAdapter(adapter3);
		getData3();
	}

	/**
	 * With clear true, page1 is reset here, but the adapter is emptied only on success. Old rows
	 * therefore stay visible while the request is pending and survive a failed reload.
	 */
	private void getData1(final boolean clear) {
		if (clear) {
			page1 = 1;
		}
		Params p = new Params();
		p.setServcie("getSellDraftList");
		p.setUUID(uuid);
		p.put("page", page1.toString());
		p.put("size", size.toString());
		p.post(new Params.ReHandler() {

			@Override
			public void onSuccess(ResEntity entity) {
				if (clear) {
					adapter1.clear();
				}
				adapter1.addAll(entity.getObj(GetSellDraftList.class)
						.getRecords());
				// 刷新完毕
				ptrlv1.onRefreshComplete();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String message) {
				// Undoes the increment made by onPullUpToRefresh so the next pull-up retries the
				// same page. For example, a failed request for page 3 leaves page1 at 2, and the
				// floor of 1 keeps a failed first load at page 1.
				if (page1 > 1) {
					page1--;
				}
				showToast(message);
				// 刷新完毕
				ptrlv1.onRefreshComplete();
			}
		});
	}

	/**
	 * Works the same way as getData1 for the buy list, with its own page2 counter and adapter.
	 */
	private void getData2(final boolean clear) {
		if (clear) {
			page2 = 1;
		}
		Params p = new Params();
		p.setServcie("getBuyDraftList");
		p.setUUID(uuid);
		p.put("page", page2.toString());
		p.put("size", size.toString());
		p.post(new Params.ReHandler() {

			@Override
			public void onSuccess(ResEntity entity) {
				if (clear) {
					adapter2.clear();
				}
				adapter2.addAll(entity.getObj(GetBuyDraftList.class)
						.getRecords());
				// 刷新完毕
				ptrlv2.onRefreshComplete();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String message) {
				showToast(message);
				// Same rollback as in getData1, done here after the toast.
				if (page2 > 1) {
					page2--;
				}
				// 刷新完毕
				ptrlv2.onRefreshComplete();
			}
		});
	}

	/**
	 * Loads the discount index once for area 1, with no paging. Records pass through
	 * AreaDiscountInfo.sort and are appended without clearing, so each call adds to the list.
	 */
	private void getData3() {
		Params p = new Params();
		p.setServcie("getDiscountInfo");
		p.setUUID(uuid);
		p.put("areaId", 1);
		p.post(new Params.ReHandler() {

			@Override
			public void onSuccess(ResEntity entity) {
				List<DiscountInfo> list = entity.getObj(GetDiscountInfo.class)
						.getRecords();
				List<AreaDiscountInfo> adiList = AreaDiscountInfo.sort(list);
				adapter3.addAll(adiList);
				pd.cancel();
			}

			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onFailure(String message) {
				// The progress dialog shown in onStart is cancelled on both outcomes. A failure
				// shows no toast, so the tab stays empty.
				pd.cancel();
			}
		});
	}

	private void initTabHost() {
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();
		// ===========================================票源信息
		View view1 = getActivity().getLayoutInflater().inflate(
				R.layout.layout_tabwidgetview2, null);
		((TextView) view1.findViewById(R.id.tvName)).setText(tabName1);
		// Each tab uses one string as both its tag and its label. The content id picks which of
		// the three lists the tab shows.
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(view1)
				.setContent(R.id.ptrlv1));
		// ===========================================求购信息
		View view2 = getActivity().getLayoutInflater().inflate(
				R.layout.layout_tabwidgetview2, null);
		((TextView) view2.findViewById(R.id.tvName)).setText(tabName2);
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(view2)
				.setContent(R.id.ptrlv2));
		// ===========================================票金指数
		View view3 = getActivity().getLayoutInflater().inflate(
				R.layout.layout_tabwidgetview2, null);
		((TextView) view3.findViewById(R.id.tvName)).setText(tabName3);
		tabHost.addTab(tabHost.newTabSpec(tabName3).setIndicator(view3)
				.setContent(R.id.lv3));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("首页");
	}

	private void getBannerList() {
		Params p = new Params();
		// 获得屏幕尺寸
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		p.setServcie("getBannerList");
		p.setUUID(uuid);
		p.post(new Params.ReHandler() {

			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity entity) {
				final GetBannerList list = entity
						.getObj(GetBannerList.class);
				adapter = new BannerAdapter(getActivity(), list);
				vpBanner.setAdapter(adapter);
				// Only a pager with more than one page loops. The first and last adapter pages are
				// treated as wrap-around pages, so count-2 dots are made: 5 pages give 3 dots for
				// real pages 1 to 3.
				if (adapter.getCount() > 1) {
					dotArray = new View[adapter.getCount() - 2];
					for (int i = 0; i < adapter.getCount() - 2; i++) {
						View dot = getActivity().getLayoutInflater().inflate(
								R.layout.layout_dot, llDot, false);
						llDot.addView(dot);
						dotArray[i] = dot;
					}
					vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {
							// The jump happens only at idle and without animation, so the slide
							// onto a wrap-around page finishes before the pager moves to the real
							// page it maps to.
							if (state == ViewPager.SCROLL_STATE_IDLE) {
								if (isChanged) {
									vpBanner.setCurrentItem(pagePosition, false);
									isChanged = false;
								}
							}
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							isChanged = true;
							// Maps any selected position to a real page. With 5 pages, selecting 4
							// gives pagePosition 1, selecting 0 gives 3, and positions 1 to 3 map
							// to themselves.
							if (position > adapter.getCount() - 2) {
								pagePosition = 1;
							} else if (position < 1) {
								pagePosition = adapter.getCount() - 2;
							} else {
								pagePosition = position;
							}
							// Dot i stands for real page i + 1, so only the dot for pagePosition
							// gets dot_b.
							for (int i = 0; i < dotArray.length; i++) {
								dotArray[i]
										.setBackgroundResource(pagePosition == i + 1 ? R.drawable.dot_b
												: R.drawable.dot_g);
							}
							// The title is looked up in the records at the pager's current item
							// index.
							tvBanner.setText(list.getRecords().get(
									vpBanner.getCurrentItem()).getTitle());
						}
					});
					// Opens on the first real page, then starts auto-paging. With fewer than two
					// pages no timer is started.
					vpBanner.setCurrentItem(1);
					startAutoPage();
				}
				pd.cancel();
			}

			@Override
			public void onFailure(String message) {
				pd.cancel();
				showToast(message);
			}
		});
	}

	private void startAutoPage() {
		// Any running timer is ended first, so repeated calls leave just one. Pages then advance
		// every 3000 ms after an initial 3000 ms delay.
		endAutoPage();
		mTimer = new Timer();
		siTask = new SwitchImageTask();
		mTimer.schedule(siTask, 3000, 3000);
	}

	/**
	 * The banner stops when the view goes; a new view loads the banner and starts it again.
	 */
	@Override
	public void onDestroyView() {
		endAutoPage();
		super.onDestroyView();
	}

	private void endAutoPage() {
		// The fields are nulled, so a second call finds mTimer null and does nothing.
		if (mTimer != null) {
			mTimer.cancel();
			siTask.cancel();
			mTimer = null;
			siTask = null;
		}
	}

	private class SwitchImageTask extends TimerTask {

		@Override
		public void run() {
			// The TimerTask runs on the Timer's own thread, so posting to the pager moves the page
			// change onto the UI thread.
			vpBanner.post(new Runnable() {

				@Override
				public void run() {
					if (adapter != null && adapter.getCount() > 1) {
						// The pre-increment moves one page past the current real page. When that
						// step lands on the trailing wrap-around page, onPageSelected maps it back
						// to 1.
						vpBanner.setCurrentItem(++pagePosition, true);
					}
				}
			});
		}
	}

	// =======================================下拉/上拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads from page 1 and replaces the list contents once the request
		// succeeds.
		switch (refreshView.getId()) {
		case R.id.ptrlv1:
			getData1(true);
			break;
		case R.id.ptrlv2:
			getData2(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getId()) {
		case R.id.ptrlv1:
			// The page number is advanced before the request, and getData1's failure path undoes
			// it.
			page1++;
			getData1(false);
			break;
		case R.id.ptrlv2:
			page2++;
			getData2(false);
			break;
		default:
			break;
		}
	}
}
