/*
 * Finds an activity's layout resource by naming convention and sets it as the content view unless
 * Injector already set the layout.
 */
package com.miretro.pjs.util;

import android.app.Activity;

import com.miretro.pjs.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class LayoutLoader {

	private final static String format = "activity_%s";

	private final static String mark = "Activity";

	private Activity mActivity;

	private Integer layoutId = null;

	public LayoutLoader(Activity activity) {
		this.mActivity = activity;
		layoutId = getLayoutId(getLayoutName());
	}

	private Integer getLayoutId(String name) {
		Integer i = null;
		try {
			// Reads the static int field of R.layout with that name; if it is missing, i stays
			// null.
			Field field = R.layout.class.getField(name);
			i = field.getInt(null);
		} catch (NoSuchFieldException | IllegalAccessException
				| IllegalArgumentException e) {
		}
		return i;
	}

	private String getLayoutName() {
		// Example: com.miretro.pjs.ui.activity.ImageActivity loses its case-sensitive "Activity"
		// text, keeps the last segment "Image", and becomes "activity_image".
		String[] arrays = mActivity.getClass().getName().replaceAll(mark, "")
				.split("\\.");
		String moduleName = arrays[arrays.length - 1].toLowerCase(Locale.CHINA);
		return String.format(format, moduleName);
	}

	public void loadLayout() {
		// Injector优先
		if (!Injector.injectLayout(mActivity) && getLayoutId() != null) {
			// Reached only when injectLayout returned false and a layout id was found or set
			// through setLayoutId.
			mActivity.setContentView(getLayoutId());
		}
	}

	public Integer getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Integer layoutId) {
		this.layoutId = layoutId;
	}

}
