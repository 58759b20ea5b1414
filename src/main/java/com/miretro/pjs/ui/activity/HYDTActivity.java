/*
 * Shows two tabs whose WebViews load pages from addresses returned by the "getArticleListUrl" and
 * "getNoticeListUrl" services. onAfterOnCreate builds the tabs, attaches the WebView clients and
 * then sends both requests, and each success callback loads one URL into its tab.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.GetUrl;

public class HYDTActivity extends BaseActivity {

    @InjectView(id = android.R.id.tabhost)
    private TabHost tabHost;

    private static final String tabName1 = "资讯";

    private static final String tabName2 = "公告";

    @InjectView(id = R.id.wv1)
    private WebView wv1;
    @InjectView(id = R.id.wv2)
    private WebView wv2;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        // The setup steps come before the requests, so each loaded URL lands in a WebView that
        // already keeps its navigation inside the app.
        initActionBar();
        initTabHost();
        initWebView();
        getWV1();
        getWV2();
    }

    private void initWebView() {
        // Returning true after loading the link ourselves stops the system from opening it in an
        // external browser.
        wv1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    private void initTabHost() {
        // Needed before tabs can be added, because this TabHost is found by id and not supplied by
        // a TabActivity.
        tabHost.setup();
        // Each tab gets its own inflated indicator, since an inflated view can have only one
        // parent.
        View view = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(tabName1);
        // The tab tag reuses the label, and the content is the first WebView.
        tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(view).setContent(R.id.wv1));

        view = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(tabName2);
        tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(view).setContent(R.id.wv2));
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("行业动态");
        ab.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getWV1() {
        Params p = new Params();
        p.setServcie("getArticleListUrl");
        p.setUUID(uuid);
        // Both calls show and cancel the same progress dialog, so the first response to arrive
        // hides it.
        p.post(new Params.ReHandler() {
            @Override
            public void onSuccess(ResEntity entity) {
                pd.cancel();
                String url = entity.getObj(GetUrl.class).getUrl();
                wv1.loadUrl(url);
            }

            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onFailure(String message) {
                pd.cancel();
                showToast(message);
            }
        });
    }

    private void getWV2() {
        Params p = new Params();
        p.setServcie("getNoticeListUrl");
        p.setUUID(uuid);
        p.post(new Params.ReHandler() {
            @Override
            public void onSuccess(ResEntity entity) {
                // The dialog is closed before the URL is read, so it also goes away if reading the
                // response then throws.
                pd.cancel();
                String url = entity.getObj(GetUrl.class).getUrl();
                wv2.loadUrl(url);
            }

            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onFailure(String message) {
                pd.cancel();
                showToast(message);
            }
        });
    }

}
