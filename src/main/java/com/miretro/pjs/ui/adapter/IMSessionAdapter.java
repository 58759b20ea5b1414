/*
 * Lists IMSession records in the adapter_imsession layout, one IMSessionViewHolder per row, each
 * bound by passing its item to the holder's init.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.txl.IMSession;

public class IMSessionAdapter extends EntityListAdapter<IMSession, IMSessionViewHolder> {
	
	public IMSessionAdapter(Context context){
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_imsession;
	}

	@Override
	protected IMSessionViewHolder getViewHolder(View root) {
		return new IMSessionViewHolder(root);
	}

	@Override
	protected void initViewHolder(IMSessionViewHolder vh, int position) {
		vh.init(getItem(position));
	}

}
