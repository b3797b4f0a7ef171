package com.ixriro.qianming.tool;

import android.content.Context;

import java.io.File;

/**
 * The same cache as ACache, kept in the app's files folder so that it survives a cache clean
 * (the login is kept here).
 */
public class ACacheFiles extends ACache {

	protected ACacheFiles(File dir) {
		super(dir);
	}

	public static ACacheFiles get(Context ctx) {
		return new ACacheFiles(new File(ctx.getFilesDir(), "ACacheFiles"));
	}
}
