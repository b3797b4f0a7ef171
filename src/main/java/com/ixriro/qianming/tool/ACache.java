package com.ixriro.qianming.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A small string cache kept in files, one file a key, in the app's cache folder.
 * Each file holds the expiry time in milliseconds (0 = never) on its first line and the value
 * after it. An expired entry reads as null and its file is deleted.
 */
public class ACache {

	protected File cacheDir;

	protected ACache(File dir) {
		cacheDir = dir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		write(key, value, 0);
	}

	/**
	 * The value expires saveTime seconds from now.
	 */
	public void put(String key, String value, int saveTime) {
		write(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	/**
	 * Returns null when the key is absent or expired.
	 */
	public synchronized String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			String content = readAll(file);
			int lineEnd = content.indexOf('\n');
			if (lineEnd < 0) {
				return null;
			}
			long expiry = Long.parseLong(content.substring(0, lineEnd));
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				file.delete();
				return null;
			}
			return content.substring(lineEnd + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}

	protected synchronized void write(String key, String value, long expiry) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileOf(key));
			out.write((expiry + "\n" + value).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected File fileOf(String key) {
		try {
			return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new File(cacheDir, String.valueOf(key.hashCode()));
		}
	}

	private static String readAll(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}
}
