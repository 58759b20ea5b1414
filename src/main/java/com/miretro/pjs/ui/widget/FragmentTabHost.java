/*
 * TabHost that shows one Fragment per tab in android:id/tabcontent, creating each on its first
 * selection and later detaching and re-attaching it. setup with the FragmentManager must come
 * before addTab. Switching is held back until the view is attached, when the current tab's
 * fragment is added and its transaction run at once.
 */
package com.miretro.pjs.ui.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost with one Fragment per tab. The fragments go in android:id/tabcontent.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final List<TabInfo> tabs = new ArrayList<TabInfo>();

	private FragmentManager manager;

	private OnTabChangeListener listener;

	private TabInfo lastTab;

	private boolean attached;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss) {
			this.tag = tag;
			this.clss = clss;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(FragmentManager manager) {
		super.setup();
		this.manager = manager;
		// The host registers itself with TabHost; the overridden setter below only stores a
		// caller's listener, so it cannot replace this one.
		super.setOnTabChangedListener(this);
	}

	/**
	 * The listener is called after the fragments are switched.
	 */
	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		listener = l;
	}

	public void addTab(TabSpec spec, Class<?> clss, Bundle args) {
		// Tab content is an empty placeholder view, since the real content is the fragment.
		spec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(getContext());
			}
		});
		tabs.add(new TabInfo(spec.getTag(), clss));
		addTab(spec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		FragmentTransaction ft = doTabChanged(getCurrentTabTag());
		if (ft != null) {
			ft.commit();
			manager.executePendingTransactions();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (attached) {
			FragmentTransaction ft = doTabChanged(tabId);
			if (ft != null) {
				ft.commit();
			}
		}
		if (listener != null) {
			listener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId) {
		TabInfo newTab = null;
		// A linear search: with duplicate tags the last match wins, and an unknown tag leaves
		// newTab null, which detaches the old fragment and shows none.
		for (TabInfo tab : tabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// Example: with A shown, choosing B detaches A and adds B; choosing A again detaches B and
		// re-attaches A's existing fragment, keeping its instance.
		if (lastTab == newTab) {
			return null;
		}
		FragmentTransaction ft = manager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			ft.detach(lastTab.fragment);
		}
		if (newTab != null) {
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(getContext(), newTab.clss.getName());
				ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
		}
		lastTab = newTab;
		return ft;
	}
}
