/*
 * Builds the home screen: it titles the action bar, shows the llYH row only for user type 200,
 * sends taps on eight views to their activities, and loads a banner carousel from the
 * getBannerList service. The banner ViewPager treats its first and last items as edge pages; a
 * page-change listener maps them back onto the real range, and a jump at scroll idle keeps the
 * loop seamless. A Timer started after a successful load advances the pager every three seconds
 * through the UI thread, and endAutoPage stops it before a restart or when the view is destroyed.
 */
package com.miretro.pjs.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseFragment;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.GetBannerList;
import com.miretro.pjs.ui.activity.HYDTActivity;
import com.miretro.pjs.ui.activity.PJZSActivity;
import com.miretro.pjs.ui.activity.PYXXLBActivity;
import com.miretro.pjs.ui.activity.QGXXLBActivity;
import com.miretro.pjs.ui.activity.TLBKLBActivity;
import com.miretro.pjs.ui.activity.TYCJActivity;
import com.miretro.pjs.ui.activity.YHZATActivity;
import com.miretro.pjs.ui.activity.YHZITActivity;
import com.miretro.pjs.ui.adapter.BannerAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class SYFragment extends BaseFragment implements View.OnClickListener{

	@InjectView(id=R.id.vpBanner)
	private ViewPager vpBanner;
	
	@InjectView(id=R.id.tvBanner)
	private TextView tvBanner;
	
	@InjectView(id=R.id.llDot)
	private LinearLayout llDot;	
	
	@InjectView(id=R.id.tvQGXX)
	private TextView tvQGXX;
	
	@InjectView(id=R.id.tvPYXX)
	private TextView tvPYXX;
	
	@InjectView(id=R.id.tvTLBK)
	private TextView tvTLBK;
	
	@InjectView(id=R.id.tvYHZIT)
	private TextView tvYHZIT;
	
	@InjectView(id=R.id.tvYHZAT)
	private TextView tvYHZAT;
	
	@InjectView(id=R.id.tvTYCJ)
	private TextView tvTYCJ;
	
	@InjectView(id=R.id.llHYDT)
	private LinearLayout llHYDT;
	
	@InjectView(id=R.id.llPJZS)
	private LinearLayout llPJZS;
	
	@InjectView(id=R.id.vLine)
	private View vLine;
	
	@InjectView(id=R.id.llYH)
	private LinearLayout llYH;

	private Timer mTimer; 
	private SwitchImageTask siTask;
	private BannerAdapter adapter;
	/**
	 * Index of the real page in view, kept in 1..count-2; the pager starts at 1 and the timer
	 * pre-increments it.
	 */
	private int pagePosition = 1;
	/**
	 * Set on each selection so the next idle state makes exactly one jump to pagePosition; it
	 * starts true.
	 */
	private boolean isChanged = true;
	/**
	 * One dot per real page; dotArray[i] stands for pager item i+1.
	 */
	private View[] dotArray;
	
	@Override
	protected void initView() {
		initActionBar();
		initLinearLayout();
		initTextView();
		getBannerList();
	}
	
	private void initLinearLayout()
	{
		// Any user type other than 200 hides both the llYH row and its vLine separator.
		if(O.getUser().getUsertype() == 200)
		{
			llYH.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else
		{
			llYH.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}
	}
	
	private void initTextView()
	{
		tvQGXX.setOnClickListener(this);
		tvPYXX.setOnClickListener(this);
		tvTLBK.setOnClickListener(this);
		tvYHZIT.setOnClickListener(this);
		tvYHZAT.setOnClickListener(this);
		tvTYCJ.setOnClickListener(this);
		llHYDT.setOnClickListener(this);
		llPJZS.setOnClickListener(this);
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("首页");
	}
	
	/**
	 * 轮播
	 */
	private void getBannerList()
	{
		Params p = new Params();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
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
				final GetBannerList list = entity.getObj(GetBannerList.class);
				adapter = new BannerAdapter(getActivity(), list);
				vpBanner.setAdapter(adapter);
				// With a count of one or less, no dots, listener or timer are set up, so the
				// banner stays still; count minus two gives the real pages, e.g. a count of 5
				// gives 3 dots for items 1 to 3.
				if(adapter.getCount() > 1)
				{
					dotArray = new View[adapter.getCount()-2];
					for(int i=0;i<adapter.getCount()-2;i++)
					{
						View dot = getActivity().getLayoutInflater().inflate(R.layout.layout_dot, llDot, false);
						llDot.addView(dot);
						dotArray[i] = dot;
					}
					vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							isChanged = true;
				            // Items past count-2 or below 1 are edge pages: with a count of 5,
				            // item 4 maps to 1 and item 0 maps to 3, and the idle handler then
				            // jumps there.
				            if (position>adapter.getCount()-2) {
				                pagePosition = 1;
				            } else if (position<1) {
				                pagePosition = adapter.getCount()-2;
				            } else {
				                pagePosition = position;
				            }
				            for(int i=0;i<dotArray.length;i++)
				            {
				            	dotArray[i].setBackgroundResource(pagePosition == i+1 ? R.drawable.dot_b : R.drawable.dot_g);	            	
				            }
				            // The title is taken from the record at the pager's current item
				            // index, read after the selection.
				            tvBanner.setText(list.getRecords().get(vpBanner.getCurrentItem()).getTitle());
						}
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						@Override
						public void onPageScrollStateChanged(int state) {
							// The jump waits for idle so it does not cut off a running scroll, and
							// it is made without animation so the switch from an edge page to its
							// real page is not seen.
							if(state == ViewPager.SCROLL_STATE_IDLE && isChanged)
							{
				                vpBanner.setCurrentItem(pagePosition, false);
				                isChanged = false;
							}
						};
					});
					// Starting at item 1 puts the first real page in view with an edge page on
					// each side.
					vpBanner.setCurrentItem(1);
					//轮播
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvQGXX:
			toActivity(QGXXLBActivity.class);
			break;
		case R.id.tvPYXX:
			toActivity(PYXXLBActivity.class);
			break;
		case R.id.tvTLBK:
			toActivity(TLBKLBActivity.class);
			break;
		case R.id.tvYHZIT:
			toActivity(YHZITActivity.class);
			break;
		case R.id.tvYHZAT:
			toActivity(YHZATActivity.class);
			break;
		case R.id.tvTYCJ:
			toActivity(TYCJActivity.class);
			break;
		case R.id.llHYDT:
			toActivity(HYDTActivity.class);
			break;
		case R.id.llPJZS:
			toActivity(PJZSActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始轮播
	 */
	private void startAutoPage()
	{
		// Cancelling any running timer first stops repeated calls from leaving two tasks that both
		// advance the pager.
		endAutoPage();
		mTimer = new Timer();
		siTask = new SwitchImageTask();
		// The first advance comes after 3000 ms, then every 3000 ms, on the Timer's own thread.
		mTimer.schedule(siTask, 3000,3000);
	}
	
	/**
	 * The banner stops when the view goes; a new view loads the banner and starts it again.
	 */
	@Override
	public void onDestroyView() {
		endAutoPage();
		super.onDestroyView();
	}
	
	/**
	 * 结束轮播
	 */
	private void endAutoPage()
	{
		// mTimer and siTask are set and cleared together, so checking one covers both; a cancelled
		// Timer takes no new tasks, which is why startAutoPage builds fresh objects.
		if(mTimer!= null)
		{
			mTimer.cancel();
			siTask.cancel();
			mTimer = null;
			siTask = null;
		}
	}
	
	/**
	 * TimerTask
	 */
	private class SwitchImageTask extends TimerTask{
		@Override
		public void run() {
			// A TimerTask runs on a background thread, so the page change is posted to the view's
			// UI thread.
			vpBanner.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread before the pager is touched.
					if(adapter != null && adapter.getCount() > 1)
					{
						// Pre-increment moves to the page after the current one.
						// Reaching the trailing edge copy makes onPageSelected map it back to 1.
						vpBanner.setCurrentItem(++pagePosition,true);
					}
				}
			});
		}
	}
}
