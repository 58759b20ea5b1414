/*
 * Shows the image at the "URL" extra through the shared ImageLoader, after BaseActivity has set
 * the layout and injected iv.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one image full size. Its address comes in the "URL" extra.
 */
public class ViewImageActivity extends BaseActivity {

	@InjectView(id = R.id.iv)
	private ImageView iv;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		ImageLoader.getInstance().displayImage((String) getObj("URL"), iv);
	}

	@Override
	protected void initActionBar() {
		// super creates ab from the decor view, so the title and the back handler can only be set
		// after it.
		super.initActionBar();
		ab.setTitle("查看图片");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
