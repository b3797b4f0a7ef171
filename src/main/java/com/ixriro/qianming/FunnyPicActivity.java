/*
 * Shows a pull-to-refresh list of short posts from a JSON API, in several modes: the latest list,
 * a bookmark position, load-more, a picked date or random day, and a keyword or category search.
 * Each request method checks the taskIsRunning lock, sets the mode flags and calls getInfoList.
 * The asynchronous callback reads those same flags when the response arrives, so they must be set
 * before the request starts. The callback stores rows in the shared Posts singleton's posts1, and
 * dealPostToTable then appends or replaces the adapter's data, sets the title and message box, and
 * loads banner and native ads.
 */
package com.ixriro.qianming;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.model.FunnyPicListAdapter;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.DisplayUtils;
import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.Options;
import com.ixriro.qianming.tool.SearchWidget;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.special.ResideMenu.ResideMenu;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A support Fragment hosted by MenuActivity. It also listens for the banner ad view's events.
 */
public class FunnyPicActivity extends Fragment implements XListView.IXListViewListener, UnifiedBannerADListener{
    /**
     * Kept across onCreateView calls so the same inflated tree, with its list and adapter, is
     * reused when the fragment's view is recreated.
     */
    private View rootView;

    /**
     * Stays null until init runs. onViewCreated uses a non-null list to skip one-time setup and
     * fetching when the view is recreated.
     */
    protected XListView list = null;
    protected FunnyPicListAdapter adapter;
    OnButtonClickListener listener = null;
    TextView navTitle= null;

    /**
     * Each request URL is one of these prefixes plus a path segment, and always ends with "/pt/"
     * and the channel. API_URL takes a mark id, API_URL_MORE a last post id, API_URL_DATE a date
     * string or "random_tab", and API_URL_SEARCH an encoded keyword followed by "/p/" and a page.
     */
    final String API_URL = "http://api.example/index.php/NewApi399/index/cid/qutu/p/1/markId/";
    final String API_URL_MORE = "http://api.example/index.php/NewApi399/index/cid/qutu/lastId/";
    final String API_URL_DATE = "http://api.example/index.php/NewApi399/index/cid/qutu/p/1/markId/0/date/";
    final String API_URL_SEARCH = "http://api.example/index.php/NewApi399/index/keyword/";

    /*
    * serverAdType
    * qq for qq banner ad
    *
    * */
    protected String serverAdType;
    /**
     * The four ad fields are filled only from a first-page response that is neither a date nor a
     * search result. onViewCreated resets them to empty strings.
     */
    protected String serverAdMore; // on off
    protected String nativeAdType; // qq_u; qq_e off
    protected String nativeAdIsV; // off selects the other unified placement
    /**
     * Read once from the manifest meta-data in onViewCreated. If that lookup throws, it stays null
     * and URLs end in "/pt/null".
     */
    protected String channel = null;

    /**
     * Search state. globalSearchPage goes up by one on each search load-more and back down when
     * that request fails. globalCategory is 1 when no category is chosen, or 101 to 106 from the
     * category picker, and is passed to the adapter for highlighting.
     */
    protected boolean isFromSearch = false;
    protected String globalSearchKeyword = null;
    protected int globalSearchPage = 0;
    protected boolean isFromCate = false;
    protected String[] globalCateTitleArr = null;
    protected int globalCateIdIndex = 0;
    protected int globalCategory = 1;

    /**
     * Set true just before a request starts. onSuccess and onError clear it, so at most one
     * request is in flight. Every request method refuses with a toast while it is set.
     */
    protected boolean taskIsRunning = false; // lock task1 task2 task3
    /**
     * True selects the append path in both onSuccess and dealPostToTable. False replaces the whole
     * list.
     */
    protected boolean isNext = false; // load more
    /**
     * Only getInfoFromServerById with "0", the date path, the keyword path and load-more clear
     * this. A bookmark id keeps it true, which changes the success message and skips caching.
     */
    protected boolean isFromMark = false;

    /**
     * Taken from the response's "totalRow" on first-page loads and used only in the status
     * messages.
     */
    protected int totalPosts;
    /**
     * Holds a load-more page between onSuccess and dealPostToTable. dealPostToTable appends it and
     * sets it back to null.
     */
    protected JSONArray more_posts = null;
    /*messagebox*/
    LinearLayout messageBox = null;
    /*native ad*/
    protected NativeUnifiedAD gdtNativeUnifiedAD;
    /**
     * Replaced by the list the ad SDK delivers. Its ads are destroyed before each new load and
     * resumed in onResume.
     */
    protected List<NativeUnifiedADData> gdtUnifiedNativeAds = new ArrayList<NativeUnifiedADData>();

