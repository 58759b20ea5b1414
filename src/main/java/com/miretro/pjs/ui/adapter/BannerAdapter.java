/*
 * Feeds a ViewPager with banner images that can be swiped in a loop. The constructor pads the
 * record list with a copy of each end. instantiateItem inflates each page once and caches it in
 * vList. destroyItem only detaches a page, so the cached view is attached again when its position
 * comes back. Each image is loaded through ImageLoader and, when tapped, opens WebActivity with
 * its Banner.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxl.Banner;
import com.miretro.pjs.entity.res.xxl.GetBannerList;
import com.miretro.pjs.ui.activity.WebActivity;

public class BannerAdapter extends PagerAdapter {
	
	/**
	 * Cache of inflated pages keyed by pager position; nothing removes entries, so each position
	 * is inflated at most once.
	 */
	SparseArray<View> vList = new SparseArray<View>();
	private GetBannerList list;	
	private LayoutInflater inflater;
	private Context context;
	
	public BannerAdapter(Context context, GetBannerList list){
		this.list = list;
		// Pad both ends with copies of the opposite end so the pager can loop
		if(this.list.getRecords().size()>1)
		{
			this.list.getRecords().add(0, this.list.getRecords().get(this.list.getRecords().size()-1));
			// get(1) is read after the first insert, so it is the original first record: A,B,C
			// becomes C,A,B,C and then C,A,B,C,A.
			this.list.getRecords().add(this.list.getRecords().get(1));
		}
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.getRecords().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if(vList.get(position)==null){
			view = inflater.inflate(R.layout.adapter_banner, container, false);
			initView(view, list.getRecords().get(position));
			vList.put(position, view);
			// Positions 0 and 1 also build the page for their duplicate slot, which shows the same
			// record: with C,A,B,C,A, position 0 (C) fills slot 3 and position 1 (A) fills slot 4.
			switch(position){
				case 0:{
					view = inflater.inflate(R.layout.adapter_banner, container, false);
					initView(view, list.getRecords().get(position));
					vList.put(getCount()-2, view);
					break;
				}
				case 1:{
					view = inflater.inflate(R.layout.adapter_banner, container, false);
					initView(view, list.getRecords().get(position));
					vList.put(getCount()-1, view);
					break;
				}
			}
		}
		// Reads back from the cache, so the page for the requested position is attached, not the
		// last view built in the switch.
		view = vList.get(position);
		container.addView(view);
		return view;
	}
	
	private void initView(View view, final Banner banner){
		ImageView iv = (ImageView)view.findViewById(R.id.ivBanner);
		ImageLoader.getInstance().displayImage(banner.getImage(), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);				
				intent.putExtra(Banner.class.getName(), banner);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in vList, so the next instantiateItem for this position reuses it.
		container.removeView(vList.get(position));
	}

}
