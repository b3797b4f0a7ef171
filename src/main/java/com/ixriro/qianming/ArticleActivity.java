/*
 * A fragment hosted by MenuActivity that lists articles fetched as a JSON array, with
 * pull-to-refresh, load-more paging, opening a row in WebviewActivity and toggling a local
 * bookmark for each row. rowsArray is the shared state: getInfoList replaces it, getInfoListMore
 * appends to it using the last row's id, and MyListViewAdapter and the click listeners read rows
 * from it by position. onViewCreated sets up the activity's shared title bar on every call but
 * builds the list and starts the first load only once, because rootView, myListView and rowsArray
 * are kept in fields. Choosing an entry in BookmarkActivity reloads the list with that bookmark id
 * sent as a query parameter.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.entities.Bookmark;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.special.ResideMenu.ResideMenu;
import com.wangchen.simplehud.SimpleHUD;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArticleActivity extends Fragment implements XListView.IXListViewListener {
    /**
     * Title bar text, put back by hideNetLoading after the "loading" text shown during refreshes.
     */
    protected static final String kNavName = "每日一文";
    protected static final String kGetArticleUrl = "http://news.example/yulu/qm/news37.php";
    /**
     * The id of the last loaded row is appended to fetch the following page.
     */
    protected static final String kGetArticleMoreUrl = "http://news.example/yulu/qm/news37.php?id=";
    /**
     * Inflated once and reused; onCreateView detaches it from any earlier parent before returning
     * it, because a view can have only one parent.
     */
    private View rootView;

    XListView myListView;
    TextView navTitleTextView;
    MyListViewAdapter myListAdapter;
    /**
     * All loaded rows in display order; null until the first successful load, and onViewCreated
     * and getInfoList use that null as a "never loaded" marker.
     */
    JSONArray rowsArray;
    ArrayList<HashMap<String, String>> mylist;
    /**
     * Pages loaded so far: load-more adds one, the "nodata" reply and network errors take it back,
     * refresh and bookmark jumps reset it to 1. It is not sent to the server.
     */
    int curPage;
    /**
     * Row index of the last read or bookmark click, taken from the clicked view's tag;
     * bookmarkWeibo reads it.
     */
    int clickRow;
    int runCount;
    boolean justUpdateListView;
    //unimager
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayImgOptions;
    /**
     * When positive, getInfoList sends it as the bookmarkId query parameter; refresh sets it back
     * to 0.
     */
    int bookmark_id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) rootView = inflater.inflate(R.layout.activity_news, null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d("article onViewCreated");
        // Assumes the host is MenuActivity; the title bar views belong to the activity, not to
        // this fragment's view.
        MenuActivity ctxt = (MenuActivity) getActivity();
        navTitleTextView = (TextView) ctxt.findViewById(R.id.nav_title);
        navTitleTextView.setText(kNavName);
        OnButtonClickListener btnClickListener = new OnButtonClickListener();
        navTitleTextView.setTag("go_top");
        navTitleTextView.setOnClickListener(btnClickListener);
        ctxt.getResideMenu().setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        ctxt.findViewById(R.id.title_bar_right_bookmark).setVisibility(View.GONE);
        Button rightBarBookmark2View = (Button) ctxt.findViewById(R.id.title_bar_right_bookmark2);
        rightBarBookmark2View.setVisibility(View.VISIBLE);
        ctxt.findViewById(R.id.title_bar_right_share).setVisibility(View.GONE);

        rightBarBookmark2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookmarkList();
            }
        });

        // Everything above repeats on each view creation; everything below runs only while
        // myListView is still null.
        if (myListView != null) return;
        LogUtil.d("article onViewCreated 2");
        MyTool.qianmingTongji("open_article");
        if (rowsArray != null) return;
        myListView = (XListView) ctxt.findViewById(R.id.lv_news);
        myListAdapter = new MyListViewAdapter();
        //下拉刷新 getInfoList()
        myListView.setPullRefreshEnable(true);
        //上拉读取 getInfoListMore()
        myListView.setPullLoadEnable(true);
        myListView.setXListViewListener(this);

        // getInfoList only starts the request; its callback comes later, after displayImgOptions
        // below is set for the adapter's getView.
        getInfoList();
        // RGB_565 stores two bytes per pixel instead of four, and resetViewBeforeLoading clears a
        // recycled ImageView before its new image arrives.
        displayImgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        curPage = 1;

    }

    /**
     * 系统对fragment的调用，可以重写为实现复杂事件
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        LogUtil.d("article onRefresh");
        navTitleTextView.setText("内容载入中...");
        // A refresh drops any bookmark position, so the plain list URL is requested.
        curPage = 1;
        bookmark_id = 0;
        getInfoList();
    }

    /**
     * 上拉读取
     */
    public void onLoadMore() {
        LogUtil.d("article onLoadMore");
        getInfoListMore();
    }

    private void openBookmarkList() {
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cateId", "article");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 matches openBookmarkList. The extra must be an integer string, or
        // parseInt throws NumberFormatException.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String id = intent.getStringExtra("goto_weibo_id");
            LogUtil.d("goto_weibo_id " + id);
            bookmark_id = Integer.parseInt(id);
            // Same reload as onRefresh, but with bookmark_id kept so getInfoList adds it to the
            // URL.
            navTitleTextView.setText("内容载入中...");
            curPage = 1;
            getInfoList();
        }
    }

    /**
     * 隐藏网络读取指示器
     */
    private void hideNetLoading() {
        // Called from both the success and error paths of getInfoList, so the HUD, title text and
        // both pull indicators are reset however the request ends.
        SimpleHUD.dismiss();
        navTitleTextView.setText(kNavName);
        myListView.stopRefresh();
        myListView.stopLoadMore();

        // 刷新时间
        String nowtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        // The shown refresh time is when this request finished, not a time taken from the server
        // data.
        myListView.setRefreshTime(nowtime);
    }

