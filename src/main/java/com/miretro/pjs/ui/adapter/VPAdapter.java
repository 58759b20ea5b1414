/*
 * Pager adapter that makes one ImageView per drawable id in res, stretched with FIT_XY to fill the
 * page. instantiateItem returns the view itself as the page key, which is why isViewFromObject
 * compares by identity and destroyItem can remove the object directly.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the first-run guide. Each page shows one image.
 */
public class VPAdapter extends PagerAdapter {

	private Context context;

	private int[] res;

	public VPAdapter(Context context, int[] res) {
		this.context = context;
		this.res = res;
	}

	@Override
	public int getCount() {
		return res.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(res[position]);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
