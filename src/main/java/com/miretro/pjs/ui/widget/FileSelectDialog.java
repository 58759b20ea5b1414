/*
 * Base dialog offering a local choice, a realtime choice and a close icon: subclasses supply the
 * layout and the two actions, and onCreate wires all three views to the shared onClick dispatcher.
 */
package com.miretro.pjs.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.miretro.pjs.R;

public abstract class FileSelectDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Kept so subclasses can act on the owning activity through getActivity().
	 */
	private Activity act;

	private ImageView ivClose;
	private Button bLocal;
	private Button bRealtime;

	public FileSelectDialog(Activity act) {
		this(act, R.style.fileSelectDialog);
	}

	public FileSelectDialog(Activity act, int theme) {
		super(act, theme);
		this.act = act;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout from getLayoutResID must contain bLocal, bRealtime and ivClose, otherwise
		// findViewById returns null and the listener setup throws.
		setContentView(getLayoutResID());
		bLocal = (Button) findViewById(R.id.bLocal);
		bLocal.setOnClickListener(this);
		bRealtime = (Button) findViewById(R.id.bRealtime);
		bRealtime.setOnClickListener(this);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			cancel();
			break;
		case R.id.bLocal:
			doLocal();
			break;
		case R.id.bRealtime:
			doRealtime();
			break;
		}
	}

	protected Activity getActivity(){
		return act;
	}
	
	protected abstract void doLocal();

	protected abstract void doRealtime();

	protected abstract int getLayoutResID();
}
