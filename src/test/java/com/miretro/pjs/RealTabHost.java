package com.miretro.pjs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own framework code (indicators in the TabWidget, content switching) in
 * place of Robolectric's legacy ShadowTabHost and ShadowTabSpec, which keep the tabs to
 * themselves. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
