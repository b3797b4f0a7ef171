/*
 * Hosts the main screen: a fragment container wrapped in a two-sided ResideMenu, where left items
 * swap the shown fragment and right items call actions on the home fragment. onCreate sets up the
 * window and menu, shows the home fragment and reads the analytics channel from manifest metadata.
 * It then fires three GET requests (online config, update, promotion), whose replies are cached or
 * shown later as dialogs, and sets up the image loader and screen size. The channel has to be read
 * before checkUpdate and checkOtherApp, because both put it into their request paths. Permission
 * answers come back through onRequestPermissionsResult and are dispatched there by request code.
 */
package com.ixriro.qianming;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixriro.qianming.model.MyConfig;
import com.ixriro.qianming.network.DiskCache;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.StatusBarUtils;
import com.ixriro.qianming.view.FunnyPicPostContainerView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * menu
 */
public class MenuActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Each screen fragment is created on first selection and then reused, so going back to a
     * screen shows the same instance. homeFragment has its concrete type because the right-menu
     * items call its methods directly.
     */
    FunnyPicActivity homeFragment = null;
    Fragment calFragment = null;
    Fragment articleFragment = null;
    Fragment settingFragment = null;
    /**
     * Filled from the UMENG_CHANNEL metadata in onCreate. If that lookup throws, it stays null,
     * and string concatenation then puts the text "null" into the update and promotion URLs.
     */
    protected String channel = null;
    /**
     * Created in setUpMenu. dispatchTouchEvent and changeFragment both use it, so setUpMenu must
     * run before the first touch or fragment switch.
     */
    private ResideMenu resideMenu;

    // direct children
    private ResideMenuItem itemHome;
    /**
     * Left-side items: clicking one replaces whatever fragment sits in R.id.main_fragment.
     */
    private ResideMenuItem itemArticle;
    private ResideMenuItem itemRiqian;
    private ResideMenuItem itemSettings;

    // funny sub menu
    private ResideMenuItem itemBookmark;
    /**
     * Right-side items: clicking one calls a method on homeFragment and logs an event through
     * MyTool.qianmingTongji, without switching the displayed fragment.
     */
    private ResideMenuItem itemCalendar;
    private ResideMenuItem itemRandom;
    private ResideMenuItem itemSearch;
    private ResideMenuItem itemCate;

    /**
     * No action is taken when the menu opens or closes; the listener is attached but both
     * callbacks are empty.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 导航栏透明，隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // setContentView comes after requestWindowFeature, because the platform requires window
        // features to be requested before content is set. setUpMenu must follow it, since it looks
        // up the title bar buttons inside this layout.
        setContentView(R.layout.main);
        setUpMenu();

        // Fields start out null, so on a fresh onCreate this always creates the home fragment,
        // using the same lazy pattern as onClick.
        if (homeFragment == null) {
            homeFragment = new FunnyPicActivity();
        }

        changeFragment(homeFragment);
        // Any failure here is caught and only printed, leaving channel null. That covers a missing
        // package entry and also a NullPointerException when the manifest has no metaData bundle.
        try {
            // 添加友盟统计
            if (channel == null) {
                ApplicationInfo appInfo = this
                        .getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            LogUtil.d("menu umeng channel " + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // configCache must be assigned before checkOnlineConfig runs, because that request's
        // success callback writes every returned key into it.
        configCache = ACache.get(this);
        checkOnlineConfig();
        checkUpdate();
        checkOtherApp();

        // checkSelfPermission and requestPermissions on Activity exist only from API 23 (M), hence
        // this guard around the delayed permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        // 初始化ImageLoader
        initImageLoader(this.getApplicationContext());

        // 获取手机宽高
        try {
            //初始化缓存目录
            DiskCache.getInstance().init();
            // Screen width and height in pixels are stored in the MyConfig singleton. If DiskCache
            // init throws first, these fields are left unset and the exception is only printed.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            //缓存到内存中
            MyConfig.getInstance().screenWidth = size.x;
            MyConfig.getInstance().screenHeight = size.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The analytics agent is told about each resume here, paired with the pause reported in
        // onPause.
        super.onResume();

        // 友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 友盟
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks the light background for hours 6 to 17 and the night one otherwise. For example, hour
     * 6 gives light, while hours 18 and 5 give night. The menu is then attached to this activity
     * with a scale value of 0.6.
     */
    private void setUpMenu() {

        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        LogUtil.d("hourOfDay " + hourOfDay);
        resideMenu = new ResideMenu(this);
        if (hourOfDay >= 6 && hourOfDay < 18) {
            resideMenu.setBackground(R.drawable.menu_bg_light);

        } else {
            resideMenu.setBackground(R.drawable.menu_bg_night);
        }
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        itemHome = new ResideMenuItem(this, R.drawable.icon_home, "首页");
        itemRiqian = new ResideMenuItem(this, R.drawable.icon_riqian, "日签");
        itemArticle = new ResideMenuItem(this, R.drawable.icon_book, "美文");
        itemSettings = new ResideMenuItem(this, R.drawable.icon_profile, "我的");

        itemBookmark = new ResideMenuItem(this, R.drawable.icon_bookmark, "书签");
        itemCalendar = new ResideMenuItem(this, R.drawable.icon_cal, "日历");
        itemRandom = new ResideMenuItem(this, R.drawable.icon_random, "随机");
        itemSearch = new ResideMenuItem(this, R.drawable.icon_search, "搜索");
        itemCate = new ResideMenuItem(this, R.drawable.icon_cate, "分类");

        itemHome.setOnClickListener(this);
        itemRiqian.setOnClickListener(this);
        itemArticle.setOnClickListener(this);
        itemSettings.setOnClickListener(this);
        itemBookmark.setOnClickListener(this);
        itemCalendar.setOnClickListener(this);
        itemRandom.setOnClickListener(this);
        itemSearch.setOnClickListener(this);
        itemCate.setOnClickListener(this);

        // Left side, top to bottom: itemHome, itemRiqian, itemArticle, itemSettings. The right
        // side runs search, category, random, calendar, bookmark, an order independent of the
        // field declaration order.
        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemRiqian, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemArticle, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);

        resideMenu.addMenuItem(itemSearch, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemCate, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemRandom, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemCalendar, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemBookmark, ResideMenu.DIRECTION_RIGHT);

        // The title bar buttons open a given side directly, on top of whatever gesture handling
        // ResideMenu performs through dispatchTouchEvent.
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });
        findViewById(R.id.title_bar_right_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {

        Log.i("info", "menu onClick");
        if (view == itemHome) {
            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            changeFragment(homeFragment);
        } else if (view == itemRiqian) {

            if (calFragment == null) {
                calFragment = new CalActivity();
            }
            changeFragment(calFragment);
        } else if (view == itemArticle) {

            if (articleFragment == null) {
                articleFragment = new ArticleActivity();
            }
            changeFragment(articleFragment);
        } else if (view == itemSettings) {
            if (settingFragment == null) {
                settingFragment = new MoreActivity();
            }
            changeFragment(settingFragment);
        } else if (view == itemBookmark) {
            // homeFragment is normally set in onCreate, so this only creates a new, not-yet-shown
            // instance if that never happened. The same guard repeats for every right-side item.
            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            homeFragment.rightBarBookmarkClick();
            MyTool.qianmingTongji("open_bookmark");
        } else if (view == itemCalendar) {
            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            homeFragment.rightBarCalClick();
            MyTool.qianmingTongji("open_homecal");
        } else if (view == itemRandom) {

            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            homeFragment.rightBarRandomClick();
            MyTool.qianmingTongji("open_random");
        } else if (view == itemSearch) {

            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            homeFragment.rightSearchClick();
            MyTool.qianmingTongji("open_search");
        } else if (view == itemCate) {

            if (homeFragment == null) {
                homeFragment = new FunnyPicActivity();
            }
            homeFragment.rightCateClick();
            MyTool.qianmingTongji("open_cate");
        }

        resideMenu.closeMenu();
    }

    /**
     * Clears ResideMenu's ignored-view list before the swap, so views registered while the
     * previous fragment was shown stop being ignored. replace always uses the tag "fragment" with
     * a fade, and commit schedules the transaction rather than running it at once.
     */
    private void changeFragment(Fragment targetFragment) {
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Exposes the menu to other code; note that changeFragment clears its ignored-view list on
     * every switch.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Time in milliseconds of the last Back press that showed the exit toast. Starting at 0
     * guarantees the first press always shows the toast instead of exiting.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every Back event is consumed by returning true, including key-up and repeats. Only the
        // first key-down counts: if more than 2000 ms have passed since exitTime, it shows the
        // toast and records the time, otherwise it finishes. Example: a press at t=10000 records
        // 10000; a press at 11500 (gap 1500) finishes; a press at 12500 (gap 2500) would toast
        // again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化ImageLoader
     *
     * @param context
     */
    public void initImageLoader(Context context) {
        // Images are cached under this app's folder in external storage, with MD5-based file
        // names. The loader uses three threads at NORM_PRIORITY - 2 (that is, 3) and a 2 * 1024 *
        // 1024 = 2097152-byte memory cache holding one size per image. Queued tasks run newest
        // first (LIFO).
        String cacheDirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/com.ixriro.qianming/files/";
        File cacheDir = new File(cacheDirPath);
        LogUtil.d("ImageLoader cacheDir:" + cacheDir.getPath());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100) // 缓存的文件数量
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // getInstance() call in the app.
        ImageLoader.getInstance().init(config);

    }

    // for check other app
    public String checkOtherApp_result;
    /**
     * Set by showDownloadAppDialog from the server reply and read later by the dialog buttons and
     * by cancelOrClickOtherApp, so those only make sense after a successful parse.
     */
    public String otherAppType;
    public String otherAppDownUrl;
    public String otherAppId;

    /**
     * Requests kCheckOtherAppUrl plus "/pt/<channel>/bd/<brand>"; for example, channel "abc" and
     * brand "B" give ".../pt/abc/bd/B". On success the reply is kept and the dialog is posted 3000
     * ms later, skipped if the activity is finishing by then. Errors are only logged.
     */
    public void checkOtherApp() {
        String url = kCheckOtherAppUrl + "/pt/" + channel + "/bd/" + Build.BRAND;

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("checkOtherApp onSuccess");
                checkOtherApp_result = s;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) showDownloadAppDialog(checkOtherApp_result);
                    }
                }, 3000);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d("checkOtherApp onFailure");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Expects the keys type, url, id and status, plus title, msg, btn_cancel, btn_confirm and
     * icon_url for the dialog. Any missing key throws JSONException, and then no dialog is shown.
     * The dialog appears only when status is "yes" and the cache has no "yes" under
     * click_app_<id>; for example, id "7" checks click_app_7.
     */
    public void showDownloadAppDialog(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            otherAppType = jObj.getString("type");
            otherAppDownUrl = jObj.getString("url");
            otherAppId = jObj.getString("id");
            String status = jObj.getString("status");

            String clickKey = "click_app_" + otherAppId;

            Boolean isClicked = false;
            String flag = ACache.get(this).getAsString(clickKey);
            if ((flag != null) && flag.equals("yes")) {
                isClicked = true;
            }

            if (status.equals("yes") && !isClicked) {
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText(jObj.getString("title"))
                        .setContentText(jObj.getString("msg"))
                        .setCancelText(jObj.getString("btn_cancel"))
                        .setConfirmText(jObj.getString("btn_confirm"))
                        .setCustomImageUrl(jObj.getString("icon_url"))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                LogUtil.d("dialog cancel click");
                                sDialog.dismiss();
                                // 记录，十年内不再提示
                                cancelOrClickOtherApp();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                LogUtil.d("go download app: " + otherAppDownUrl);
                                sDialog.dismiss();
                                // 记录，十年内不再提示
                                cancelOrClickOtherApp();
                                if (otherAppType.equalsIgnoreCase("browser")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(otherAppDownUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                if (otherAppType.equalsIgnoreCase("market")) {
                                    Uri mUri = Uri.parse("market://details?id=" + otherAppDownUrl);
                                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            }
                        }
                        ).show();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Stores "yes" under click_app_<otherAppId> for 315360000 seconds; showDownloadAppDialog reads
     * this key to stop the prompt. otherAppId has to come from an earlier parse.
     */
    public void cancelOrClickOtherApp() {
        String clickKey = "click_app_" + otherAppId;
        // 保存十年（秒）
        ACache.get(this).put(clickKey, "yes", 315360000);
    }

    // for check update
    public String checkUpdate_result;
    public String updateType;
    public String updateDownUrl;
    public String updateVersion;

    /**
     * Same request shape as checkOtherApp, but with a 5000 ms delay. When both replies arrive
     * quickly, the update dialog therefore appears after the promotion dialog.
     */
    public void checkUpdate() {
        String url = kCheckUpdateUrl + "/pt/" + channel + "/bd/" + Build.BRAND;
        LogUtil.d("checkUpdate " + url);

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("checkUpdate onSuccess");
                checkUpdate_result = s;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) showUpdateDialog(checkUpdate_result);
                    }
                }, 5000);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d("checkUpdate onFailure");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uses the same status-and-cache gate as the promotion dialog, but keyed
     * click_update_<version>, so a new version string prompts again right away. The dialog is not
     * cancellable, so only its two buttons close it.
     */
    public void showUpdateDialog(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            updateType = jObj.getString("type");
            updateDownUrl = jObj.getString("url");
            updateVersion = jObj.getString("version");
            String status = jObj.getString("status");

            String clickKey = "click_update_" + updateVersion;

            Boolean isClicked = false;
            String flag = ACache.get(this).getAsString(clickKey);
            if ((flag != null) && flag.equals("yes")) {
                isClicked = true;
            }

            if (status.equals("yes") && !isClicked) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(jObj.getString("title"))
                        .setMessage(jObj.getString("msg"))
                        .setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                cancelOrClickUpdateApp();
                                // For "app" on API 23 and up without storage permission, this asks
                                // for it with code 1000, and onRequestPermissionsResult starts the
                                // download only if it is granted. Otherwise the download starts
                                // immediately.
                                if (updateType.equalsIgnoreCase("app")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                        } else {
                                            downloadNewVersion();
                                        }
                                    } else {
                                        downloadNewVersion();
                                    }
                                }
                                if (updateType.equalsIgnoreCase("browser")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(updateDownUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                if (updateType.equalsIgnoreCase("market")) {
                                    // Here the market link uses this app's own package name,
                                    // unlike the promotion dialog, which takes the id from the
                                    // reply's url.
                                    Uri mUri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                }
                            }
                        })
                        .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 记录，以后再说，次日再提示
                                cancelOrClickUpdateApp();
                            }
                        }).show();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Hands the URL to UpdateService in the update_down_url extra. updateDownUrl is set by
     * showUpdateDialog before either path that calls this.
     */
    public void downloadNewVersion() {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("update_down_url", updateDownUrl);
        startService(intent);
    }

    /**
     * Both dialog buttons call this, so either choice silences the prompt for that version for
     * 86400 seconds, one day.
     */
    public void cancelOrClickUpdateApp() {
        String clickKey = "click_update_" + updateVersion;
        // 保存一天（秒）
        ACache.get(this).put(clickKey, "yes", 86400);
    }

    // check online config
    ACache configCache;

    /**
     * A plain "no" reply means there is nothing to store. Otherwise every top-level key is written
     * into configCache with its value read as a string. Malformed JSON stops the loop silently,
     * and keys already written stay in the cache.
     */
    public void checkOnlineConfig() {
        RequestParams params = new RequestParams(kCheckOnlineConfigUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("checkOnlineConfig onSuccess " + s);
                if (s.equalsIgnoreCase("no")) {
                    return;
                }
                try {
                    JSONObject jObj = new JSONObject(s);
                    Iterator<String> iterator = jObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String data = jObj.getString(key);
                        LogUtil.d("checkOnlineConfig onSuccess key " + key + " data " + data);
                        configCache.put(key, data);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d("checkNotice onFailure");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * checkUpdate and checkOtherApp append "/pt/.../bd/..." path segments to their base, while the
     * online config URL is used as it is.
     */
    public static final String kCheckOnlineConfigUrl = "http://sign-api.example/index.php/NewApi399/checkOnlineConfig";
    public static final String kCheckOtherAppUrl = "http://sign-api.example/index.php/NewApi399/checkOtherApp";
    public static final String kCheckUpdateUrl = "http://sign-api.example/index.php/NewApi399/checkUpdate";

    /**
     * Rebuilt on each checkPermissionsDelay call and read by the confirm button in
     * showPermissionsTip to build the request array.
     */
    List<String> lackedPermission;

    /**
     * Runs the check 3000 ms after onCreate on a Handler. It is only called on API 23 and up,
     * because checkPermissionsDelay uses checkSelfPermission.
     */
    public void checkPermissions() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissionsDelay();
            }
        }, 3000);
    }

    /**
     * Collects the missing storage and phone-state permissions and derives a type. Only storage
     * missing gives write_storage, only phone gives read_phone, both give
     * write_storage_and_read_phone, and none leaves "no".
     */
    public void checkPermissionsDelay() {
        lackedPermission = new ArrayList<>();
        // explain 只记录缺少的权限类型，这里不弹出提示
        String explain = "no";

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            explain = "write_storage";
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            explain = explain.equalsIgnoreCase("no") ? "read_phone" : "write_storage_and_read_phone";
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Maps the type to tip text through three overriding checks, so an unknown type shows empty
     * text. The confirm button requests lackedPermission with code 1024, which means
     * checkPermissionsDelay must have filled that list first.
     */
    public void showPermissionsTip(String type) {

        if (type.equalsIgnoreCase("no")) {
            return;
        }

        String tipMsg = (type.equalsIgnoreCase("write_storage") ? "存储：浏览图片缓存需要本地读写，方便浏览并节约流量。" : "");
        tipMsg = (type.equalsIgnoreCase("read_phone") ? "电话：通过电话权限确认本机设备ID，以保证个性化推荐效果，提高账户安全系数。" : tipMsg);
        tipMsg = (type.equalsIgnoreCase("write_storage_and_read_phone") ? "存储：浏览图片缓存需要本地读写，方便浏览并节约流量。\n\n电话：通过电话权限确认本机设备ID，以保证个性化推荐效果，提高账户安全系数。" : tipMsg);

        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText("开启权限能更好的提供内容")
                .setContentText(tipMsg)
                .setConfirmText("允 许")
                .setCustomImage(R.drawable.winking_face)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Request permissions
                        String[] ps = new String[lackedPermission.size()];
                        lackedPermission.toArray(ps);
                        requestPermissions(ps, 1024);
                    }
                })
                .show();
    }

    /**
     * Confirming opens the system app-details settings page for this package, where permissions
     * can be changed by hand. Cancel just closes the dialog.
     */
    public void showOpenPermissionsTip() {

        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText("开启权限能更好的提供内容")
                .setContentText("存储：浏览图片缓存需要本地读写，方便浏览并节约流量。\n\n电话：通过电话权限确认本机设备ID，以保证个性化推荐效果，提高账户安全系数。")
                .setCancelText("取消")
                .setConfirmText("去开启")
                .setCustomImage(R.drawable.face_blowing)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // 跳转系统中本应用的权限设置页
                        sDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * 检查权限后的回调
     *
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        // An empty result array returns early, which also keeps the grantResults[0] reads below
        // from going out of bounds.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return; // an interrupted request answers with no results

        // For code 1024 with any denial, the settings tip is shown and handling stops if any
        // requested permission, granted ones included, has shouldShowRequestPermissionRationale
        // false. Example: storage denied with "don't ask again" returns false, which leads to the
        // settings tip.
        if (requestCode == 1024 && !hasAllPermissionsGranted(grantResults)) {
            boolean permanentlyDenied = false;
            for (int i = 0; i < permissions.length; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MenuActivity.this, permissions[i])) {
                    permanentlyDenied = true;
                }
            }
            if (permanentlyDenied) {
                showOpenPermissionsTip();
                return;
            }

        }
        if (requestCode == 1000 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadNewVersion();
        }

        // Each of the codes 100, 10, 20, 30 and 31 is judged by its first result only. For 100,
        // once granted, the image whose URL is cached under share_img_url is saved through a new
        // FunnyPicPostContainerView.
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String url = ACache.get(this).getAsString("share_img_url");
                FunnyPicPostContainerView picView = new FunnyPicPostContainerView(MenuActivity.this);
                picView.saveImgToAlbum(url);
            } else {
                Toast.makeText(MenuActivity.this, "需要同意存储权限才能保存图片哦~", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, "现在可以制作[心情卡片]了~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MenuActivity.this, "需要同意存储权限才能制作[心情卡片]哦~", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 20) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, "现在可以制作[签名海报]了~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MenuActivity.this, "需要同意存储权限才能制作[签名海报]哦~", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 30) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, "现在可以[保存日签到相册]了~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MenuActivity.this, "需要同意存储权限才能[保存日签到相册]哦~", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 31) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, "现在可以分享日签到QQ了~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MenuActivity.this, "需要同意存储权限才能分享日签到QQ哦~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true for an empty array, but the only caller reaches it after the empty-result
     * check.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 自定义ProgressDialog
     */
    class UpdatingDialog extends ProgressDialog {

        public UpdatingDialog(Context context) {
            super(context);
        }

        /**
         * Back returns false without calling super, so Back does not cancel this progress dialog.
         * Every other key goes through the normal handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }

            return false;
        }

    }

    protected UpdatingDialog updatingDialog = null;
}
