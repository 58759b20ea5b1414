/*
 * Shows two tabs, each holding a WebView whose page address comes from its own service call
 * ("getProjectIntro" and "getAboutUrl"). The tabs and the WebView clients are set up first, and
 * then both requests are sent, each loading its returned URL into its tab's WebView.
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

public class GYWMActivity extends BaseActivity {

    @InjectView(id = android.R.id.tabhost)
    private TabHost tabHost;

    private static final String tabName1 = "项目介绍";

    private static final String tabName2 = "企业介绍";

    @InjectView(id = R.id.wv1)
    private WebView wv1;
    @InjectView(id = R.id.wv2)
    private WebView wv2;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        // Tabs and clients must exist before the requests go out, so the returned URLs load into
        // views that are already set up.
        initActionBar();
        initTabHost();
        initWebView();
        getWV1();
        getWV2();
    }

    private void initWebView() {
        // Loading the URL here and returning true keeps link clicks inside this WebView instead of
        // handing them to another app.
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
        // A TabHost looked up by id, rather than one owned by a TabActivity, needs setup() before
        // addTab.
        tabHost.setup();
        // A new indicator view is inflated for each tab, because one view cannot be the indicator
        // of two tabs.
        View view = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(tabName1);
        // The tab label doubles as the tab tag, and the tab's content is the WebView with the
        // matching id.
        tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(view).setContent(R.id.wv1));

        view = getLayoutInflater().inflate(R.layout.layout_tabwidgetview, null);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(tabName2);
        tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(view).setContent(R.id.wv2));
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("关于我们");
        ab.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getWV1() {
        Params p = new Params();
        p.setServcie("getProjectIntro");
        p.setUUID(uuid);
        // Both requests share the one progress dialog, so whichever finishes first closes it while
        // the other may still be loading.
        p.post(new Params.ReHandler() {
            @Override
            public void onSuccess(ResEntity entity) {
                pd.cancel();
                // The response body is read as a GetUrl, and its URL goes straight to the first
                // tab's WebView.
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
        p.setServcie("getAboutUrl");
        p.setUUID(uuid);
        p.post(new Params.ReHandler() {
            @Override
            public void onSuccess(ResEntity entity) {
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
