/*
 * Base list adapter over an in-memory list: getView inflates a row only when no recycled view is
 * given, stores the subclass's holder in the row's tag and lets the subclass bind the record at
 * that position. addAll, clear and replaceAll change the list under mLock and then call
 * notifyDataSetChanged.
 */
package com.miretro.pjs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter with one ViewHolder per row. Subclasses give the row layout and bind the
 * record to the holder.
 *
 * @param <T> the record type
 * @param <VH> the row's ViewHolder
 */
public abstract class EntityListAdapter<T, VH extends ViewHolder> extends BaseAdapter {

	protected final Object mLock = new Object();

	protected List<T> mList = new ArrayList<T>();

	protected Context mContext;

	protected LayoutInflater inflater;

	public EntityListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	protected abstract int getAdapterRes();

	protected abstract VH getViewHolder(View root);

	protected abstract void initViewHolder(VH vh, int position);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow records when the list changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			convertView = inflater.inflate(getAdapterRes(), parent, false);
			vh = getViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			// A recycled row was created by the branch above, so its tag already holds its holder.
			vh = (VH) convertView.getTag();
		}
		initViewHolder(vh, position);
		return convertView;
	}

	public void addAll(Collection<? extends T> collection) {
		// A null collection changes nothing and sends no notification, whereas replaceAll(null)
		// empties the list.
		if (collection != null) {
			synchronized (mLock) {
				mList.addAll(collection);
			}
			notifyDataSetChanged();
		}
	}

	public void clear() {
		synchronized (mLock) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	public void replaceAll(Collection<? extends T> collection) {
		synchronized (mLock) {
			mList.clear();
			if (collection != null) {
				mList.addAll(collection);
			}
		}
		notifyDataSetChanged();
	}
}
