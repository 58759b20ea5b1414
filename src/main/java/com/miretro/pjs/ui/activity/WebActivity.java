/*
 * Reads the Banner extra, puts its title in the action bar and loads its url in the injected
 * WebView.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.entity.res.xxl.Banner;

/**
 * Shows a banner's page. The banner's title goes in the action bar.
 */
public class WebActivity extends BaseActivity {

	@InjectView(id = R.id.wv)
	private WebView wv;

	private Banner banner;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		// The banner must be read before initActionBar, because the bar's title is taken from it.
		banner = (Banner) getObj(Banner.class.getName());
		initActionBar();
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(banner.getUrl());
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle(banner.getTitle());
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