    protected NativeExpressAD gdtNativeExpressAD;
    protected List<NativeExpressADView> gdtExpressNativeAds = new ArrayList<NativeExpressADView>();

    /**
     * Keeps the last picked date so the date picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();
    String myFormat = "yyyy-mm-dd";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.CHINESE);
    /**
     * First the date string sent to the server, then overwritten with the response's "date" field.
     * Shown as the title while date-filtered.
     */
    String currentDate;
    /**
     * The picker's month is zero-based, so one is added. For example, year Y, monthOfYear 2 and
     * day 5 give "Y-3-5", without zero padding, which becomes the date segment of API_URL_DATE.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            getInfoFromServerByDate(dateStr);
        }
    };
    /**
     * Also true for the random day, which goes through getInfoFromServerByDate.
     */
    protected boolean isDateFilter = false; // for title display
    LinearLayout adContainer;

    /**
     * Created lazily by loadQqBannerAd. onADClosed destroys it and sets it to null, so the next
     * banner load builds a new view.
     */
    UnifiedBannerView bannerAdView;

    /**
     * Reuses rootView, detaching it from any earlier parent first, because Android refuses to add
     * a view that still has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("home onCreateView");
        if (rootView == null){
            rootView = inflater.inflate(R.layout.activity_funnypic, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Runs on every view creation. The host activity's title and title-bar buttons are set each
     * time. Setup, the first fetch and the loading box happen only the first time, because of the
     * list and messageBox checks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d("home onViewCreated");
        MenuActivity ac = (MenuActivity)getActivity();
         /*
        * 处理顶部按钮
        * */
        navTitle = (TextView)ac.findViewById(R.id.nav_title);
        navTitle.setText("一句心情签名");
        // Title order: the default first, then the date, then search or category. The last
        // matching mode wins.
        if(isDateFilter){
            navTitle.setText(currentDate);
        }

        if(isFromSearch){
            if(!isFromCate) navTitle.setText("搜索");
            else {
                String cateTitle = globalCateTitleArr[globalCateIdIndex];
                navTitle.setText(cateTitle);
            }
        }

        /*
        * scroll to top
        * */
        listener = new OnButtonClickListener();
        // OnButtonClickListener dispatches on this tag, so tapping the title scrolls the list to
        // the top.
        navTitle.setTag("go_top");
        navTitle.setOnClickListener(listener);

        Button bmBtn = (Button)ac.findViewById(R.id.title_bar_right_bookmark);
        bmBtn.setVisibility(View.VISIBLE);
        Button bmBtn2 = (Button)ac.findViewById(R.id.title_bar_right_bookmark2);
        bmBtn2.setVisibility(View.GONE);
        Button shareBtn = (Button)ac.findViewById(R.id.title_bar_right_share);
        shareBtn.setVisibility(View.GONE);
        /*
        * 处理顶部按钮结束
        * */

