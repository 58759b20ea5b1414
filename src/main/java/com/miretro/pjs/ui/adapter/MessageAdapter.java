/*
 * Lists Message records in adapter_message through MessageViewHolder; addAll is overridden so new
 * batches go to the top.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.txl.Message;

import java.util.Collection;

public class MessageAdapter extends EntityListAdapter<Message, MessageViewHolder>{
	
	public MessageAdapter(Context context){
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_message;
	}

	@Override
	protected MessageViewHolder getViewHolder(View root) {
		return new MessageViewHolder(root);
	}

	@Override
	protected void initViewHolder(MessageViewHolder vh, int position) {
		vh.init(getItem(position), mContext);
	}
	
	@Override
	public void addAll(Collection<? extends Message> collection) {
        if (collection != null) {            
            synchronized (mLock) {
                mList.addAll(0, collection);                
            }
            notifyDataSetChanged();
        }
    }
}
