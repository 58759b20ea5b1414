/*
 * Builds each fragment's view in onCreateView: it inflates the layout named after the class, fills
 * annotated fields from that view, creates the progress dialog and then calls initView. The device
 * id comes from BaseActivity, so fragments and activities send the same one.
 */
package com.miretro.pjs.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miretro.pjs.R;
import com.miretro.pjs.ui.widget.ActionBar;
import com.miretro.pjs.util.Injector;

import java.util.Locale;

/**
 * Fragment基类：按类名载入布局（fragment_名称）、注入控件，再调用initView
 */
public abstract class BaseFragment extends Fragment {

	protected String uuid = BaseActivity.getUUID();

	protected ProgressDialog pd;

	protected ActionBar ab;

	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(getLayoutId(), container, false);
		Injector.injectAll(this, root);
		pd = new ProgressDialog(getActivity());
		// root is already set here, so initView may call initActionBar, which finds the bar inside
		// root.
		initView();
		return root;
	}

	/**
	 * 例如SY2Fragment对应fragment_sy2
	 */
	private int getLayoutId() {
		// Every "Fragment" in the simple name is removed, not only a suffix, and the fixed
		// Locale.CHINA keeps the lower-casing the same on any device locale; the result is looked
		// up as a field of R.layout.
		String name = "fragment_" + getClass().getSimpleName().replace("Fragment", "").toLowerCase(Locale.CHINA);
		try {
			return R.layout.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalStateException("no layout " + name, e);
		}
	}

	protected abstract void initView();

	protected void initActionBar() {
		ab = new ActionBar(root);
	}

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void toActivity(Class<?> cls) {
		toActivity(cls, null);
	}

	public void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
