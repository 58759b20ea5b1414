/*
 * Application object that records itself in a static field and sets up the shared ImageLoader once
 * at start-up, before any screen displays images. getOps builds the draft image options on first
 * call and returns that same object afterwards.
 */
package com.miretro.pjs.base;

import android.app.Application;
import android.content.pm.PackageManager;

import com.miretro.pjs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：初始化图片加载器，提供版本号及图片显示选项
 */
public class BaseApplication extends Application {

	private static BaseApplication application;

	private static DisplayImageOptions ops;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApplication returns null until this line has run, and EntityStore reads its
		// preferences through it.
		application = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getApplication() {
		return application;
	}

	/**
	 * 清单中的versionName
	 */
	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 票据图片的显示选项：加载中、无图及失败时显示默认图
	 */
	public static DisplayImageOptions getOps() {
		if (ops == null) {
			ops = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_draft)
					.showImageForEmptyUri(R.drawable.default_draft).showImageOnFail(R.drawable.default_draft)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return ops;
	}
}
