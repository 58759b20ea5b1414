/*
 * Shows discount records from the "getStraightDiscount" service in a list that can be pulled from
 * both ends. Creation sets up the action bar and the list, then loads once with clear set.
 * Pull-down resets the inherited page counter to 1 and replaces the rows, and pull-up advances it
 * and appends. The counter moves before each request is sent, and the failure handler steps it
 * back when it is above 1. A retried pull-up asks for the same page again.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.GetStraightDiscount;
import com.miretro.pjs.ui.adapter.DiscountAdapter;

/**
 * Implements OnRefreshListener2, so both pull gestures on the list call back into this activity.
 */
public class YHZITActivity extends BaseActivity implements
        OnRefreshListener2<ListView> {
    @InjectView(id = R.id.ptrlv)
    PullToRefreshListView ptrlv;

    private ListView lvDiscount;
    private DiscountAdapter adapter;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        initActionBar();
        initListView();

        // Loads only after initListView has created the adapter and wired ptrlv, which the success
        // handler relies on.
        getData(true);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("银行直贴");
        ab.getIvBack().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        // Mode.BOTH enables pull-down, which reaches onPullDownToRefresh, and pull-up, which
        // reaches onPullUpToRefresh.
        ptrlv.setMode(Mode.BOTH);
        ptrlv.setOnRefreshListener(this);
        lvDiscount = ptrlv.getRefreshableView();
        adapter = new DiscountAdapter(this);

        lvDiscount.setAdapter(adapter);
    }

    /**
     * Posts the page and size, then replaces the rows when clear is true or appends them
     * otherwise. onRefreshComplete runs on both success and failure so the indicator never stays
     * spinning.
     */
    private void getData(final boolean clear) {
        Params p = new Params();
        p.setServcie("getStraightDiscount");
        p.setUUID(uuid);
        p.setUID(Integer.valueOf(O.getUser().getUid()));
        p.put("page", page.toString());
        p.put("size", size.toString());
        p.post(new ReHandler() {

            @Override
            public void onSuccess(ResEntity entity) {
                // The old rows are dropped only once new data has arrived, so a failed refresh
                // keeps them visible.
                if (clear) {
                    adapter.clear();
                }
                GetStraightDiscount data = entity.getObj(GetStraightDiscount.class);
                adapter.addAll(data.getRecords());
                ptrlv.onRefreshComplete();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {
                // roll back the page that failed to load
                if (page > 1) {
                    page--;
                }
                ptrlv.onRefreshComplete();
                showToast(message);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, a pull-down from page 4 requests page 1 with clear, so the whole list is
        // rebuilt.
        page = 1;
        getData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, page 2 becomes 3 and page 3 is appended; a failed request puts page back to
        // 2.
        page++;
        getData(false);
    }

}
