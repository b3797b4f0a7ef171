/*
 * Process-wide settings holder: a lazily created singleton carries screen size and orientation,
 * update flags, login state and Sina Weibo credentials as public fields. Login and Weibo values
 * are mirrored into the app's private SharedPreferences under the PREF_TAG keys. The methods pair
 * up: saveSinaIdentity writes credentials with a login timestamp, loadSinaIdentity reads them back
 * only while they are still within their lifetime, and the clean methods blank both memory and
 * storage. Preference access goes through MyApplication.getAppContext().
 */
package com.ixriro.qianming.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixriro.qianming.MyApplication;

public class MyConfig {
	
	/**
	 * Name of the SharedPreferences file that every method here reads and writes; changing it
	 * leaves values stored under the old name unread.
	 */
	public static final String PREF_APPLICATION_TAG = "com.baozoumanhua.android";
	public static final String PREF_TAG_UPDATE = "has_update_version";
	public static final String PREF_TAG_UPDATE_DESC = "update_description";
	public static final String PREF_TAG_UPDATE_FILENAME = "update_filename";
	public static final String PREF_TAG_UPDATE_TYPE = "update_type";
	public static final String PREF_TAG_UPDATE_URL = "update_url";
	
	public static final String PREF_TAG_LOGIN_SUCC = "login_succ";
	public static final String PREF_TAG_LOGIN_TOKEN = "login_auth_token";
	public static final String PREF_TAG_LOGIN_USER_ID = "login_user_id";
	public static final String PREF_TAG_LOGIN_USER_NAME = "login_user_name";
	public static final String PREF_TAG_LOGIN_USER_AVATAR = "login_user_avatar";
	
	public static final String PREF_TAG_SHARE_SINA_WEIBO_AUTHENTICATED = "sina_weibo_authenticated";
	public static final String PREF_TAG_SHARE_SINA_WEIBO_EXPIRED = "sina_weibo_expired";
	public static final String PREF_TAG_SHARE_SINA_WEIBO_LOGIN_TIME = "sina_weibo_login_time";
	public static final String PREF_TAG_SHARE_SINA_WEIBO_TOKEN = "sina_weibo_access_token";
	public static final String PREF_TAG_SHARE_SINA_WEIBO_SECRECT = "sina_weibo_access_secrect";
	
	public String currentVideoUrl = "";
	public boolean isRunning = false;
	public boolean isRunning2 = false;
	
	/**
	 * Builds the instance on first call, with no locking. After releaseInstance, the next call
	 * creates a fresh instance with every field back at its default.
	 */
	public static MyConfig getInstance() {
		if (_instance == null) {
			_instance = new MyConfig();
		}
		return _instance;
	}
	
	public static void releaseInstance() {
		if (null == _instance) {
			return;
		}
		_instance = null;
		System.gc();
	}
	
	/**
	 * Swaps the stored sizes in landscape, e.g. with screenWidth 720 and screenHeight 1280,
	 * landscape returns 1280 here and 720 from getScreenHeight.
	 */
	public int getScreenWidth() { 
		if (MyConfig.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return screenHeight;
		} else {
			return screenWidth;
		}	
	}
	
	public int getScreenHeight() { 
		if (MyConfig.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return screenWidth;
		} else {
			return screenHeight;
		}
	}
	
	/**
	 * A token made only of spaces counts as not logged in.
	 */
	public boolean isAuthenticated() {
		return (loginAuthToken != null && !loginAuthToken.trim().equals(""));
	}
	
	public void cleanUserIdentity() {
		this.loginAuthToken = null;
		this.loginUserId = null;
		this.loginUserName = null;
		this.loginUserAvatar = null;
		this.loginSucc = false;
		this.loginError = null;
		this.registerError = null;
		this.registerSucc = false;
		// commit writes synchronously, so the cleared flag, token, id and name are on storage
		// before this method returns.
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREF_APPLICATION_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(PREF_TAG_LOGIN_SUCC, false);
		editor.putString(PREF_TAG_LOGIN_TOKEN, "");
		editor.putString(PREF_TAG_LOGIN_USER_ID, "");
		editor.putString(PREF_TAG_LOGIN_USER_NAME, "");
		// Commit the preferences changes back
		editor.commit();
	}
	
