/*
 * Base class for the row holders: its constructor has Injector fill each subclass's annotated view
 * fields from the row's root view before init is called.
 */
package com.miretro.pjs.ui.adapter;

import android.view.View;

import com.miretro.pjs.util.Injector;

public abstract class ViewHolder {
	public ViewHolder(View root) {
		Injector.injectAll(this, root);
	}
}
