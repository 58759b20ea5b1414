/*
 * Shows two tabbed, paged lists of records from the getBankLoan and getBankChopLoan services. Each
 * list has its own amount filter, adapter and page counter: page comes from the base activity, and
 * chopPage is defined here. A load runnable checks the filter bounds, posts a request for the
 * current page and appends the returned records. A reset runnable clears the list and reloads from
 * page 1. Scrolling near the end raises a list's counter and loads again, a failed load lowers it,
 * and both lists load once at creation.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miretro.pjs.EntityStore;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.GetBankChopLoan;
import com.miretro.pjs.entity.res.xxl.GetBankLoan;
import com.miretro.pjs.ui.adapter.LoanAdapter;
import com.miretro.pjs.ui.widget.AmountFilter;

public class TYCJActivity extends BaseActivity {

	@InjectView(id = android.R.id.tabhost)
	private TabHost tabhost;

	@InjectView(id = android.R.id.tabs)
	private TabWidget tabs;

	@InjectView(id = R.id.lvBankLoan)
	private ListView lvBankLoan;

	@InjectView(id = R.id.lvBankChopLoan)
	private ListView lvBankChopLoan;

	@InjectView(id = R.id.llBankLoan)
	private LinearLayout llBankLoan;

	@InjectView(id = R.id.llBankChopLoan)
	private LinearLayout llBankChopLoan;

	/**
	 * The tab labels also serve as the tags passed to newTabSpec.
	 */
	private static final String tabName1 = "银行借款";

	private static final String tabName2 = "银行求借";

	private AmountFilter afLoan;

	private AmountFilter afChopLoan;

	private LoanAdapter aLoan;

	private LoanAdapter aChopLoan;

	/**
	 * The chop loan list's page; the bank loan list uses page.
	 */
	private Integer chopPage = 1;

	/**
	 * Handed to afLoan in initAmountFilter; it empties the adapter before loading page 1, so
	 * records fetched under the old bounds are not mixed with the new ones.
	 */
	private Runnable resetBankLoan = new Runnable() {
		public void run() {
			aLoan.clear();
			page = 1;
			bankLoan.run();
		}
	};

	private Runnable bankLoan = new Runnable() {

		public void run() {

			// Invalid bounds end the run after a toast, and no request is sent.
			if (check(afLoan.getMinAmount(), afLoan.getMaxAmount())) {
				Params p = new Params();
				p.setServcie("getBankLoan");
				p.setUUID(uuid);
				p.setUID(EntityStore.getUser().getUid());
				// The bounds are sent as the filter's strings, not as the numbers parsed in check.
				p.put("minAmount", afLoan.getMinAmount());
				p.put("maxAmount", afLoan.getMaxAmount());
				p.put("page", page.toString());
				p.put("size", size.toString());
				p.post(new Params.ReHandler() {

					@Override
					public void onSuccess(ResEntity entity) {
						// Records are appended, so the adapter grows page by page until a reset
						// clears it.
						aLoan.addAll(entity.getObj(GetBankLoan.class)
								.getRecords());
						pd.cancel();
					}

					@Override
					public void onStart() {
						pd.show();
					}

					@Override
					public void onFailure(String message) {
						// A failed load steps page back, so the next scroll asks for the same page.
						if (page > 1)
							page--;
						showToast(message);
						pd.cancel();
					}
				});
			}
		}
	};

	private Runnable resetBankChopLoan = new Runnable() {
		public void run() {
			aChopLoan.clear();
			chopPage = 1;
			bankChopLoan.run();
		}
	};

	/**
	 * Mirrors bankLoan for the second tab, using afChopLoan, aChopLoan and chopPage.
	 */
	private Runnable bankChopLoan = new Runnable() {

		public void run() {
			if (check(afChopLoan.getMinAmount(), afChopLoan.getMaxAmount())) {
				Params p = new Params();
				p.setServcie("getBankChopLoan");
				p.setUUID(uuid);
				p.setUID(EntityStore.getUser().getUid());
				p.put("minAmount", afChopLoan.getMinAmount());
				p.put("maxAmount", afChopLoan.getMaxAmount());
				p.put("page", chopPage.toString());
				p.put("size", size.toString());
				p.post(new Params.ReHandler() {

					@Override
					public void onSuccess(ResEntity entity) {
						aChopLoan.addAll(entity.getObj(GetBankChopLoan.class)
								.getRecords());
						pd.cancel();
					}

					@Override
					public void onStart() {
						pd.show();
					}

					@Override
					public void onFailure(String message) {
						if (chopPage > 1)
							chopPage--;
						showToast(message);
						pd.cancel();
					}
				});
			}
		}
	};

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initTabHost();
		initAmountFilter();
		initListView();
		// The first loads run after initListView and initAmountFilter, because both runnables use
		// the adapters and filters those methods create.
		bankLoan.run();
		bankChopLoan.run();
	}

	private void initListView() {
		aLoan = new LoanAdapter(this);
		aChopLoan = new LoanAdapter(this);
		lvBankLoan.setAdapter(aLoan);
		lvBankChopLoan.setAdapter(aChopLoan);
		lvBankLoan.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// The list loads more once the last visible row is within
				// four of the end. For example, with 20 rows it loads at position 16. An empty
				// list gives -5, so any idle triggers a load.
				if ((scrollState == SCROLL_STATE_IDLE)
						&& (v.getLastVisiblePosition() > v.getCount() - 5)) {
					// Each list advances its own page counter.
					page++;
					bankLoan.run();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		lvBankChopLoan.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				if ((scrollState == SCROLL_STATE_IDLE)
						&& (v.getLastVisiblePosition() > v.getCount() - 5)) {
					// Raised before the request is sent; onFailure in bankChopLoan lowers it
					// again.
					chopPage++;
					bankChopLoan.run();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initAmountFilter() {
		afLoan = new AmountFilter(llBankLoan);
		afChopLoan = new AmountFilter(llBankChopLoan);
		// Each filter gets its list's reset runnable rather than the plain load, so filtering
		// restarts from page 1.
		afLoan.setFilter(resetBankLoan);
		afChopLoan.setFilter(resetBankChopLoan);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("同业拆借");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTabHost() {
		// setup must run before addTab because this TabHost is found by id rather than hosted by a
		// TabActivity.
		tabhost.setup();
		// Each tab inflates its own copy of the indicator layout; its content is the LinearLayout
		// that also holds that tab's filter.
		View tabCon1 = getLayoutInflater().inflate(
				R.layout.layout_tabwidgetview, null);
		((TextView) tabCon1.findViewById(R.id.tvName)).setText(tabName1);
		tabhost.addTab(tabhost
				.newTabSpec(tabName1).setIndicator(tabCon1)
				.setContent(R.id.llBankLoan));
		View tabCon2 = getLayoutInflater().inflate(
				R.layout.layout_tabwidgetview, null);
		((TextView) tabCon2.findViewById(R.id.tvName)).setText(tabName2);
		tabhost.addTab(tabhost
				.newTabSpec(tabName2).setIndicator(tabCon2)
				.setContent(R.id.llBankChopLoan));
	}

	/**
	 * A null bound means that side is left open. Only non-numeric or negative text, or a min above
	 * a max, rejects the request.
	 */
	private boolean check(String minAmount, String maxAmount) {
		// -1 marks an open side. The order test below needs both sides above 0, so an open or zero
		// bound never fails it. For example, "10" and "5" fail, while "10" and "0" pass.
		int min = -1;
		int max = -1;
		try {
			if (minAmount != null) {
				min = Integer.valueOf(minAmount);
				if (min < 0) {
					showToast("请填写正整数");
					return false;
				}
			}
			if (maxAmount != null) {
				max = Integer.valueOf(maxAmount);
				if (max < 0) {
					showToast("请填写正整数");
					return false;
				}
			}
			if ((min > 0) && (max > 0) && (min > max)) {
				showToast("金额最小值不得大于金额最大值");
				return false;
			}
			return true;
		} catch (Exception e) {
			showToast("请输入整数");
		}
		return false;
	}
}
