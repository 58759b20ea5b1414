/*
 * Holds the time and content text views of a notice row, which the base constructor fills by
 * injection; init copies only the notice's time and text into them.
 */
package com.miretro.pjs.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.xxtzl.SystemNotice;

class NoticeViewHolder extends ViewHolder {
	@InjectView(id = R.id.tvTime)
	private TextView tvTime;
	@InjectView(id = R.id.tvContent)
	private TextView tvContent;

	public NoticeViewHolder(View root) {
		super(root);
	}

	public void init(SystemNotice record) {
		tvTime.setText(record.getNoticeTime());
		tvContent.setText(record.getNotice());
	}

}