	public void cleanSinaIdentity() {
		try{
			SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREF_APPLICATION_TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREF_TAG_SHARE_SINA_WEIBO_TOKEN, "");
			editor.putString(PREF_TAG_SHARE_SINA_WEIBO_SECRECT, "");
			editor.putBoolean(PREF_TAG_SHARE_SINA_WEIBO_AUTHENTICATED, false);
			editor.putLong(PREF_TAG_SHARE_SINA_WEIBO_EXPIRED, 0);
			editor.putLong(PREF_TAG_SHARE_SINA_WEIBO_LOGIN_TIME, 0);
			
			editor.commit();
			// The memory fields change only after commit returns, so an exception from the
			// preferences leaves them as they were.
			this.sina_weibo_access_token = "";
			this.sina_weibo_access_secret = "";
			this.sina_weibo_authenticated = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveSinaIdentity(String token, String secret, String expired_in) {
		try{
			this.sina_weibo_access_token = token;
			this.sina_weibo_access_secret = secret;
			this.sina_weibo_authenticated = true;
			
			SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREF_APPLICATION_TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREF_TAG_SHARE_SINA_WEIBO_TOKEN, this.sina_weibo_access_token);
			editor.putString(PREF_TAG_SHARE_SINA_WEIBO_SECRECT, this.sina_weibo_access_secret);
			editor.putBoolean(PREF_TAG_SHARE_SINA_WEIBO_AUTHENTICATED, this.sina_weibo_authenticated);
			// A non-numeric expired_in throws here, after the in-memory fields were set and before
			// commit, so memory and storage then disagree.
			editor.putLong(PREF_TAG_SHARE_SINA_WEIBO_EXPIRED, Long.parseLong(expired_in));
			editor.putLong(PREF_TAG_SHARE_SINA_WEIBO_LOGIN_TIME, System.currentTimeMillis());
			
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadSinaIdentity() {
		try{
			// Credentials already held in memory win; stored values are not reread.
			if (this.sina_weibo_authenticated) {
				return;
			}
			
			SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREF_APPLICATION_TAG, Context.MODE_PRIVATE);
			long sina_weibo_login_time = settings.getLong(PREF_TAG_SHARE_SINA_WEIBO_LOGIN_TIME, 0);
			long sina_weibo_curr_time = System.currentTimeMillis();
			long sina_weibo_expired = settings.getLong(PREF_TAG_SHARE_SINA_WEIBO_EXPIRED, 0);
			
			// Elapsed seconds since login, less a one-day allowance, must not exceed the stored
			// lifetime. E.g. lifetime 7200 with 90000 s elapsed gives 3600, so the credentials
			// load; 100000 s gives 13600, so they are skipped. With nothing stored, login time and
			// lifetime are both 0, so any clock past one day returns here.
			if (((sina_weibo_curr_time - sina_weibo_login_time) / 1000) - 86400 > sina_weibo_expired) {
				return;
			}
			
			this.sina_weibo_authenticated = settings.getBoolean(PREF_TAG_SHARE_SINA_WEIBO_AUTHENTICATED, false);
			this.sina_weibo_access_token = settings.getString(PREF_TAG_SHARE_SINA_WEIBO_TOKEN, "");
			this.sina_weibo_access_secret = settings.getString(PREF_TAG_SHARE_SINA_WEIBO_SECRECT, "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true whenever an active network is reported, without checking that network's
	 * connection state.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return (activeInfo != null);
	}
	
	private static MyConfig _instance = null;
	private MyConfig () {};
	
	public final Double VERSION = 35.0;
	
	public final String APPLICATION_DETECT_UPDATE = "http://updates.example/androidupdate/update.txt";
	public final String APPLICATION_UPDATE_OFFLINE_URL = "";
	public int NETWORK_TYPE = -1;
	
	public int	orientation;
	
	public boolean history = false;
	public boolean hasNotification = false;
	public String lastPostId = "";
	
	public boolean hasUpdate = false;
	public String updateUrl = "";
	public String updateFilename = "";
	public String updateDescription = "";
	public String updateType = "";
	
	public TabHost mainTabHost = null;
	public TabWidget mainTabbar = null;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	public String loginAuthToken = null;
	public String loginUserId = null;
	public String loginUserName = null;
	public String loginUserAvatar = null;
	public Boolean loginSucc= false;
	public String loginError = null;
	public String registerError = null;
	public Boolean registerSucc= false;
	
	public Boolean sina_weibo_authenticated = false;
	public String sina_weibo_access_token = "";
	public String sina_weibo_access_secret = "";

}
