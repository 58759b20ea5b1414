/*
 * Adapter for the user's own sell drafts: it inflates adapter_myselldraft, creates a
 * MySellDraftViewHolder for each row and binds the GetSellDraftDetails at that position using the
 * adapter's context.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.View;

import com.miretro.pjs.R;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;

public class MySellDraftAdapter extends
		EntityListAdapter<GetSellDraftDetails, MySellDraftViewHolder> {

	public MySellDraftAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getAdapterRes() {
		return R.layout.adapter_myselldraft;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	protected MySellDraftViewHolder getViewHolder(View root) {
		return new MySellDraftViewHolder(root);
	}

	@Override
	protected void initViewHolder(MySellDraftViewHolder vh, int position) {
		vh.init(getItem(position), mContext);
	}
}
