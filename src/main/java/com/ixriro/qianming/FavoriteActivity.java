/*
 * Shows the user's locally stored favorites in a pull-to-refresh list, loaded page by page through
 * Posts.getInstance().getFavoritesByPage, and lets a signed-out user log in through WeChat, QQ or
 * Weibo to sync those favorites with a server. Tapping a platform row calls socialRegOrLogin,
 * whose ShareSDK listener calls socialRegOrLoginSuc on completion. That method posts the profile
 * to the login endpoint, caches the returned account in ACacheFiles, and then calls
 * sendDbFromLocalToServer. When the server status is "login", getDbFromServerToLocal then merges
 * the server's favorites into the local favorites table and reloads page 0. The page counter, the
 * accumulated rowsArray and loginRegStatus are shared across these calls and their async
 * callbacks.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixriro.qianming.model.FavoriteListAdapter;
import com.ixriro.qianming.model.MyDBOpenHelper;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACacheFiles;
import com.ixriro.qianming.tool.AESHelper;
import com.ixriro.qianming.tool.DisplayUtils;
import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.StatusBarUtils;
import com.peakme.logindialog.LoginView;
import com.shizhefei.guide.GuideHelper;
import com.wangchen.simplehud.SimpleHUD;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the XListView listener so that a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class FavoriteActivity extends Activity implements XListView.IXListViewListener {

    protected XListView list = null;
    protected FavoriteListAdapter adapter;

    protected ACacheFiles mCacheFiles;

    protected JSONArray posts = null;
    /**
     * Set to -1 in init and copied onto the adapter on every first-page load.
     */
    protected int category = 0;
    /**
     * Zero-based page index passed to getFavoritesByPage; it is stepped back when load-more finds
     * nothing, so the next pull retries the same page.
     */
    int page = 0;
    Activity activity;
    private LoginView mLoginView;
    private View view_mask;
    /**
     * The "status" field of the login response; sendDbFromLocalToServer and its callbacks read it
     * to decide whether to pull server favorites, so it must be set before that call.
     */
    String loginRegStatus;
    public static final String kSocialRegOrLoginUrl = "http://user-api.example/index.php/AndroidUser/login";

    public static final String kFavoServerToLocalUrl = "http://favo-api.example/qm_favo/serverToLocal.php";
    public static final String kFavoLocalToServerUrl = "http://favo-api.example/qm_favo/localToServer.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("favo onViewCreated");

        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
        setContentView(R.layout.activity_favorite);
        mCacheFiles = ACacheFiles.get(this);

        activity = this;

        TextView titleTextView = (TextView) findViewById(R.id.titleFavo);
        titleTextView.setText("我的收藏");

        OnButtonClickListener onButtonClickListener = new OnButtonClickListener();

        // The tag is what OnButtonClickListener dispatches on; "go_top" scrolls the list back to
        // its first row.
        titleTextView.setTag("go_top");
        titleTextView.setOnClickListener(onButtonClickListener);


        Button buttonBack = (Button) findViewById(R.id.buttonBackFavo);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only wires the login button here; its click calls onLogin later, after mLoginView has
        // been assigned below.
        refreshUserHeaderAndName();


        // On a newly created instance list is still null because init has not run, so execution
        // continues to the full setup below.
        if(list != null)
        {
            getFavoDataFromDb(true);

            return ;
        }

        LogUtil.d("favo onViewCreated 2");

        mLoginView = (LoginView) findViewById(R.id.mLoginView);
        view_mask = findViewById(R.id.view_mask);
        // Tapping the dimmed mask closes the login panel, and the status listener keeps the mask's
        // visibility in step with the panel.
        view_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginView.isShow()) {
                    mLoginView.dismiss();
                }
            }
        });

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



        // Each row's tag selects the platform that OnButtonClickListener passes to
        // socialRegOrLogin.
        LinearLayout ll_login_wechat = (LinearLayout) findViewById(R.id.ll_login_wechat);
        ll_login_wechat.setTag("login_wechat");
        ll_login_wechat.setOnClickListener(onButtonClickListener);

        LinearLayout ll_login_qq = (LinearLayout) findViewById(R.id.ll_login_qq);
        ll_login_qq.setTag("login_qq");
        ll_login_qq.setOnClickListener(onButtonClickListener);

        LinearLayout ll_login_weibo = (LinearLayout) findViewById(R.id.ll_login_weibo);
        ll_login_weibo.setTag("login_weibo");
        ll_login_weibo.setOnClickListener(onButtonClickListener);


        // init must run first because getFavoDataFromDb uses list and adapter; passing false makes
        // it attach the adapter to the list.
        init();
        getFavoDataFromDb(false);


        MyTool.qianmingTongji("open_favo");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Binds the list and its listener, creates the adapter, and clears the posts held by the
     * shared Posts instance.
     */
    public void init() {
        list = (XListView) findViewById(R.id.favo_list);

        list.setPullLoadEnable(true);
        list.setXListViewListener(this);

        adapter = new FavoriteListAdapter(this);

        Posts.getInstance().posts = null;
        category = -1;

        adapter.category = -1;
    }


    /**
     * A refresh restarts at page 0, so rowsArray is replaced by the first page and earlier
     * appended pages are dropped.
     */
    @Override
    public void onRefresh() {
        page = 0;
        getFavoDataFromDb(true);
    }

    @Override
    public void onLoadMore() {
        page++;
        getFavoDataFromDbMore();
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the header with the current time
     * in yyyy-MM-dd HH:mm:ss form.
     */
    private void hideNetLoading() {
        list.stopRefresh();
        list.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date(System.currentTimeMillis()));
        list.setRefreshTime(date);
    }


    /**
     * Holds every row shown so far; getFavoDataFromDb replaces it, and getFavoDataFromDbMore
     * appends to it in place.
     */
    JSONArray rowsArray;
    /**
     * Loads the current page into rowsArray and hands it to the adapter. With first true the
     * existing adapter is notified; otherwise the adapter is attached to the list for the first
     * time. The footer then reads "load more" when rows exist, or "no favorites yet" when the page
     * is null or empty.
     */
    public void getFavoDataFromDb(Boolean first) {
        LogUtil.d("getTableDataFromDb "+page);

        rowsArray = Posts.getInstance().getFavoritesByPage(page);


        adapter.posts = rowsArray;
        adapter.category = category;


        if (first==true) {
            adapter.notifyDataSetChanged();// 通知表格刷新
        } else {//普通模式
            list.setAdapter(adapter);
        }


        hideNetLoading();
        // This is the hint text view inside XListView's footer layout, looked up by id from the
        // activity.
        TextView textView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);

        if (rowsArray != null && rowsArray.length() != 0) {
            textView.setText("载入更多");
        } else {
            textView.setText("暂无收藏数据");
        }

    }


    /**
     * Example: with page 0 shown, a pull-up makes page 1; if page 1 is null or empty, page goes
     * back to 0 and a "no more favorites" toast appears. Otherwise its rows are appended to
     * rowsArray and the adapter is notified.
     */
    public void getFavoDataFromDbMore() {
        list.stopLoadMore();

        JSONArray moreRows = Posts.getInstance().getFavoritesByPage(page);

        if (moreRows == null || moreRows.length() == 0) {

            page--;
            Toast.makeText(FavoriteActivity.this, "没有更多收藏了!", Toast.LENGTH_SHORT).show();

            return;
        }


        for (int i = 0; i < moreRows.length(); i++) {
            try {

                // A row that is not a JSON object is printed and skipped, and the remaining rows
                // are still appended.
                rowsArray.put(moreRows.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        adapter.posts = rowsArray;
        adapter.notifyDataSetChanged();// 通知表格刷新


    }

    //滚动listview到顶部
    public void scrollToListviewTop(final AbsListView view) {
        // A smooth scroll can stop short of the top on long lists, so after 100 ms the list jumps
        // to row 0 if it is not already there.
        view.smoothScrollToPosition(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getFirstVisiblePosition() > 0) {
                    view.setSelection(0);
                }
            }
        }, 100);// 延迟100毫秒
    }

    /**
     * Toggles the login panel; the panel's status listener shows or hides the mask to match.
     */
    public void onLogin() {
        if (mLoginView.isShow()) {
            mLoginView.dismiss();
        } else {
            mLoginView.show();
        }
    }

    /**
     * Closes the panel, picks the ShareSDK platform for "wechat", "qq" or "weibo", and shows a
     * loading HUD. On completion the platform's SDK name is passed to socialRegOrLoginSuc; an
     * error or a cancel shows a failure HUD.
     */
    protected void socialRegOrLogin(String plat_name) {

        mLoginView.dismiss();




        Platform plat = null;
        if (plat_name == "wechat") {
            plat = ShareSDK.getPlatform(Wechat.NAME);
        }

        if (plat_name == "qq") {
            plat = ShareSDK.getPlatform(QQ.NAME);
        }

        if (plat_name == "weibo") {
            plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        }


        SimpleHUD.showLoadingMessage(this, "正在登录...", true);
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable t) {
                t.printStackTrace();

                SimpleHUD.showErrorMessage(activity, "登录失败，请稍后再试!");
            }

            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.d("plat onComplete", "onComplete " + platform.getName());
                socialRegOrLoginSuc(platform.getName());


            }

            public void onCancel(Platform platform, int action) {

                SimpleHUD.showErrorMessage(activity, "登录失败");



            }
        });
        // Asks the platform for the current user's profile, authorizing first if needed; the
        // listener set above receives the outcome.
        plat.showUser(null);




    }


    /**
     * Maps the SDK platform name back to the short name the server expects, comparing
     * case-insensitively; for example "SinaWeibo" becomes plat_name "weibo". The profile is read
     * from that platform's local store and posted together with the device token.
     */
    protected void socialRegOrLoginSuc(String sdk_plat_name)
    {



        Platform plat = null;
        String plat_name = null;
        if (sdk_plat_name.equalsIgnoreCase("wechat"))
        {
            plat = ShareSDK.getPlatform(Wechat.NAME);
            plat_name = "wechat";
        }


        if (sdk_plat_name.equalsIgnoreCase("qq"))
        {
             plat = ShareSDK.getPlatform(QQ.NAME);
            plat_name = "qq";
        }


        if (sdk_plat_name.equalsIgnoreCase("sinaweibo"))
        {
            plat = ShareSDK.getPlatform(SinaWeibo.NAME);
            plat_name = "weibo";
        }


        RequestParams params = new RequestParams(kSocialRegOrLoginUrl);

        // Falls back to the literal "no" when no device token has been cached, so the field is
        // never null.
        String deviceToken = mCacheFiles.getAsString("deviceToken");

        if (deviceToken == null) {
            deviceToken = "no";
        }

        AESHelper aesHelper = new AESHelper();
        String encryptedToken = "";
        try {

            // "key" carries the hex form of the AES-encrypted device token; if encryption throws,
            // the exception is printed and the request is still sent.
            encryptedToken = AESHelper.bytesToHex(aesHelper.encrypt(deviceToken));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // These values come from the platform's local store, which is filled by the authorization
        // that showUser triggered.
        String plat_uid = plat.getDb().getUserId();
        String nick_name = plat.getDb().getUserName();
        String profile_img = plat.getDb().getUserIcon(); //头像字符串
        String gender = plat.getDb().getUserGender();


        LogUtil.d("userId " + plat_uid + " userName " + nick_name + " profileImg " + profile_img + " genderStr " + gender);


        params.addBodyParameter("idfa", "android");
        params.addBodyParameter("key", encryptedToken);
        params.addBodyParameter("device_token", deviceToken);
        params.addBodyParameter("plat_name", plat_name); //平台名称：wechat,qq,weibo
        params.addBodyParameter("plat_uid", plat_uid);//平台用户id
        params.addBodyParameter("nick_name", nick_name);//昵称
        params.addBodyParameter("profile_img", profile_img);//头像http地址
        params.addBodyParameter("gender", gender);//性别字符串

        // The success HUD is shown before the response is parsed. A body that is not JSON, or that
        // lacks "status", shows a failure HUD instead of starting the sync.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d("web onSuccess");

                LogUtil.d("result" + result);
                SimpleHUD.showSuccessMediumMessage(activity, "登录成功,正在将收藏同步到您的账号...");

                mLoginView.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    saveLoginInfoToLocal(jsonObject);
                    refreshUserHeaderAndName();

                    // Must be assigned before sendDbFromLocalToServer, which reads it both
                    // directly and in its callbacks.
                    loginRegStatus = jsonObject.getString("status");

                    sendDbFromLocalToServer();


                } catch (JSONException e) {


                    SimpleHUD.showErrorMessage(activity, "登录失败，请稍后再试!");
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("web onFailure");

                SimpleHUD.showErrorMessage(activity, "登录失败，请稍后再试!");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Stores the fields in order; the first missing key throws, which skips the remaining puts,
     * keeps the earlier ones, and is silently swallowed.
     */
    protected void saveLoginInfoToLocal(JSONObject jsonObject) {
        try {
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

    /**
     * A cached user_uuid means the user is logged in, so the login button is hidden (INVISIBLE
     * keeps its layout space). Otherwise the button opens the login panel, and the login tip guide
     * is shown once.
     */
    protected void refreshUserHeaderAndName() {


        Button title_bar_right_login = (Button) findViewById(R.id.title_bar_right_login);

        String user_uuid = mCacheFiles.getAsString("user_uuid");

        if (user_uuid != null) {
            title_bar_right_login.setVisibility(View.INVISIBLE);

        } else {
            title_bar_right_login.setVisibility(View.VISIBLE);

            title_bar_right_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLogin();
                }
            });

            String favo_guide = mCacheFiles.getAsString("favo_guide");
            if (favo_guide == null) {
                GuideHelper guideHelper = new GuideHelper(this);


                GuideHelper.TipData tipData = new GuideHelper.TipData(R.drawable.tip_favo_login,
                        Gravity.RIGHT | Gravity.TOP);

                // Offsets the tip by 30 dp, converted to pixels for this screen.
                tipData.setLocation(0, DisplayUtils.dipToPix(this, 30));

                guideHelper.addPage(tipData);


                guideHelper.show(false);


                // Setting the flag means the guide appears only while the cache has no
                // "favo_guide" entry.
                mCacheFiles.put("favo_guide", "on");
            }


        }


    }

    /**
     * Uploads up to 10000 local favorites for the cached user. When there are none, it only pulls
     * the server copy, and only for an existing account (status "login"). After an upload, both
     * the success and error callbacks pull the server copy under the same condition, so a failed
     * upload still merges server data. For any other status nothing is pulled.
     */
    protected void sendDbFromLocalToServer() {

        JSONArray rowsArray = new JSONArray();

        try {

                rowsArray = Posts.getInstance().getFavoritesByNum(10000);


                if (rowsArray == null || rowsArray.length() == 0) {
                    LogUtil.d("favo null and getDbFromServerToLocal");

                    if (loginRegStatus.equalsIgnoreCase("login"))
                    {
                        getDbFromServerToLocal();
                    }



                    return;
                }


                LogUtil.d("favo rowsArray:" + rowsArray.toString());

        } catch (Throwable ex) {

        }


        RequestParams params = new RequestParams(kFavoLocalToServerUrl);

        String user_uuid = mCacheFiles.getAsString("user_uuid");

        // Without a cached account id nothing is uploaded.
        if (user_uuid == null) {

            return;
        }


        params.addBodyParameter("user_uuid", user_uuid);
        // The whole local array travels as one JSON text field.
        params.addBodyParameter("favo_data", rowsArray.toString());
        params.addBodyParameter("login_reg_status", loginRegStatus);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d("favo sendDbFromLocalToServer web onSuccess");
                LogUtil.d("favo sendDbFromLocalToServer result " + result);


                if (loginRegStatus.equalsIgnoreCase("login"))
                {
                    getDbFromServerToLocal();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("favo sendDbFromLocalToServer web onFailure");

                if (loginRegStatus.equalsIgnoreCase("login"))
                {
                    getDbFromServerToLocal();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                LogUtil.d("favo sendDbFromLocalToServer web onCancelled");
            }

            @Override
            public void onFinished() {

                LogUtil.d("favo sendDbFromLocalToServer web onFinished");
            }
        });


    }

    /**
     * Fetches the user's favorites with the account id as a query parameter and inserts each row
     * whose postid is not yet in the favorites table. A row that fails to read or insert is logged
     * and skipped. After the loop the database is closed and the list reloads from page 0.
     */
    protected void getDbFromServerToLocal() {

        String user_uuid = mCacheFiles.getAsString("user_uuid");

        if (user_uuid == null) {

            return;
        }


        String getUserFavoUrl = kFavoServerToLocalUrl + "?user_uuid=" + user_uuid;

        LogUtil.d("getUserFavoUrl " + getUserFavoUrl);

        RequestParams params = new RequestParams(getUserFavoUrl);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.d("favo getDbFromServerToLocal web onSuccess");

                try {
                    JSONArray rowsArray = new JSONArray(result);
                    LogUtil.d("favo rowsArray size: " + rowsArray.length());
                    LogUtil.d("favo rowsArray: " + rowsArray.toString());

                    SQLiteDatabase db = new MyDBOpenHelper(MyApplication.getAppContext()).openDb2Write();
                    for (int i = 0; i < rowsArray.length(); i++) {
                        JSONObject postJson = rowsArray.getJSONObject(i);


                        ContentValues myCV = new ContentValues();
                        try {
                            // Checking by postid first keeps repeated syncs from inserting the
                            // same favorite twice.
                            Boolean isAlreadyExisting = false;
                            Cursor cursor = db.query("favorites", new String[]{"postid"},
                                    "postid=?", new String[]{postJson.getString("id")}, null, null, null);


                            if (cursor.moveToFirst()) {
                                isAlreadyExisting = true;
                            }
                            cursor.close();


                            LogUtil.d("favo already " + isAlreadyExisting);


                            if (isAlreadyExisting == true) {


                                continue;
                            }

                            LogUtil.d("favo add new one");

                            int postCategory = postJson.getInt("cate_id");
                            // Categories above 100 are kept as they are and all others become 1;
                            // for example cate_id 105 stays 105 while 7 is stored as 1.
                            if (postCategory > 100) {

                            } else {

                                postCategory = 1;
                            }

                            myCV.put("category", postCategory);

                            // The full server JSON object is stored as the content text, with the
                            // numeric id as postid.
                            myCV.put("content", postJson.toString());
                            myCV.put("postid", postJson.getInt("id"));


                            db.insert("favorites", null, myCV);


                        } catch (Throwable e) {

                            LogUtil.d("favo Throwable e " + e.getMessage());
                        }

                    }

                    db.close();
                    // Resets paging so the reload shows the first page, including the merged rows,
                    // through the existing adapter.
                    page = 0;
                    getFavoDataFromDb(true);

                } catch (JSONException e) {
                    // A response that is not a JSON array writes nothing.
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



    /**
     * Request code 10 belongs to the mood-card feature and 20 to the signature-poster feature;
     * only the first result is checked, and a toast reports whether storage access was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return; // an interrupted request answers with no results

        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast toast = Toast.makeText(this,
                        "现在可以制作[心情卡片]了~", Toast.LENGTH_SHORT);
                toast.show();


            } else {
                Toast toast = Toast.makeText(this,
                        "需要同意存储权限才能制作[心情卡片]哦~", Toast.LENGTH_SHORT);
                toast.show();
            }

        }


        if (requestCode == 20) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast toast = Toast.makeText(this,
                        "现在可以制作[签名海报]了~", Toast.LENGTH_SHORT);
                toast.show();


            } else {
                Toast toast = Toast.makeText(this,
                        "需要同意存储权限才能制作[签名海报]哦~", Toast.LENGTH_SHORT);
                toast.show();
            }

        }


    }




    /**
     * Dispatches on the tag strings set in onCreate: the three login rows start a social login and
     * the title scrolls the list to the top. Any exception is printed rather than thrown.
     */
    protected class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d("xxx", "tag " + v.getTag());


            try {
                if (v.getTag() == "login_wechat") {


                    socialRegOrLogin("wechat");
                    return;
                }

                if (v.getTag() == "login_qq") {
                    socialRegOrLogin("qq");
                    return;
                }

                if (v.getTag() == "login_weibo") {

                    socialRegOrLogin("weibo");
                    return;
                }


                if (v.getTag() == "go_top") {
                    scrollToListviewTop(list);

                    return;
                }


            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }
}
