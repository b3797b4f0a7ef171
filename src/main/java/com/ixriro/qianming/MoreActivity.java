/*
 * Builds the settings page of a fragment hosted in MenuActivity. onViewCreated wires every row to
 * one shared OnButtonClickListener, which picks a branch from the row's string tag: screens,
 * dialogs, cache clearing, sharing or social login. Social login first authorises with a ShareSDK
 * platform. It then posts that platform's profile to the login endpoint, stores the returned
 * account fields in ACacheFiles and refreshes the header. Local favorites are then pushed to the
 * server, and server favorites are pulled into the local SQLite table when the reply's status
 * equals login. A cached user_uuid is the shared login state read by onResume, the login row, the
 * sync methods and logout.
 */
package com.ixriro.qianming;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixriro.qianming.model.MyDBOpenHelper;
import com.ixriro.qianming.network.DiskCache;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.ACacheFiles;
import com.ixriro.qianming.tool.AESHelper;
import com.ixriro.qianming.tool.MyTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peakme.logindialog.LoginView;
import com.special.ResideMenu.ResideMenu;
import com.wangchen.simplehud.SimpleHUD;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoreActivity extends Fragment   {
	/**
	 * Endpoint that receives the local favorites as one JSON string field in
	 * sendDbFromLocalToServer.
	 */
	public static final String kFavoLocalToServerUrl = "http://favo.example/qm_favo/localToServer.php";
	/**
	 * Read with a GET in getDbFromServerToLocal, with user_uuid appended as a query parameter.
	 */
	public static final String kFavoServerToLocalUrl = "http://favo.example/qm_favo/serverToLocal.php";
	/**
	 * Used by showShare as both the title link and the content link of the share sheet.
	 */
	public static final String kShareFriendsUrl = "http://store.example/qianming/url.php";
	/**
	 * POST target of socialRegOrLoginSuc; its JSON reply supplies the stored account fields and
	 * the status that steers favorites sync.
	 */
	public static final String kSocialRegOrLoginUrl = "http://login.example/index.php/AndroidUser/login";

	/**
	 * Also serves as the one-time setup flag: onViewCreated binds listeners only while this is
	 * null, so later calls on the same fragment instance skip rebinding.
	 */
	TextView message = null;

	/**
	 * Inflated once and reused across onCreateView calls, so rows and their listeners survive view
	 * recreation.
	 */
	private View rootView;
	private View view_mask;
	/**
	 * Login panel toggled by the login row; its status listener keeps view_mask visible exactly
	 * while it is shown.
	 */
	private LoginView mLoginView;

	protected String type = null;

	public boolean hasUpdate = false;
	public String filename = "";

	public boolean _isCreated = false;

	/**
	 * Process-wide image loader singleton used only for the profile avatar.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onViewCreated; shows the default header drawable while loading, for an empty URI
	 * and on failure.
	 */
	DisplayImageOptions displayImgOptions;

	/**
	 * Copy of the status field from the login reply; the sync pulls server favorites only when it
	 * equals login, ignoring case.
	 */
	String loginRegStatus;
	/**
	 * Kept in fields because the share customize callback reads them after showShare has returned.
	 */
	String shareUrl,shareTitle;
	/**
	 * Persistent key-value store for the login fields; a non-null user_uuid is what every method
	 * here treats as logged in.
	 */
	protected ACacheFiles mCacheFiles;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent so the same view can later be attached to whichever
		// container asks for it.
		if (rootView == null) {
			Log.i("test", "MainActivityImg onCreateView real do");
		    rootView = inflater.inflate(R.layout.activity_more, null);
		}
		// A view can have only one parent, so the cached rootView is detached from its previous
		// container before being returned; adding an attached view again would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.d("more onViewCreated");
		mCacheFiles = ACacheFiles.get(getActivity());
		// Assumes the host is MenuActivity; any other host fails this cast.
		MenuActivity mAct = (MenuActivity)getActivity();
		// Title-bar setup sits before the early return below, so the host bar is reset on every
		// view creation even when the listeners are already bound.
		TextView navTitleTextView = (TextView) mAct.findViewById(R.id.nav_title);
        navTitleTextView.setText("");
        // Disables the side menu's right swipe while this page is shown.
        mAct.getResideMenu().setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        mAct.findViewById(R.id.title_bar_right_bookmark).setVisibility(View.GONE);
        mAct.findViewById(R.id.title_bar_right_bookmark2).setVisibility(View.GONE);
        mAct.findViewById(R.id.title_bar_right_share).setVisibility(View.GONE);

		// Listeners and image options are set up only the first time; message is assigned inside
		// that setup.
		if (message != null) {
			return;
		}
		LogUtil.d("more onViewCreated 2");
		// Reports the open_more event once per setup through MyTool.qianmingTongji.
		MyTool.qianmingTongji("open_more");

		if (message == null) {
			try {
				mLoginView = (LoginView) view.findViewById(R.id.mLoginView);
				view_mask = view.findViewById(R.id.view_mask);
				// Tapping the dimmed mask outside the login panel closes the panel.
				view_mask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoginView.isShow()) {
							mLoginView.dismiss();
						}
					}
				});
				// Keeps the mask in step with the panel so taps outside the panel reach the mask's
				// close handler.
				mLoginView.setOnStatusListener(new LoginView.onStatusListener() {
					@Override
					public void onShow() {
						view_mask.setVisibility(View.VISIBLE);
					}
					@Override
					public void onDismiss() {
						view_mask.setVisibility(View.GONE);
					}
				});

				message = (TextView) view
						.findViewById(R.id.systemNotificationMessage);
				message.setText("没有新的消息");

				// One listener instance serves every row; the tag set on each row selects its
				// branch in onClick.
				OnButtonClickListener btnClickListener = new OnButtonClickListener();

				LinearLayout layoutFeedback = (LinearLayout) view.findViewById(R.id.layoutFeedback);
				layoutFeedback.setTag("feed");
				layoutFeedback.setOnClickListener(btnClickListener);

				LinearLayout layoutHelp = (LinearLayout) view.findViewById(R.id.layoutHelp);
				layoutHelp.setTag("help");
				layoutHelp.setOnClickListener(btnClickListener);

				LinearLayout layoutUserAgree = (LinearLayout) view.findViewById(R.id.userAgreeLayout);
				layoutUserAgree.setTag("user_agree");
				layoutUserAgree.setOnClickListener(btnClickListener);

				LinearLayout layoutCleanCache = (LinearLayout) view.findViewById(R.id.layoutCleanCache);
				layoutCleanCache.setTag("clean");
				layoutCleanCache.setOnClickListener(btnClickListener);

				LinearLayout layoutLogin = (LinearLayout) view.findViewById(R.id.layoutLogin);
				layoutLogin.setTag("login");
				layoutLogin.setOnClickListener(btnClickListener);

				LinearLayout layoutLoginWechat = (LinearLayout) view.findViewById(R.id.ll_login_wechat);
				layoutLoginWechat.setTag("login_wechat");
				layoutLoginWechat.setOnClickListener(btnClickListener);

				LinearLayout layoutLoginQQ = (LinearLayout) view.findViewById(R.id.ll_login_qq);
				layoutLoginQQ.setTag("login_qq");
				layoutLoginQQ.setOnClickListener(btnClickListener);

				LinearLayout layoutLoginWeibo = (LinearLayout) view.findViewById(R.id.ll_login_weibo);
				layoutLoginWeibo.setTag("login_weibo");
				layoutLoginWeibo.setOnClickListener(btnClickListener);

				LinearLayout layoutShareFris = (LinearLayout) view.findViewById(R.id.layoutShareFris);
				layoutShareFris.setTag("share");
				layoutShareFris.setOnClickListener(btnClickListener);

				LinearLayout layoutAppList = (LinearLayout) view.findViewById(R.id.layoutApplist);
				layoutAppList.setTag("applist");
				layoutAppList.setOnClickListener(btnClickListener);

				LinearLayout layoutDisplayImg = (LinearLayout) view.findViewById(R.id.layoutDisplayImg);
				layoutDisplayImg.setTag("display_img");
				layoutDisplayImg.setOnClickListener(btnClickListener);

				LinearLayout layoutFontsize = (LinearLayout) view.findViewById(R.id.layoutFontsize);
				layoutFontsize.setTag("font_size");
				layoutFontsize.setOnClickListener(btnClickListener);

				LinearLayout layoutFavo = (LinearLayout) view.findViewById(R.id.layoutFavo);
				layoutFavo.setTag("go_favo");
				layoutFavo.setOnClickListener(btnClickListener);

				// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and the 90
				// passed to RoundedBitmapDisplayer is the corner radius in pixels.
				displayImgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_header)
				.showImageForEmptyUri(R.drawable.user_default_header)
				.showImageOnFail(R.drawable.user_default_header)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
		        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		        .resetViewBeforeLoading(true)
		        .displayer(new RoundedBitmapDisplayer(90)) // 图片圆角显示
				.build();
			} catch (Exception e) {
				// A failure part way leaves the later rows unbound, and because message may
				// already be set, later calls skip setup.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("more onResume");
		// Posted 6 ms later on a Handler bound to the current thread's looper, so the refresh runs
		// after resume finishes. It runs only when user_uuid is cached; otherwise the header keeps
		// what it last showed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(mCacheFiles.getAsString("user_uuid") != null){
					refreshUserHeaderAndName();
				}
			}
		}, 6);
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	// 清除缓存
	protected void deleteCache() {
		// Clears the DiskCache singleton's caches; the success toast follows unconditionally.
		DiskCache.getInstance().cleanAllCache();
		Toast.makeText(getActivity(), "清除成功!", Toast.LENGTH_SHORT).show();
	}

	// 发送邮件
	public void sendFeedbackEmail() {
		// ACTION_SENDTO with a mailto data URI limits the chooser to email apps.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:feedback@mail.example"));
		data.putExtra(Intent.EXTRA_SUBJECT, "一句心情签名 反馈");
		// The body is HTML so that Html.fromHtml turns each br tag into a line break; it carries
		// the device model and Android release.
		String body = "应用名称：一句心情签名<br/>应用版本：3.9.9.3 <br/>设备型号："
				+ android.os.Build.MODEL + " <br/>系统版本："
				+ android.os.Build.VERSION.RELEASE + " <br/>反馈内容：<br/><br/><br/><br/><br/><br/>";
		data.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		startActivity(data);
	}

	protected class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d("xxx", "tag " + v.getTag());

			try {
				// Tags are compared with ==, which matches because each tag was set from the same
				// string literal and Java interns literals; a tag built at runtime would not
				// match.
				if (v.getTag() == "go_favo") {
					Intent intent = new Intent(getActivity(),
							FavoriteActivity.class);
					startActivity(intent);
				} else if (v.getTag() == "clean") {
					deleteCache();
				} else if (v.getTag() == "feed") {
					sendFeedbackEmail();
				} else if (v.getTag() == "help") {
					Intent intent = new Intent(getActivity(),
							HelpActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cateId", "agreement");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (v.getTag() == "user_agree") {
					Intent intent = new Intent(getActivity(),
							HelpActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cateId", "user");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (v.getTag() == "login") {
					//检测到已登录
					if(mCacheFiles.getAsString("user_uuid") != null){
						// A cached user_uuid means logged in, so the row opens the logout and
						// account-cancellation menu instead of the login panel.
						modifyUserInfo();
					}else{
						// When not logged in, the same row toggles the login panel open or closed.
						if(mLoginView.isShow()){
							mLoginView.dismiss();
						}else{
							mLoginView.show();
						}
					}

				} else if (v.getTag() == "login_wechat") {
					socialRegOrLogin("wechat");
				} else if (v.getTag() == "login_qq") {
					socialRegOrLogin("qq");
				} else if (v.getTag() == "login_weibo") {
					socialRegOrLogin("weibo");
				} else if (v.getTag() == "share") {
					// Passes silent=true and no platform, so showShare leaves the choice of target
					// to the share sheet.
					showShare(true, null, false);
				} else if (v.getTag() == "applist") {
					// The market URI opens this package's store page; if no app handles it,
					// startActivity throws and the catch below only prints the trace.
					Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (v.getTag() == "display_img") {
					Intent intent = new Intent(getActivity().getApplicationContext(), DisplayImgActivity.class);
					startActivity(intent);
				} else if (v.getTag() == "font_size") {
					// Maps the stored size key to a dialog index, defaulting to 2, the middle
					// entry. For example size3 gives 3, while null or an unknown value such as
					// size9 stays 2, because each later line keeps the previous result unless its
					// own key matches.
					String title_font_size = ACache.get(getActivity()).getAsString("title_font_size");
					int checkedItem = 2;
					if(title_font_size != null){
						checkedItem = title_font_size.equals("size0") ? 0 : 2;
						checkedItem = title_font_size.equals("size1") ? 1 : checkedItem;
						checkedItem = title_font_size.equals("size2") ? 2 : checkedItem;
						checkedItem = title_font_size.equals("size3") ? 3 : checkedItem;
						checkedItem = title_font_size.equals("size4") ? 4 : checkedItem;
					}
			        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			        dialog.setTitle("请选择字体大小");
			        dialog.setNegativeButton("取消", null);

			        // Label order must match the size0 to size4 indexes, because checkedItem
			        // indexes this array.
			        final String[] fontSizeLabels = new String[] { "最小", "较小", "中等", "较大", "最大" };
			        dialog.setSingleChoiceItems(fontSizeLabels, checkedItem, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            String label = fontSizeLabels[which];
			            // Reverses the mapping: choosing index 1 yields the second label and
			            // stores size1; an unmatched label would fall back to size2.
			            String title_font_size = label.equals("最小") ? "size0" : "size2";
			            title_font_size = label.equals("较小") ? "size1" : title_font_size;
			            title_font_size = label.equals("中等") ? "size2" : title_font_size;
			            title_font_size = label.equals("较大") ? "size3" : title_font_size;
			            title_font_size = label.equals("最大") ? "size4" : title_font_size;
			            ACache.get(getActivity()).put("title_font_size", title_font_size);
				        Toast.makeText(getActivity(), "字体大小更改为：" + fontSizeLabels[which], Toast.LENGTH_SHORT).show();
			            dialog.dismiss();
			          }
			        });
			        // Back and outside taps are ignored; only the cancel button or a choice closes
			        // the dialog.
			        dialog.setCancelable(false);
			        dialog.create().show();

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//分享自定义
	private void showShare(boolean silent, String platform,
			boolean captureView) {

		shareTitle = "推荐一个很好用的App：“一句心情签名”";
		shareUrl = kShareFriendsUrl;

		Context context = getActivity();
		final OnekeyShare oks = new OnekeyShare();

		oks.setTitle(shareTitle);
		oks.setText("一段美文，一幅插画，愉悦你的眼，温暖你的心！");
		oks.setImageUrl("http://cdn.example/icons/qm_new.png");
		oks.setTitleUrl(shareUrl);
		oks.setUrl(shareUrl);
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		// The WeChat favorites target is hidden from the sheet.
		oks.addHiddenPlatform(WechatFavorite.NAME);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Per-platform overrides. Weibo gets the title and link inside its text, with both
				// link fields blanked. WeChat and QQ get a fixed attribution line, and other
				// platforms keep the defaults set above.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(shareTitle + " " + shareUrl);
					paramsToShare.setTitleUrl("");
					paramsToShare.setUrl("");
				}
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setText("分享自「一句心情签名」手机APP");
				}
				if ("QQ".equals(platform.getName())) {
					paramsToShare.setText("分享自「一句心情签名」手机APP");
				}
			}
		});

		oks.show(context);

		// Recorded as soon as the sheet is shown, whether or not the user completes a share.
		MyTool.qianmingTongji("share_friends");
	}


	// 用户信息编辑（退出登录/账号注销）
	protected void modifyUserInfo() {
		// Index 0 logs out locally; index 1 starts the account-cancellation email flow.
		String[] items = new String[] { "退出登录", "账号注销" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d("title clickRow which " + which);
				if (which == 0) {
					socialLogout();
				}
				if (which == 1) {
					userLogOff();
				}
			}
		});
		dialog.create().show();
	}

	// 退出登录
	protected void socialLogout() {
		new AlertDialog.Builder(getActivity())
		.setTitle("退出当前账号")
		.setMessage("退出登录后收藏的签名将不能同步到服务器哦，确定退出？")
		.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button clears the login; cancel does nothing.
				socialLogoutConfirm();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	protected void socialLogoutConfirm() {

		// Removes the same seven keys that saveLoginInfoToLocal writes; a key added there must be
		// removed here too, or it outlives logout.
		mCacheFiles.remove("user_uuid");
		mCacheFiles.remove("user_uup");
		mCacheFiles.remove("plat_name");
		mCacheFiles.remove("plat_uid");
		mCacheFiles.remove("nick_name");
		mCacheFiles.remove("profile_img");
		mCacheFiles.remove("gender");

		// With nick_name and profile_img gone, the header falls back to the login prompt and the
		// default avatar.
		refreshUserHeaderAndName();
	}

	// 社交登录/注册
	protected void socialRegOrLogin(String type) {
		// Closes the login panel before platform authorisation takes over the screen.
		mLoginView.dismiss();
		Platform plat = null;
		// Compared by reference. Callers pass the literals wechat, qq and weibo from the click
		// listener; any other value leaves plat null.
		if(type == "wechat"){
			plat = ShareSDK.getPlatform(Wechat.NAME);
		}
		if(type == "qq"){
			plat = ShareSDK.getPlatform(QQ.NAME);
		}
		if(type == "weibo"){
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		}
		// The loading HUD stays up until an error, a cancel or the server reply in
		// socialRegOrLoginSuc replaces it.
		SimpleHUD.showLoadingMessage(getActivity(), "正在登录...", true);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				throwable.printStackTrace();
				SimpleHUD.showErrorMessage(getActivity(), "登录失败，请稍后再试!");
			}
			@Override
			public void onCancel(Platform platform, int i) {
				SimpleHUD.showErrorMessage(getActivity(), "登录失败");
			}
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.d("plat onComplete", "onComplete " + platform.getName());
				// Passes the platform's own name, which socialRegOrLoginSuc maps back ignoring
				// case; for example SinaWeibo becomes the type weibo sent to the server.
				socialRegOrLoginSuc(platform.getName());
			}
		});
		// Starts authorisation and user-info retrieval for the chosen platform; the result arrives
		// in the listener set just above.
		plat.showUser(null);
	}

	protected void socialRegOrLoginSuc(String platName) {
		String type = null;
		Platform plat = null;

		if (platName.equalsIgnoreCase("wechat")) {
			plat = ShareSDK.getPlatform(Wechat.NAME);
			type = "wechat";
		}
		if (platName.equalsIgnoreCase("qq")) {
			plat = ShareSDK.getPlatform(QQ.NAME);
			type = "qq";
		}
		if (platName.equalsIgnoreCase("sinaweibo")) {
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			type = "weibo";
		}

		RequestParams params = new RequestParams(kSocialRegOrLoginUrl);

		// A device without a stored token sends the literal no, both as the token and as the input
		// to encryption.
		String deviceToken = mCacheFiles.getAsString("deviceToken");
		if (deviceToken == null) {
			deviceToken = "no";
		}
		// The key field is the hex form of the AES-encrypted device token; if encryption throws,
		// the field keeps its initial value.
		AESHelper aes = new AESHelper();
		String safeKey = "";
		try {
			safeKey = AESHelper.bytesToHex(aes.encrypt(deviceToken));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Profile fields come from the platform's local store, filled by the authorisation that
		// just completed.
		String userId = plat.getDb().getUserId();
		String userName = plat.getDb().getUserName();
		String profileImg = plat.getDb().getUserIcon();
		String genderStr = plat.getDb().getUserGender();

		LogUtil.d("userId "+userId+" userName "+userName+" profileImg "+profileImg+" genderStr "+genderStr);

		params.addBodyParameter("idfa", "android");
		params.addBodyParameter("key",  safeKey);
		params.addBodyParameter("device_token",  deviceToken);
		params.addBodyParameter("plat_name", type);
		params.addBodyParameter("plat_uid", userId);
		params.addBodyParameter("nick_name", userName);
		params.addBodyParameter("profile_img", profileImg);
		params.addBodyParameter("gender", genderStr);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.d("web onFailure");
				SimpleHUD.showErrorMessage(getActivity(), "登录失败，请稍后再试!");
			}
			@Override
			public void onSuccess(final String result) {
				LogUtil.d("web onSuccess");
				LogUtil.d("result" + result);
				SimpleHUD.showSuccessMediumMessage(getActivity(), "登录成功,正在将收藏同步到您的账号...");
				// The saved fields drive the header refresh, and status later decides whether
				// server favorites are pulled.
				mLoginView.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Saving must come before the sync, since both sync methods read user_uuid
					// from the cache.
					saveLoginInfoToLocal(jsonObject);
					refreshUserHeaderAndName();

					// A reply without status throws here after the login data is already saved and
					// shown, so sync is skipped and the error HUD appears.
					loginRegStatus = jsonObject.getString("status");
					sendDbFromLocalToServer();
				} catch (JSONException jsone) {
					SimpleHUD.showErrorMessage(getActivity(), "登录失败，请稍后再试!");
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});

	}

	// 保存登录成功信息
	protected void saveLoginInfoToLocal(JSONObject jsonObject) {
		try {
			// Each getString throws on a missing key, so a partial reply stores the keys before it
			// and quietly drops the rest.
			mCacheFiles.put("user_uuid", jsonObject.getString("user_uuid"));
			mCacheFiles.put("user_uup", jsonObject.getString("user_uup"));
			mCacheFiles.put("plat_name", jsonObject.getString("plat_name"));
			mCacheFiles.put("plat_uid", jsonObject.getString("plat_uid"));
			mCacheFiles.put("nick_name", jsonObject.getString("nick_name"));
			mCacheFiles.put("profile_img", jsonObject.getString("profile_img"));
			mCacheFiles.put("gender", jsonObject.getString("gender"));
		} catch (JSONException e) {
		}
	}


	//刷新用户头像和昵称
    protected void refreshUserHeaderAndName() {
		// Reads from rootView, so onCreateView must have run; nickname and avatar each fall back
		// on their own when absent.
		TextView textLogin = (TextView) rootView.findViewById(R.id.textLogin);
		String nickName = mCacheFiles.getAsString("nick_name");
		if (nickName != null) {
			textLogin.setText(nickName);
		} else {
			textLogin.setText("点击登录");
		}

		final ImageView buttonLogin = (ImageView) rootView.findViewById(R.id.buttonLogin);
		String profileImg = mCacheFiles.getAsString("profile_img");
		if (profileImg != null) {
			// The listener callbacks are empty; placeholder and failure images come from
			// displayImgOptions.
			imageLoader.displayImage(profileImg,
					buttonLogin, displayImgOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage) {
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {
			// Resetting to the default avatar matters after logout, since otherwise the ImageView
			// keeps the previous picture.
			buttonLogin.setImageDrawable(getResources().getDrawable(R.drawable.user_default_header));
		}
	}


	// 发送本地我的收藏到服务器
	protected void sendDbFromLocalToServer() {
		JSONArray rowsArray = new JSONArray();
		try {
			// Reads up to 10000 favorites. A null or empty result skips the upload and, for a
			// login status, goes straight to the pull.
			rowsArray = Posts.getInstance().getFavoritesByNum(10000);
			if (rowsArray != null && rowsArray.length() != 0){
				LogUtil.d("favo rowsArray:"+rowsArray.toString());
			}else{
				LogUtil.d("favo null and getDbFromServerToLocal");
				if (loginRegStatus.equalsIgnoreCase("login")) {
					getDbFromServerToLocal();
				}
				return;
			}
		} catch (Throwable e1) { }

		RequestParams requestParams = new RequestParams(kFavoLocalToServerUrl);
		String user_uuid = mCacheFiles.getAsString("user_uuid");
		// Without a cached user_uuid, nothing is sent and no pull happens.
		if (user_uuid == null) {
			return;
		}else{
			requestParams.addBodyParameter("user_uuid", user_uuid);
			// The whole favorites array goes as one JSON string field, together with the reply
			// status.
			requestParams.addBodyParameter("favo_data", rowsArray.toString());
			requestParams.addBodyParameter("login_reg_status", loginRegStatus);
		}
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException ex){
				LogUtil.d("favo sendDbFromLocalToServer web onCancelled");
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback){
				LogUtil.d("favo sendDbFromLocalToServer web onFailure");
				// Whether the upload fails or succeeds, a login status still pulls server
				// favorites, so a failed upload does not block the download.
				if (loginRegStatus.equalsIgnoreCase("login")) {
					getDbFromServerToLocal();
				}
			}
			@Override
			public void onFinished() {
				LogUtil.d("favo sendDbFromLocalToServer web onFinished");
			}
			@Override
			public void onSuccess(String s) {
				LogUtil.d("favo sendDbFromLocalToServer web onSuccess");
				LogUtil.d("favo sendDbFromLocalToServer result " + s);
				if (loginRegStatus.equalsIgnoreCase("login")) {
					getDbFromServerToLocal();
				}
			}
		});
	}

	// 从服务器端获取到本地（只有用户登录了才能获取）
	protected void getDbFromServerToLocal() {
		String user_uuid = mCacheFiles.getAsString("user_uuid");
		if (user_uuid == null) {
			return;
		}
		// The id goes straight into the query string, unlike the POST calls, which use body
		// parameters.
		String getUserFavoUrl = kFavoServerToLocalUrl +"?user_uuid="+ user_uuid;
		LogUtil.d("getUserFavoUrl " + getUserFavoUrl);

		RequestParams params = new RequestParams(getUserFavoUrl);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				LogUtil.d("favo getDbFromServerToLocal web onSuccess");
				try {
						JSONArray rowsArray = new JSONArray(result);
						LogUtil.d("favo rowsArray size: "+rowsArray.length());
						LogUtil.d("favo rowsArray: "+rowsArray.toString());
						// Opens the database through the application context, so it does not
						// depend on this fragment still being attached.
						MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
						SQLiteDatabase db = dbOpen.openDb2Write();
						for(int idx=0; idx<rowsArray.length(); idx++){
							JSONObject item = rowsArray.getJSONObject(idx);
							ContentValues values = new ContentValues();

							try {
								Boolean alreadyExist = false;
								// Deduplicates by postid: a server row whose id already exists
								// locally is skipped, so repeated syncs add no copies.
								Cursor cursor = db.query("favorites", new String[] {"postid"}, "postid=?", new String[] {item.getString("id")}, null, null, null);
								if (cursor.moveToFirst()) {
									alreadyExist = true;
								}
								cursor.close();
								LogUtil.d("favo already " + alreadyExist);
								if (alreadyExist) {
									continue;
								}else{
									LogUtil.d("favo add new one");
									int cateId = item.getInt("cate_id");
									// Category ids above 100 are kept, and anything from 100 down
									// is stored as 1; for example cate_id 150 stays 150, while 7
									// becomes 1.
									if(cateId > 100){
										values.put("category", cateId);
									}else{
										values.put("category", 1);
									}
									// The whole server row is stored as JSON text in content.
									values.put("content", item.toString());
								    values.put("postid", item.getInt("id"));
									db.insert("favorites", null, values);
								}
							} catch (Throwable e) {
								// A bad row, such as one missing id or cate_id, is logged and
								// skipped without stopping the loop.
								LogUtil.d("favo Throwable e " + e.getMessage());
							}
						}
						// Closed after the loop; a reply that is not a JSON array throws before
						// the database is opened.
						db.close();
				} catch (JSONException e) {
					LogUtil.d("favo JSONException e " + e.getMessage());
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.d("favo getDbFromServerToLocal web onFailure");
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});

	}

	// 账号注销
	protected void userLogOff() {
		new AlertDialog.Builder(getActivity())
		.setTitle("账号注销")
		.setMessage("我们在收到您的邮件后，会在三天内给您注销，并且账号注销之后不能恢复。")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The request itself is an email; nothing is changed locally or on the server
				// here.
				doUserLogOff();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	// 发送账号注销邮件
	protected void doUserLogOff() {

		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:feedback@mail.example"));
		data.putExtra(Intent.EXTRA_SUBJECT, "美图心语 账号注销");
		// Reached only through modifyUserInfo, which the login row opens only when user_uuid is
		// cached, so the id is present in the body.
		String user_uuid = mCacheFiles.getAsString("user_uuid");
		String body = "我的用户ID是："+user_uuid+"，请执行账号注销操作。";
		data.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		startActivity(data);

	}

}
