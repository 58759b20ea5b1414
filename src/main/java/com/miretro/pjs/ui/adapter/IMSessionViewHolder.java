/*
 * Fills one chat-session row with the other party's name, time, last message, an unread badge and
 * a buy or sell icon.
 */
package com.miretro.pjs.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.txl.IMSession;

class IMSessionViewHolder extends ViewHolder{	
	@InjectView(id=R.id.tvTime)
	private TextView tvTime;
	@InjectView(id=R.id.ivType)
	private ImageView ivType;
	@InjectView(id=R.id.tvName)
	private TextView tvName;
	@InjectView(id=R.id.tvContent)
	private TextView tvContent;
	@InjectView(id=R.id.tvUnread)
	private TextView tvUnread;
	
	public IMSessionViewHolder(View root) {
		super(root);
	}

	public void init(IMSession record){
		
		// The sender id becomes a string to match the user's uid; when the current user sent it,
		// the recipient is named.
		if((record.getFromUid() + "").equals(O.getUser().getUid()))
			tvName.setText(record.getToUser());
		else
			tvName.setText(record.getFromUser());
		tvTime.setText(record.getCreateTime());
		tvContent.setText(record.getMessage());
		if(record.getUnread()>0){
			// Counts above 99 are capped: 150 shows 99+, 7 shows 7. Zero hides the badge but
			// INVISIBLE keeps its space.
			tvUnread.setText(record.getUnread()>99 ? "99+" : record.getUnread() + "");
			tvUnread.setVisibility(View.VISIBLE);
		} else
			tvUnread.setVisibility(View.INVISIBLE);
				
		// For types 100 and 101, or a getFormUidStr match, record type 0 shows sell; others see
		// the opposite.
		if(O.getUser().getUsertype() == 100
				|| O.getUser().getUsertype() == 101
				|| record.getFormUidStr().equals(O.getUser().getUid()))
			ivType.setImageResource(record.getRecordType() == 0 ? R.drawable.sell : R.drawable.buy);
		else
			ivType.setImageResource(record.getRecordType() == 0 ? R.drawable.buy : R.drawable.sell);
		
	}
}
