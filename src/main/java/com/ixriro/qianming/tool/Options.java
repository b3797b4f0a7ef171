/*
 * Holds static settings: the request User-Agent, the shared bookmark database config and the
 * display options for list pictures.
 */
package com.ixriro.qianming.tool;

import android.graphics.Bitmap;
import android.os.Build;

import com.ixriro.qianming.BuildConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.xutils.DbManager;

public class Options {

	/**
	 * Built once on the first call; synchronized so two first callers cannot create two configs.
	 */
	private static DbManager.DaoConfig daoConfig;

	/**
	 * The User-Agent of the app's requests: the app and its version.
	 */
	public static String getAppUserAgent() {
		return "qianming/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")";
	}

	/**
	 * The bookmark database.
	 */
	public static synchronized DbManager.DaoConfig getDbOptions() {
		if (daoConfig == null) {
			daoConfig = new DbManager.DaoConfig()
					.setDbName("bookmark.db")
					.setDbVersion(1);
		}
		return daoConfig;
	}

	/**
	 * Display options of list pictures.
	 */
	public static DisplayImageOptions getListOptions() {
		// A new options object each call; RGB_565 stores 2 bytes a pixel instead of 4, and
		// pictures are cached both in memory and on disk.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
