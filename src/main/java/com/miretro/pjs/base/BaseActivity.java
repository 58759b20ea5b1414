/*
 * Sets up each screen in a fixed order in onCreate: layout, injected view fields, progress dialog,
 * then the subclass's onAfterOnCreate. It also offers toasts, starting activities with optional
 * extras and reading this activity's own extras.
 */
package com.miretro.pjs.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.miretro.pjs.ui.widget.ActionBar;
import com.miretro.pjs.util.Injector;
import com.miretro.pjs.util.LayoutLoader;

import java.util.UUID;

/**
 * Activity基类：按类名载入布局（activity_名称）、注入控件，再调用onAfterOnCreate
 */
public abstract class BaseActivity extends Activity {

	/**
	 * 本次运行的设备标识，请求和图形验证码共用
	 */
	protected static String uuid = UUID.randomUUID().toString();

	/**
	 * Paging state for subclasses, starting at page 1 with 10 rows per page.
	 */
	protected Integer page = 1;

	protected Integer size = 10;

	protected ProgressDialog pd;

	protected ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before injection, because Injector looks the views up in the
		// decor view; pd is created before the hook so subclasses can use it there.
		new LayoutLoader(this).loadLayout();
		Injector.injectAll(this, getWindow().getDecorView());
		pd = new ProgressDialog(this);
		onAfterOnCreate(savedInstanceState);
	}

	public static String getUUID() {
		return uuid;
	}

	/**
	 * 布局中include的layout_actionbar
	 */
	protected void initActionBar() {
		// Call only after the layout is set, since the bar is found in the decor view; ab stays
		// null until then.
		ab = new ActionBar(getWindow().getDecorView());
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void toActivity(Class<?> cls) {
		toActivity(cls, null);
	}

	public void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 取启动时传入的数据，没有时返回null
	 */
	protected Object getObj(String key) {
		Bundle extras = getIntent().getExtras();
		return extras == null ? null : extras.get(key);
	}

	protected abstract void onAfterOnCreate(Bundle savedInstanceState);
}