//数据读取 开始！

    /**
     * 网络获得消息列表信息-json方式
     */
    private void getInfoList() {
        String targetURL;
        // For example, bookmark_id 42 requests kGetArticleUrl followed by "?bookmarkId=42".
        if (bookmark_id > 0) {
            targetURL = kGetArticleUrl + "?bookmarkId=" + bookmark_id;
        } else {
            targetURL = kGetArticleUrl;
        }
        String appUserAgent = Options.getAppUserAgent();
        RequestParams params = new RequestParams(targetURL);
        params.setHeader("User-Agent", appUserAgent);
        // Only this first-page request sets a 5 second connect timeout; load-more keeps the
        // library default.
        params.setConnectTimeout(5 * 1000);
        // The full-screen HUD appears only before anything has loaded; later refreshes rely on the
        // pull header and title text.
        if (rowsArray == null) SimpleHUD.showLoadingMessage(getActivity(), "内容载入中...", true);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d("article web onSuccess " + result);
                hideNetLoading();
                try {
                    // The whole list is replaced, so a refresh discards any pages appended by
                    // load-more.
                    rowsArray = new JSONArray(result); // 全局变量
                    setNewsListView();
                } catch (JSONException je) {
                    // On a parse failure rowsArray keeps its previous rows.
                    Toast.makeText(getActivity(), "服务器维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("article web onFailure");
                hideNetLoading();
                Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getInfoListMore() {
        String lastId = "";
        // If rowsArray is empty, index is -1, get throws JSONException and lastId stays empty, so
        // the URL ends in "id=".
        int index = rowsArray.length() - 1;
        try {
            JSONObject indexRow = (JSONObject) rowsArray.get(index);
            lastId = indexRow.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counted before the reply arrives; the failure branches below take it back.
        curPage += 1;
        String url = kGetArticleMoreUrl + lastId;
        LogUtil.d("getLastUrl:" + url);
        // 读取字符串
        String appUserAgent = Options.getAppUserAgent();
        RequestParams params = new RequestParams(url);
        params.setHeader("User-Agent", appUserAgent);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d("article more web onSuccess " + result);
                myListView.stopLoadMore();
                // The server marks the end of the list with the text "nodata", compared without
                // regard to case.
                if (result.equalsIgnoreCase("nodata")) {
                    curPage -= 1;
                    Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONArray dbArray = new JSONArray(result);
                    for (int i = 0; i < dbArray.length(); i++) {
                        JSONObject obj = dbArray.getJSONObject(i);
                        // New rows are appended in reply order; notifyDataSetChanged makes the
                        // list re-read getCount and draw them.
                        rowsArray.put(obj);
                    }
                    justUpdateListView = true;
                    myListAdapter.notifyDataSetChanged();
                } catch (JSONException je) {
                    // Any other reply that is not a JSON array is reported as the end of the list.
                    Toast.makeText(getActivity(), "最后一页了!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("article more web onFailure");
                curPage -= 1;
                myListView.stopLoadMore();
                Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

//数据读取 结束！

    /**
     * 显示或着更新已存读获得的数据
     */
    private void setNewsListView() {
        if (rowsArray != null) {
            justUpdateListView = true;
            // Setting the adapter again makes the list rebuild every row from the replaced
            // rowsArray.
            myListView.setAdapter(myListAdapter);
        } else {
            System.out.println("no database");
        }

    }

    protected class OnReadButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the row position set on readLayout in getView.
            clickRow = (Integer) v.getTag();
            Log.d("xxx", "clickRow " + clickRow);
            try {
                // If the row lacks id, title or pic, the JSONException is swallowed and nothing
                // opens.
                JSONObject obj = (JSONObject) rowsArray.get(clickRow);
                Intent intent = new Intent(getActivity().getApplicationContext(), WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", obj.getString("id"));
                bundle.putString("title", obj.getString("title"));
                bundle.putString("pic", obj.getString("pic"));
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (JSONException t) {
            }
        }
    }

    /**
     * 收藏
     */
    private void bookmarkWeibo(View v) {
        // Toggles a bookmark for row clickRow: if one with the same news_id exists it is deleted,
        // otherwise a new one is saved, and the button background shows the new state.
        DbManager db = x.getDb(Options.getDbOptions());
        Bookmark bookmark = new Bookmark();
        String errMsg = "";
        Button bookmarkBtn = (Button) v;

        try {
            JSONObject obj = (JSONObject) rowsArray.get(clickRow);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            String dateString = sdf.format(new java.util.Date());
            bookmark.news_id = obj.getString("id");
            bookmark.title = obj.getString("title");
            bookmark.pic = obj.getString("pic");
            bookmark.cTime = obj.getString("cTime");
            // timeStr holds the day the bookmark was made, in yyyy-MM-dd form, while cTime is
            // copied from the row.
            bookmark.timeStr = dateString;
            Bookmark existing = db.selector(Bookmark.class)
                    .where("news_id", "=", obj.getString("id")).findFirst();
            if (existing != null) {
                db.delete(Bookmark.class, WhereBuilder.b("news_id", "=", obj.getString("id")));
                errMsg = "移除书签成功!";
                bookmarkBtn.setBackgroundResource(R.drawable.cell_bookmark);
            } else {
                db.save(bookmark);
                errMsg = "放入书签成功!";
                bookmarkBtn.setBackgroundResource(R.drawable.cell_bookmark_sel);
            }
        } catch (JSONException e) {
            errMsg = "放入书签失败!";
        } catch (Throwable throwable) {
            errMsg = "放入书签失败!";
        }
        // Reference comparison works here because errMsg was assigned this same string literal and
        // Java interns literals; only failures show a message, successes show none.
        if (errMsg == "放入书签失败!") {
            SimpleHUD.showErrorMessage(getActivity(), errMsg);
        }
    }

    protected class OnBookmarkButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickRow = (Integer) v.getTag();
            LogUtil.d("OnBookmarkButtonClickListener " + clickRow);
            bookmarkWeibo(v);
        }
    }

    protected class OnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag was set with the same literal in onViewCreated, so the reference
                // comparison holds.
                if (v.getTag() == "go_top") {
                    scrollToListviewTop(myListView);
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }

    // 回到listview顶部
    public void scrollToListviewTop(final AbsListView listView) {
        listView.smoothScrollToPosition(0);
        final Handler handler = new Handler();
        // If the smooth scroll has not reached the top after 100 ms, setSelection jumps straight
        // to row 0.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    //再次调用快速滚动到顶部的方法
                    listView.setSelection(0);
                }
            }
        }, 100);
    }


    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads rowsArray directly, so the adapter is attached only after rowsArray is set, in
            // setNewsListView.
            return rowsArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are never fetched through getItem or getItemId; getView and the click listeners
            // read rowsArray by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private static final String TAG = "MyListViewAdapter";



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.d("articlecell position " + position);
            View view;
            final ViewHolder holder;
            if (convertView == null) {
                LogUtil.d("articlecell new viewHolder");
                view = getActivity().getLayoutInflater().inflate(R.layout.news_list_item, null);
                holder = new ViewHolder();
                holder.bookName = (TextView) view.findViewById(R.id.book_name);
                holder.bookTime = (TextView) view.findViewById(R.id.book_time);
                holder.bookImageView = (ImageView) view.findViewById(R.id.book_icon);
                holder.readLayout = (LinearLayout) view.findViewById(R.id.book_full_layout);
                holder.bookmarkBtn = (Button) view.findViewById(R.id.buttonBookmark);
                // The holder is stored under a keyed tag, because the view's plain tag is not used
                // for it.
                view.setTag(R.id.tag_article_cell, holder);
            } else {
                view = convertView;
                LogUtil.d("articlecell old viewHolder");
                holder = (ViewHolder) view.getTag(R.id.tag_article_cell);
            }
            try {
                JSONObject obj = (JSONObject) rowsArray.get(position);
                holder.bookName.setText(obj.getString("title"));
                // The option is read on every bind: size0 to size4 map to 15, 16, 17, 20 and 23,
                // and a missing or unknown value keeps 17. Half a point is then taken off, so
                // size3 gives 19.5 sp.
                String titleFontSizeOption = ACache.get(getActivity()).getAsString("title_font_size");
                float titleFontSize = 17;

                if (titleFontSizeOption != null) {

                    if (titleFontSizeOption.equals("size0")) {
                        titleFontSize = 15;
                    }

                    if (titleFontSizeOption.equals("size1")) {
                        titleFontSize = 16;
                    }

                    if (titleFontSizeOption.equals("size2")) {
                        titleFontSize = 17;
                    }

                    if (titleFontSizeOption.equals("size3")) {
                        titleFontSize = 20;
                    }

                    if (titleFontSizeOption.equals("size4")) {
                        titleFontSize = 23;
                    }
                }
                titleFontSize -= 0.5;
                holder.bookName.setTextSize(titleFontSize);
                holder.bookTime.setText(obj.getString("cTime"));
                Context context = getActivity().getApplicationContext();

                // The image width is the screen width minus 16 dp, and the height is 230 dp. For
                // example, at 1080 px and density 2: sideMargin = (int)(0.5 + 32) = 32, width
                // 1048, height 460.
                int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
                float density = getActivity().getResources().getDisplayMetrics().density;
                int sideMargin = (int) (0.5f + density * 16);
                holder.bookImageView.getLayoutParams().width = displayWidth - sideMargin;
                holder.bookImageView.getLayoutParams().height = (int) (density * 230);

                final String imageUrl = obj.getString("pic");
                // The tag records the URL only after a load completes, and is cleared when another
                // load starts. A recycled view already showing this URL skips the reload.
                String imageTag = (String) holder.bookImageView.getTag();
                if (imageTag == null || !imageTag.equals(imageUrl)) {
                    holder.bookImageView.setTag(null);
                    imageLoader.displayImage(imageUrl, holder.bookImageView, displayImgOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Marks the view as showing this URL, which the check above uses on
                            // the next bind.
                            holder.bookImageView.setTag(imageUrl);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });


                }

                // The bookmark state is read from the database on every bind, so the icon shows
                // changes made in bookmarkWeibo or BookmarkActivity once the row is drawn again. A
                // database error leaves whatever background the recycled view had.
                DbManager db = x.getDb(Options.getDbOptions());
                try {
                    Bookmark bookmark = db.selector(Bookmark.class)
                            .where("news_id", "=", obj.getString("id")).findFirst();
                    if (bookmark != null) {
                        holder.bookmarkBtn.setBackgroundResource(R.drawable.cell_bookmark_sel);
                    } else {
                        holder.bookmarkBtn.setBackgroundResource(R.drawable.cell_bookmark);
                    }
                } catch (Throwable throwable) {
                }

                OnReadButtonClickListener readBtnOnClick = new OnReadButtonClickListener();
                // Positions are set on every bind because a recycled view still carries the
                // previous row's position.
                holder.readLayout.setTag(position);
                holder.readLayout.setOnClickListener(readBtnOnClick);

                OnBookmarkButtonClickListener bookmarkBtnOnClick = new OnBookmarkButtonClickListener();
                holder.bookmarkBtn.setTag(position);
                holder.bookmarkBtn.setOnClickListener(bookmarkBtnOnClick);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    /**
     * Child views of one row, looked up once when the row is inflated and reused while the view is
     * recycled.
     */
    class ViewHolder {
        TextView bookName;
        TextView bookTime;
        ImageView bookImageView;
        LinearLayout readLayout;
        Button bookmarkBtn;
    }
}
