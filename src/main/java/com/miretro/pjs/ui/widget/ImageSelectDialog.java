/*
 * Image source dialog: the local button calls ImageActivity.getPhoto and the realtime button
 * ImageActivity.takePhoto, then the dialog cancels itself.
 */
package com.miretro.pjs.ui.widget;

import android.app.Activity;

import com.miretro.pjs.R;
import com.miretro.pjs.ui.activity.ImageActivity;

public class ImageSelectDialog extends FileSelectDialog{
	
	/**
	 * -1 means no request code was given, so the ImageActivity overloads without one are called.
	 */
	private int requestCode = -1;
	
	public ImageSelectDialog(Activity act) {
		super(act);
	}
	
	public ImageSelectDialog(Activity act, int requestCode) {
		super(act);
		this.requestCode = requestCode;
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.dialog_imageselect;
	}

	@Override
	protected void doLocal() {
		if(requestCode == -1){
			ImageActivity.getPhoto(getActivity());
		}else{
			ImageActivity.getPhoto(getActivity(),requestCode);
		}
		cancel();
	}

	@Override
	protected void doRealtime() {
		if(requestCode == -1){
			ImageActivity.takePhoto(getActivity());
		}else{
			ImageActivity.takePhoto(getActivity(),requestCode);
		}
		cancel();
	}

}