        if(list != null ) return;
        LogUtil.d("home onViewCreated 2");
        MyTool.qianmingTongji("open_home");
        try {
            // If the application info has no meta-data bundle, the resulting exception is caught
            // here and channel stays null.
            if(channel==null) {
                ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            LogUtil.d("umeng channel "+channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The box is shown with the static loading text, without the fade, before init starts the
        // first request.
        if (messageBox == null) {
            messageBox = view.findViewById(R.id.messageBox);
            messageBox.setVisibility(View.GONE);
            displayMessageBox2("载入中，请稍候哦......");
            /*
            * init
            * */
            init();

            /*reset var*/
            serverAdType = "";
            nativeAdType = "";
            serverAdMore = "";
            nativeAdIsV = "";

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /*
        * prevent messagebox no hide when restart app
        * */
        if(messageBox != null)  messageBox.setVisibility(View.GONE);
        /*
        * set swipe direction of the side menu
        * */
        MenuActivity parentActivity = (MenuActivity)getActivity();
        parentActivity.getResideMenu().setSwipeDirectionEnable(ResideMenu.DIRECTION_RIGHT);

    }

    @Override
    public void onResume() {
        /*qq native ad*/
        LogUtil.d("onResume NativeUnifiedAD");
        // Unified native ads are resumed only when that ad type is active and ads have been
        // delivered.
        if(nativeAdType!=null && nativeAdType.equalsIgnoreCase("qq_u") && gdtUnifiedNativeAds!=null && gdtUnifiedNativeAds.size()>0){
            for (NativeUnifiedADData ad : gdtUnifiedNativeAds) {
                LogUtil.d("NativeUnifiedAD resume");
                ad.resume();
            }
        }
        /*redirect to fav page*/
        if(Posts.getInstance().redirectTag){
            Posts.getInstance().redirectTag = false;
            isFromMark = true;
            getInfoFromServerById(Posts.getInstance().currentTag);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Order matters here. The adapter starts with native ads "off" until a response sets the real
     * type. Cached rows in posts1 are shown at once, if present, while the fresh request runs.
     * Without a cache, the footer hint is hidden until dealPostToTable shows it again.
     */
    public void init(){
        Posts.getInstance().setUpdateInfo();

        list = (XListView)rootView.findViewById(R.id.home_list);

        list.setPullLoadEnable(true);
        // 设置监听器
        list.setXListViewListener(this);
        list.setDividerHeight(0);
        list.setVerticalScrollBarEnabled(false);

        adapter = new FunnyPicListAdapter(getActivity());
        adapter.nativeAdType = "off";
        adapter.category = globalCategory;
        list.setAdapter(adapter);

        Posts.getInstance().getHomeCacheData(1);
        LogUtil.d("Posts.getInstance().posts1 "+Posts.getInstance().posts1);
        if(Posts.getInstance().posts1 != null){
            adapter.posts = Posts.getInstance().posts1;
            adapter.notifyDataSetChanged();
        }else{
            /*cannot use adapter ,becasue footer layout will not update on notifyDataSetChanged*/
            TextView loadMoreText = rootView.findViewById(R.id.xlistview_footer_hint_textview);
            loadMoreText.setVisibility(View.INVISIBLE);
        }

        getInfoFromServerById("0");
    }

    /**
     * Pulling down always goes back to the latest list and leaves any search, date or category
     * mode.
     */
    @Override
    public void onRefresh() {
        getInfoFromServerById("0");
    }

    /**
     * Uses the id of the last row in posts1 as the lastId for the next page. With a null or empty
     * posts1 the exception is only logged.
     */
    @Override
    public void onLoadMore() {

        try {
            JSONArray posts = Posts.getInstance().posts1;
            int lastIndex = posts.length() - 1;
            JSONObject lastPost = (JSONObject) posts.get(lastIndex);
            String markId = lastPost.optString("id");
            getInfoFromServerMore(markId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker opens on myCalendar's date. Confirming calls dateSetListener.
     */
    public void rightBarCalClick(){
        new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * "random_tab" goes in as the date segment. The server's "date" field then decides whether
     * dealPostToTable shows the random wording.
     */
    public void rightBarRandomClick(){
        getInfoFromServerByDate("random_tab");
    }

    /**
     * fromCategory is set on the shared Posts object before TagActivity starts.
     */
    public void rightBarBookmarkClick(){
        Posts.getInstance().fromCategory = 1;
        Intent intent = new Intent(getActivity(), TagActivity.class);
        startActivity(intent);
    }

    public void rightSearchClick(){
        SearchWidget search = new SearchWidget();
        search.showSearchDialog(getActivity());
        search.setOnButtonClickListener(new SearchWidget.OnButtonClickListener() {
            @Override
            public void onConfirmBtnClick(AlertDialog dialog, String searchWord) {
                // Only measured lengths from 4 to 20 inclusive pass. Outside that range a toast is
                // shown and the dialog stays open.
                int strLen = DisplayUtils.getTextLength(searchWord);
                if(strLen<4){
                    Toast.makeText(getActivity(), "关键词不能少于2个字哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(strLen>20){
                    Toast.makeText(getActivity(), "关键词不能大于10个字哦", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Search state must be set before the call, since getInfoFromServerByKeyword
                // builds its URL from globalSearchKeyword and globalSearchPage. The dialog is
                // closed even if the request was refused as busy.
                isFromCate = false;
                globalCategory = 1; // clear cate
                globalSearchKeyword = searchWord;
                globalSearchPage = 0;
                getInfoFromServerByKeyword(searchWord);
                dialog.dismiss();
            }

            @Override
            public void onCancelBtnClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public void rightCateClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义一个弹出框对象
        builder.setTitle("选择要浏览的分类");//标题

        // Three parallel arrays share index i. For example, i = 2 gives keyword "cate3" and
        // highlight number 103. The title array is kept in globalCateTitleArr so the title can be
        // shown after the response.
        final String[] cateTitleArr = new String[]{"励志名言","治愈句子","爱情语录","友情语录","伤感说说","个性签名"};
        final String[] cateIdArr = new String[]{"cate1","cate2","cate3","cate4","cate5","cate6"};
        final int[] cateNumArr = new int[]{101,102,103,104,105,106};
        globalCateTitleArr = cateTitleArr;
        //    设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
        builder.setItems(cateTitleArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Category results use the search path with isFromCate true, which adds a lastId
                // to load-more URLs and changes the title and message.
                isFromCate = true;
                globalCategory = cateNumArr[i]; // for list highlight
                String cateId = cateIdArr[i];

                globalCateIdIndex = i;
                globalSearchKeyword = cateId;
                globalSearchPage = 0;
                getInfoFromServerByKeyword(cateId);
                MyTool.qianmingTongji("click_"+cateId);
            }
        });
        builder.show();
    }

    /**
     * Loads the first page at a mark id. For example, id "0" with channel c gives API_URL +
     * "0/pt/c". It resets every mode flag, so the response replaces the list and, for the plain
     * latest list, is cached.
     */
    public void getInfoFromServerById(String id){
        try {
            if (taskIsRunning == true) {
                Toast toast = Toast.makeText(getActivity(), "请稍候，正在努力加载数据...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                navTitle.setText("内容更新中...");
                taskIsRunning = true;
            }
            String url = API_URL + id;
            url += "/pt/"+channel;
            isNext = false; // load more
            isDateFilter = false;
            if(id.equalsIgnoreCase("0")) isFromMark = false;
            isFromSearch = false;
            isFromCate = false;
            globalCategory = 1; // clear cate
            LogUtil.d("getInfoFromServerById url " + url);
            getInfoList(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the next-page URL for the current mode. Search and category are kept because
     * isFromSearch and isFromCate are not reset. For example, keyword k on page 0 moves to page 1
     * and requests API_URL_SEARCH + "k/p/1". A category search also adds "/lastId/" and the id.
     * Any other mode uses API_URL_MORE with the id.
     */
    public void getInfoFromServerMore(String id){
        try {
            if (taskIsRunning == true) {
                Toast toast = Toast.makeText(getActivity(), "请稍候，正在努力加载数据...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                taskIsRunning = true;
            }
            String url = API_URL_MORE + id;
            if(isFromSearch){
                globalSearchPage += 1;
                url = API_URL_SEARCH + Uri.encode(globalSearchKeyword) +"/p/"+globalSearchPage;
                if(isFromCate) url += "/lastId/"+id;
            }
            url += "/pt/"+channel;
            isNext = true;
            isFromMark = false;
            LogUtil.d("getInfoFromServerMore url " + url);
            getInfoList(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * usage: cal date or random;
    * */
    public void getInfoFromServerByDate(String dateStr){
        try {
            if (taskIsRunning == true) {
                Toast toast = Toast.makeText(getActivity(), "请稍候，正在努力加载数据...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                navTitle.setText("内容更新中...");
                taskIsRunning = true;
            }
            // currentDate is set here but is overwritten by the response's "date" field on
            // success.
            String url = API_URL_DATE + dateStr;
            url += "/pt/"+channel;
            LogUtil.d("getInfoFromServerByDate url " + url);
            currentDate = dateStr;
            isNext = false; // load more
            isDateFilter = true;
            isFromMark = false;
            isFromSearch = false;
            isFromCate = false;
            globalCategory = 1; // clear cate

            getInfoList(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getInfoFromServerByKeyword(String keyword){
        try {
            if (taskIsRunning == true) {
                Toast toast = Toast.makeText(getActivity(), "请稍候，正在努力加载数据...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                navTitle.setText("内容更新中...");
                taskIsRunning = true;
            }
            // Builds the URL from globalSearchKeyword and globalSearchPage, not from the
            // parameter, so callers must set both first. For example, keyword k on page 0 with
            // channel c gives API_URL_SEARCH + "k/p/0/pt/c", k percent-encoded.
            String url = API_URL_SEARCH + Uri.encode(globalSearchKeyword) +"/p/"+globalSearchPage;
            url += "/pt/"+channel;
            LogUtil.d("getInfoFromServerByKeyword url " + url);
            // isFromCate is left as the caller set it: true from the category picker and false
            // from the search dialog.
            isNext = false; // load more
            isDateFilter = false;
            isFromMark = false;
            isFromSearch = true;
            getInfoList(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows of sArr, in order, whose title is neither in dArr nor already kept. For
     * example, titles [A, B, A, C] with dArr [C] give [A, B]. The first row is checked only
     * against dArr because the result is still empty. Any row without "title" makes it return
     * null.
     */
    public JSONArray delRepeatSearchData(JSONArray sArr,JSONArray dArr){
        try {
            JSONArray resultArr = new JSONArray();
            for(int sI=0;sI<sArr.length();sI++){
                boolean isRepeat = false;
                if(sI == 0){
                    JSONObject s = (JSONObject) sArr.get(sI);
                    String sTitle = s.get("title").toString();
                    if(dArr != null){
                        for(int dI=0;dI<dArr.length();dI++){
                            JSONObject d = (JSONObject)dArr.get(dI);
                            String dTitle = d.get("title").toString();
                            if(sTitle.equals(dTitle)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    }
                    if(isRepeat == false) resultArr.put(s);
                }else{
                    JSONObject s = (JSONObject) sArr.get(sI);
                    String sTitle = s.get("title").toString();
                    if(dArr != null){
                        for(int dI=0;dI<dArr.length();dI++){
                            JSONObject d = (JSONObject)dArr.get(dI);
                            String dTitle = d.get("title").toString();
                            LogUtil.d("isFromSearch loadmore index_idZ " + dTitle);
                            if(sTitle.equals(dTitle)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    }
                    /*check new changed;*/
                    for(int rI=0;rI<resultArr.length();rI++){
                        JSONObject r = (JSONObject)resultArr.get(rI);
                        String rTitle = r.get("title").toString();
                        if(sTitle.equals(rTitle)) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if(isRepeat == false) resultArr.put(s);
                }
            }
            return resultArr;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends a GET with the app's User-Agent and a 5-second connect timeout. A load-more response
     * is a bare JSON array. Any other response is an object with "totalRow" and "rows", plus the
     * ad fields and, for a date, "date". Any JSON error goes to the failure path.
     */
    protected void getInfoList(final String weburl) {

        LogUtil.d("getInfoList");
        String userAgent = Options.getAppUserAgent();

        RequestParams params = new RequestParams(weburl);
        params.setHeader("User-Agent",userAgent);
        params.setConnectTimeout(5*1000);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String res) {
                LogUtil.d("home web onSuccess");
                // The lock is released first, so the busy guard never outlives a response, whether
                // it succeeds, is empty or fails to parse.
                taskIsRunning = false;
                LogUtil.d("onSuccess json" + res);
                if(res == null){
                    dealPostToTable(null);
                    return;
                }
                if(res.equals("nodata")){
                    dealPostToTable("nodata");
                    return;
                }
                try {
                    // Only the plain latest list is cached. Load-more pages, dates, bookmarks and
                    // searches would otherwise replace the cached home page.
                    if (!isNext && !isDateFilter && !isFromMark && !isFromSearch) {
                        Posts.getInstance().saveHomeCacheData(1, res);
                    }
                    if (isNext) {
                        JSONArray rowsArr = new JSONArray(res);
                        // A search page is checked against the rows already shown, so repeats
                        // across pages are dropped.
                        if(isFromSearch){ // drop rows already in the list
                            rowsArr = delRepeatSearchData(rowsArr, Posts.getInstance().posts1);
                            LogUtil.d("isFromSearch loadmore rowsArr "+rowsArr);
                        }
                        more_posts = rowsArr;
                    } else {
                        JSONObject jsonObj = new JSONObject(res);
                        totalPosts = jsonObj.getInt("totalRow");
                        JSONArray rowsArr = jsonObj.getJSONArray("rows");
                        // A first search page has nothing to compare against, so only duplicates
                        // within itself are removed.
                        if(isFromSearch)  rowsArr = delRepeatSearchData(rowsArr, null); // 自身去重
                        Posts.getInstance().posts1 = rowsArr;

                        // Date and search responses do not update the ad fields, so the values
                        // from the last latest-list response stay in force.
                        if (!isDateFilter && !isFromSearch) {
                            serverAdType = jsonObj.getString("adType");
                            serverAdMore = jsonObj.getString("adMore");
                            nativeAdType = jsonObj.getString("nativeAd");
                            nativeAdIsV = jsonObj.getString("is_v");

                            adapter.nativeAdType = nativeAdType;
                            LogUtil.d("web onSuccess JSONObject serverAdType " + serverAdType);
                        }

                        if (isDateFilter) currentDate = jsonObj.getString("date");
                    }
                    dealPostToTable("suc");
                    // Only the first page of a bookmark, date or search result scrolls to the top.
                    // A plain refresh keeps the position.
                    if (isFromMark || isDateFilter || isFromSearch) {
                        if (!isNext) scrollToListviewTop(list);
                    }
                    // Turned back on here because the last search page turns it off in
                    // dealPostToTable.
                    list.setPullLoadEnable(true);
                } catch (JSONException e) {
                    dealPostToTable(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d("home web onFailure");
                taskIsRunning = false;
                dealPostToTable(null);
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
     * status is null for a failure, "nodata" for an empty result, and anything else for success.
     * Refresh and load-more are stopped at the end in every case.
     */
    protected void dealPostToTable(String status){
        LogUtil.d("dealPostToTable "+status);
        try {
            // Failure and empty results share this branch. The message is the network one unless a
            // date or search mode gives a more specific one.
            if (status == null || "nodata".equals(status)) {
                navTitle.setText("一句心情签名");
                // A failed search load-more gives its page back, so the next one asks for it again.
                if (status == null && isNext && isFromSearch) globalSearchPage -= 1;
                String noDataMsg = "网络连接失败,请下滑刷新重试~";
                // The date message applies only when the server answered "nodata", not on a
                // network failure.
                if ("nodata".equals(status) && isDateFilter)
                    noDataMsg = "小编正在努力更新此天的签名呢，亲可以试试【随机】功能，来一次时空旅行~";
                if ("nodata".equals(status) && isFromSearch) {
                    noDataMsg = "没有搜索到相关关键词的签名。";
                    // An empty search page after page 0 means the results are used up, so pulling
                    // to load more is disabled.
                    if (globalSearchPage > 0) {
                        noDataMsg = "已经全部加载完毕";
                        list.setPullLoadEnable(false);
                        navTitle.setText("搜索");
                    }
                }
                Toast toast = Toast.makeText(getActivity(), noDataMsg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                if (adapter != null) {
                    if (isNext) { // load more data next
                        // posts
                        if (more_posts != null) {
                            int newlen = more_posts.length();
                            JSONArray posts_old = Posts.getInstance().posts1;
                            int oldlen = posts_old.length();
                            for (int i = 0; i < newlen; i++) {
                                posts_old.put(oldlen, more_posts.get(i));
                                oldlen++;
                            }
                            more_posts = null;

                            adapter.refresh = true;
                            adapter.category = globalCategory; // for list highlight
                            adapter.notifyDataSetChanged();

                            // On load-more the banner reloads only when the server's adMore is
                            // "on". Native ads reload on every appended page.
                            if("on".equals(serverAdMore)) {
                                loadBannerAd();
                            }
                            loadNativeAd();
                        }
                    }else {
                        /*cannot use adapter ,becasue footer layout will not update on notifyDataSetChanged*/
                        TextView loadMoreText = rootView.findViewById(R.id.xlistview_footer_hint_textview);
                        loadMoreText.setVisibility(View.VISIBLE);

                        adapter.posts = Posts.getInstance().posts1;
                        adapter.notShowBookmark = false;
                        // Bookmarks are hidden in the adapter for search results and for the
                        // random day.
                        if(isFromSearch)  adapter.notShowBookmark = true;
                        if(isDateFilter&&currentDate.equals("随机"))  adapter.notShowBookmark = true;
                        adapter.category = globalCategory; // for list highlight
                        adapter.notifyDataSetChanged();

                        // The message and title follow the mode: keyword, category with its total,
                        // date or random with its total, or the latest or bookmark list.
                        if(isFromSearch){
                            if(!isFromCate){
                                String message = "搜索到【"+globalSearchKeyword+"】相关的签名";
                                displayMessageBox(message);
                                navTitle.setText("搜索");
                            }else{
                                String cateTitle = globalCateTitleArr[globalCateIdIndex];
                                String message = "获取到分类最新"+totalPosts+"条签名";
                                displayMessageBox(message);
                                navTitle.setText(cateTitle);
                            }
                        }else if(isDateFilter){
                            String message = "";
                            if(!currentDate.equals("随机")) message = "获取到"+currentDate+"的"+totalPosts+"条签名";
                            else message = "随机获取到"+totalPosts+"条签名";
                            navTitle.setText(currentDate);
                            displayMessageBox(message);
                        }else {
                            String message = "获取到最新20条签名，共"+totalPosts+"条";
                            if(isFromMark) message = "从书签处获取到20条签名，共"+totalPosts+"条";
                            displayMessageBox(message);
                            navTitle.setText("一句心情签名");
                        }

                        /*banner or native ad*/
                        loadBannerAd();
                        loadNativeAd();
                    }
                    Posts.getInstance().setUpdateInfo();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after the try/catch on every outcome, so the list's header and footer always leave
        // the loading state, and the refresh time is stamped.
        list.stopRefresh();
        list.stopLoadMore();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        list.setRefreshTime(date);
    }

    /**
     * Views are matched by comparing their tag with a literal using ==. This works only while tags
     * are set from string literals, which Java interns, as navTitle's is.
     */
    class OnButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                if (view.getTag() == "tag") {
                    Posts.getInstance().fromCategory = 1;
                    Intent intent = new Intent(getActivity(), TagActivity.class);
                    startActivity(intent);
                }else if(view.getTag() == "go_top"){ // from down to top
                    scrollToListviewTop(list);
                }
            } catch (Exception e) {
                // The load-more toast shows only for a view tagged "loadmore" whose handling
                // threw.
                if (view.getTag() == "loadmore") {
                    Toast toast = Toast.makeText(getActivity(), "载入更多失败,可能是网络不稳定造成的，可以刷新后重试！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The banner loads only when the server's adType is "qq". Any other value, including the empty
     * reset value, shows no banner.
     */
    protected void loadBannerAd(){
        LogUtil.d("loadBannerAd");
        if("qq".equals(serverAdType))  loadQqBannerAd(); // qq banner
    }

    protected void loadQqBannerAd(){
        // The view is built and put in the container once. Later calls only ask it to load a new
        // ad.
        if(bannerAdView==null){
            LogUtil.d("qq banner new BannerView 2.0");
            adContainer = (LinearLayout)rootView.findViewById(R.id.bannerContainer);
            String placementId = "BANNER_PLACEMENT_ID";
            bannerAdView = new UnifiedBannerView(getActivity(), placementId, this);
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            LogUtil.d("qq banner addView bannerAdView");
        }

        LogUtil.d("qq banner loadAD");
        bannerAdView.loadAD();
    }

    /**
     * The banner is full screen width with a 6.4:1 ratio. For example, a width of 1080 gives a
     * height of round(168.75) = 169.
     */
    private LinearLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new LinearLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADReceive() {}

    @Override
    public void onADClicked() {}

    /**
     * The view is destroyed and set to null so the next loadQqBannerAd builds a new one. The
     * container goes back to wrap_content, so it no longer keeps the fixed height that
     * onADExposure gave it.
     */
    @Override
    public void onADClosed() {
        LogUtil.d("qq banner onADClosed");
        if(bannerAdView!=null){
            LogUtil.d("qq banner bannerAdView = null");
            if (null != bannerAdView) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            adContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onADLeftApplication() {}

    /**
     * The container is sized only when the ad is actually shown, so an empty container takes no
     * space.
     */
    @Override
    public void onADExposure() {
        LogUtil.d("qq banner onADExposure");
        adContainer.setLayoutParams(getUnifiedBannerLayoutParams());
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.d("loadQqBannerAd onNoAd error code: " + adError.getErrorCode() + ", error msg: "
                + adError.getErrorMsg());
    }

    /**
     * Both checks run, but the type holds one value, so at most one kind of native ad loads. "off"
     * or an empty string loads none.
     */
    protected void loadNativeAd(){
        LogUtil.d("loadNativeAd");
        if("qq_u".equals(nativeAdType))  loadQqUnifiedNativeAd(); // qq unified native
        if("qq_e".equals(nativeAdType))   loadQqExpressNativeAd(); // qq express native
    }

    /**
     * Earlier ads are destroyed and the adapter's references cleared before a new request, so the
     * list never shows destroyed ads. The adapter is not notified here, so new ads appear on its
     * next refresh.
     */
    protected void loadQqUnifiedNativeAd(){
        LogUtil.d("loadQqUnifiedNativeAd");
        // 如果之前有广告，请确保自行销毁
        if (gdtUnifiedNativeAds != null && gdtUnifiedNativeAds.size() > 0) {
            for (NativeUnifiedADData ad : gdtUnifiedNativeAds) {
                LogUtil.d("NativeUnifiedAD destroy");
                ad.destroy();
            }
        }
        gdtUnifiedNativeAds.clear();
        adapter.nativeQqAds = null;
        adapter.nativeAdInfo = null;

        // The placement is chosen only when the loader is first built. A later change of
        // nativeAdIsV does not affect it. loadData asks for two ads.
        if (gdtNativeUnifiedAD == null) {
            String placementId = "NATIVE_UNIFIED_PLACEMENT_ID";
            if(nativeAdIsV.equalsIgnoreCase("off")) placementId = "NATIVE_UNIFIED_PLACEMENT_ID_2";
            gdtNativeUnifiedAD = new NativeUnifiedAD(getActivity(), placementId,
                    new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> ads) {
                            LogUtil.d("loadQqUnifiedNativeAd onADLoaded");
                            if (ads != null && ads.size() > 0) {
                                gdtUnifiedNativeAds = ads;
                                adapter.nativeQqAds = gdtUnifiedNativeAds;
                            } else {
                                Log.i("AD_DEMO", "NOADReturn");
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtil.d("loadQqUnifiedNativeAd onNoAd error code: " + adError.getErrorCode()
                                    + ", error msg: " + adError.getErrorMsg());
                        }
                    });
        }
        gdtNativeUnifiedAD.loadData(2);
    }

    /**
     * Works like the unified path: old views are destroyed, the adapter's four express fields are
     * cleared, and two ads are requested. The loader and its video options are built once and
     * reused.
     */
    protected void loadQqExpressNativeAd(){
        LogUtil.d("loadQqExpressNativeAd");
        // 如果之前有广告，请确保自行销毁
        if (gdtExpressNativeAds != null && gdtExpressNativeAds.size() > 0) {
            LogUtil.d("NativeExpressADView gdtExpressNativeAds "+gdtExpressNativeAds);
            for (NativeExpressADView ad : gdtExpressNativeAds) {
                LogUtil.d("NativeExpressADView destroy");
                ad.destroy();
            }
        }
        gdtExpressNativeAds.clear();
        adapter.nativeExpressQqAds = null;
        adapter.nativeExpressQqAdInfo = null;
        adapter.expressView1 = null;
        adapter.expressView2 = null;
        try {
            if (gdtNativeExpressAD == null) {
                gdtNativeExpressAD = new NativeExpressAD(getActivity(), new ADSize(-1, -2), "NATIVE_EXPRESS_PLACEMENT_ID",
                        new NativeExpressAD.NativeExpressADListener() {
                            @Override
                            public void onNoAD(AdError adError) {
                                Log.i(TAG, String.format("loadQqExpressNativeAd onNoAD, error code: %d, error msg: %s",
                                        adError.getErrorCode(),
                                        adError.getErrorMsg()));
                            }
                            @Override
                            public void onADLoaded(List<NativeExpressADView> list) {
                                Log.i(TAG, "loadQqExpressNativeAd onADLoaded: " + list.size());
                                // The delivered list replaces the field and goes to the adapter.
                                // The next load destroys and clears it.
                                gdtExpressNativeAds = list;

                                adapter.nativeExpressQqAds = gdtExpressNativeAds;
                            }
                            @Override
                            public void onRenderFail(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onRenderFail: " + adView.toString());
                            }
                            @Override
                            public void onRenderSuccess(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onRenderSuccess: " + adView.toString());
                            }
                            @Override
                            public void onADExposure(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onADExposure: " + adView.toString());
                            }
                            @Override
                            public void onADClicked(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onADClicked: " + adView.toString());
                            }
                            @Override
                            public void onADClosed(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onADClosed: " + adView.toString());
                            }
                            @Override
                            public void onADLeftApplication(NativeExpressADView adView) {
                                Log.i(TAG, "loadQqExpressNativeAd onADLeftApplication: " + adView.toString());
                            }
                        });
                // 注意：如果您在联盟平台上新建原生模板广告位时，选择了支持视频，那么可以进行个性化设置（可选）
                gdtNativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0)
                        .setAutoPlayMuted(true) // auto play with mute
                        .build());
            }
            gdtNativeExpressAD.loadAD(2);
        }catch (NumberFormatException e){
            LogUtil.d("qq express ad size invalid");
        }

    }

    /**
     * Log tag for the express ad callbacks.
     */
    private static final String TAG = "qq express";
    /**
     * Shows the message with no animation, so it stays until onStart or the end of
     * displayMessageBox's animation hides the box.
     */
    public void displayMessageBox2(String info) {
        messageBox.setVisibility(View.VISIBLE);
        TextView textMessage = (TextView) rootView.findViewById(R.id.textMessage);
        textMessage.setTextColor(Color.WHITE);
        textMessage.setText(info);
    }

    /**
     * Fades in over 600 ms, holds, then fades out from 1000 ms to 1600 ms. The end listener sets
     * the box to GONE so it does not stay on screen.
     */
    public void displayMessageBox(String info) {
        messageBox.setVisibility(View.VISIBLE);
        TextView textMessage = (TextView) rootView.findViewById(R.id.textMessage);
        textMessage.setTextColor(Color.WHITE);
        textMessage.setText(info);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(600);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(600);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                messageBox.setVisibility(View.GONE);
            }
        });
        messageBox.setAnimation(animation);
    }

    /**
     * A smooth scroll can stop short, for example while the list is still flinging. After 100 ms
     * the list jumps straight to row 0 if row 0 is still not first.
     */
    public void scrollToListviewTop(final AbsListView listView){
        listView.smoothScrollToPosition(0);
        /* jump to the top if the smooth scroll did not get there */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                }
            }
        }, 100);
    }

}
