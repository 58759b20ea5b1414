/*
 * Fills one message row with sender, time and text. An attached image is shown only when the
 * message has one, and tapping it opens ViewImageActivity with its address.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.entity.res.txl.Message;
import com.miretro.pjs.ui.activity.ViewImageActivity;

class MessageViewHolder extends ViewHolder {
	
	@InjectView(id=R.id.tvName)
	private TextView tvName;
	@InjectView(id=R.id.tvTime)
	private TextView tvTime;
	@InjectView(id=R.id.tvContent)
	private TextView tvContent;
	@InjectView(id=R.id.iv)
	private ImageView iv;

	public MessageViewHolder(View root) {
		super(root);
	}
	
	public void init(final Message record, final Context mContext){
		
		tvName.setText(record.getFromUser());
		tvTime.setText(record.getCreateTime());
		tvContent.setText(record.getMessage());
		// A null or empty image value hides the ImageView with GONE, so the row keeps no space for
		// it.
		if(record.getImage() != null && !record.getImage().equals("")){
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(record.getImage(), iv);
			iv.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ViewImageActivity.class);
					// The image address travels under the extra key "URL".
					intent.putExtra("URL", record.getImage());
					mContext.startActivity(intent);
				}
			});		
		}
		else
			iv.setVisibility(View.GONE);
	}
}
