/*
 * Wraps the action bar views inside the llActionbar container: the constructor passes this object
 * and that container to Injector.injectAll for its annotated view fields, and the getters and
 * setTitle then act on those views.
 */
package com.miretro.pjs.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.util.Injector;

public class ActionBar {

	@InjectView(id = R.id.ivBack)
	private ImageView ivBack;

	@InjectView(id = R.id.ivRefresh)
	private ImageView ivRefresh;

	@InjectView(id = R.id.tvTitle)
	private TextView tvTitle;

	public ActionBar(View content) {
		Injector.injectAll(this, content.findViewById(R.id.llActionbar));
	}

	/**
	 * Getting the back or refresh icon also makes it visible, so it shows only once asked for.
	 */
	public ImageView getIvBack() {
		ivBack.setVisibility(View.VISIBLE);
		return ivBack;
	}

	public ImageView getIvRefresh() {
		ivRefresh.setVisibility(View.VISIBLE);
		return ivRefresh;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

}
