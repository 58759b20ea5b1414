/*
 * Adapter for system notices: it inflates adapter_notice, creates a NoticeViewHolder for each row
 * and passes the SystemNotice at that position to init. Unlike the draft adapters, it keeps the
 * inherited getItemId and passes no context.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.xxtzl.SystemNotice;

public class NoticeAdapter extends
		EntityListAdapter<SystemNotice, NoticeViewHolder> {

	public NoticeAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_notice;
	}

	@Override
	protected NoticeViewHolder getViewHolder(View root) {
		return new NoticeViewHolder(root);
	}

	@Override
	protected void initViewHolder(NoticeViewHolder vh, int position) {
		vh.init(getItem(position));
	}

}
