/*
 * Shows the bookmarks saved in the local xUtils database as a pull-to-refresh list, ten rows per
 * page with the highest id first. Each row can be deleted or opened; opening returns the row's
 * news_id to the calling activity and closes this screen. The field rowsArray is the one list the
 * adapter draws from: getInfoList rebuilds it, getInfoListMore appends to it and delWeibo drops a
 * row from it. The row click listeners store the tapped position in clickRow before delWeibo or
 * the jump handler reads it.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.entities.Bookmark;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.Options;
import com.ixriro.qianming.tool.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class BookmarkActivity extends Activity implements IXListViewListener {

    /**
     * The tag holds the row position set in getView. clickRow must be assigned before delWeibo
     * runs, because delWeibo reads the row from it.
     */
    protected class OnDelButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            clickRow = (Integer) v.getTag();
            delWeibo();
        }
    }

    /**
     * Sends the row's news_id back as "goto_weibo_id" with RESULT_OK and then finishes. If the row
     * has no news_id, the JSONException is swallowed and the activity stays open.
     */
    protected class OnJumpButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            clickRow = (Integer) v.getTag();
            try {
                JSONObject rowData = (JSONObject) rowsArray.get(clickRow);
                String newsId = rowData.getString("news_id");
                Intent result = new Intent();
                result.putExtra("goto_weibo_id", newsId);
                setResult(RESULT_OK, result);
                finish();

            } catch (JSONException e) {
            }
        }
    }

    /**
     * Used as the query limit. The first page's offset is pageSize * 0 = 0.
     */
    int pageSize = 10;
    /**
     * Reset to 0 by getInfoList and incremented by getInfoListMore, though later pages take their
     * offset from rowsArray.length().
     */
    int pageIndex;
    /**
     * Stays false until the adapter is attached. onRefresh clears it, so a reload attaches the
     * adapter again instead of only notifying it.
     */
    boolean alreadyLoadListView;
    XListView myListView;
    ArrayList<HashMap<String, String>> mylist;
    MyListViewAdapter myListAdapter;
    /**
     * Holds one JSONObject per listed bookmark in display order. The adapter's row count and
     * content come straight from it.
     */
    JSONArray rowsArray;
    DbManager.DaoConfig daoConfig;
    int clickRow;
    int runCount;
    TextView navTitleTextView;
    /**
     * Read in getView for the title font size setting.
     */
    ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that the layout inflates with this theme.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
        setContentView(R.layout.activity_bookmark);

        mCache = ACache.get(this);

        navTitleTextView = (TextView) findViewById(R.id.titleBookmark);
        Button buttonBack = (Button) findViewById(R.id.buttonBackBookmark);
        buttonBack.setVisibility(View.VISIBLE);

        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {

                finish();
            }
        });

        myListView = (XListView) findViewById(R.id.lv_news);
        // Created here but attached only by setNewsListView on the first load.
        myListAdapter = new MyListViewAdapter();
        // Turns on the footer's load-more, which calls onLoadMore.
        myListView.setPullLoadEnable(true);
        myListView.setXListViewListener(this);

        alreadyLoadListView = false;
        // Every query and delete in this class opens the database with this same config.
        daoConfig = Options.getDbOptions();

        getInfoList();
    }

    @Override
    protected void onResume() {

        LogUtil.d("on Resume");

        super.onResume();
    }


    @Override
    public void onRefresh() {
        // Clearing the flag makes getInfoList re-attach the adapter to the freshly rebuilt
        // rowsArray.
        alreadyLoadListView = false;
        getInfoList();
    }

    @Override
    public void onLoadMore() {
        getInfoListMore();
    }


    /**
     * Starts a smooth scroll to the top. If row 0 is still not first visible after 100 ms,
     * setSelection jumps there directly.
     */
    public void scrollToListviewTop(final AbsListView view) {
        view.smoothScrollToPosition(0);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (view.getFirstVisiblePosition() > 0) {
                    view.setSelection(0);
                }

            }
        }, 100);
    }


    /**
     * Restores the title and ends both the header refresh and the footer load animations,
     * whichever one is running.
     */
    private void hideNetLoading() {

        navTitleTextView.setText("书签");
        myListView.stopRefresh();
        myListView.stopLoadMore();
        myListView.setRefreshTime("刚刚");

    }

    /**
     * Loads the first page of bookmarks from the database
     */
    private void getInfoList() {
        hideNetLoading();
        rowsArray = new JSONArray();

        try {
            DbManager db = x.getDb(daoConfig);
            pageIndex = 0;
            // In xUtils, orderBy(column, true) sorts in descending order, so newer ids come first.
            List<Bookmark> bookmarkList = db.selector(Bookmark.class).orderBy("id", true).limit(pageSize).offset(pageSize * pageIndex).findAll();
            // The adapter is still attached with zero rows, so a refresh that finds nothing clears
            // the list, and the footer reports that there are no bookmarks.
            if(bookmarkList == null || bookmarkList.size() == 0){

                setNewsListView();
                TextView footerHintTextView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
                footerHintTextView.setText("暂无书签数据");
                return;
            }

            for (int i = 0; i < bookmarkList.size(); i++) {
                // The adapter later reads the keys "title", "timeStr" and "news_id" from these
                // objects.
                rowsArray.put(bookmarkList.get(i).getJSONObject());
            }

            setNewsListView();

            TextView footerHintTextView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
            footerHintTextView.setText("查看更多");



        } catch (Throwable ex) {

        }


    }

    /**
     * Appends the next page of bookmarks to the list
     */
    private void getInfoListMore() {
        myListView.stopLoadMore();
        // If the first page was empty there is nothing to continue from, so no query runs.
        if (rowsArray.length() == 0) {

            TextView footView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
            footView.setText("暂无书签数据");
            return;
        }

        try {
            DbManager db = x.getDb(daoConfig);
            // The page advances before the query, which reads on from the rows already listed, so
            // a row deleted from an earlier page leaves none of the later rows out.
            pageIndex++;
            // Example: ten rows are loaded and one is deleted, leaving a length of 9. Offset 9
            // then skips exactly the nine rows still shown.
            List<Bookmark> bookmarkList = db.selector(Bookmark.class).orderBy("id", true).limit(pageSize).offset(rowsArray.length()).findAll();

            if (bookmarkList.size() == 0) {
                Toast.makeText(this, "没有更多书签了!", Toast.LENGTH_SHORT).show();
                return;
            }

            for (int i = 0; i < bookmarkList.size(); i++) {
                rowsArray.put(bookmarkList.get(i).getJSONObject());
            }

            // The adapter is already attached here, so a notify is enough to show the appended
            // rows.
            myListAdapter.notifyDataSetChanged();

        } catch (Throwable ex) {
            Toast.makeText(this, "没有更多书签了!", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * setlistview
     */
    private void setNewsListView() {

        if (rowsArray != null) {

            // On a repeat load only a redraw is needed. The first load attaches the adapter, which
            // also draws the rows.
            if (alreadyLoadListView) {
                myListAdapter.notifyDataSetChanged();
            } else {
                myListView.setAdapter(myListAdapter);
                alreadyLoadListView = true;
            }

        } else {
            System.out.println("no database");
        }

    }

    /**
     * Removes the tapped bookmark from the database by its news_id, then from rowsArray. Any
     * database row sharing that news_id is deleted as well.
     */
    private void delWeibo() {

        DbManager db = x.getDb(daoConfig);
        String newsId;

        try {
            // If the row has no news_id, the method returns before anything is deleted.
            JSONObject rowData = (JSONObject) rowsArray.get(clickRow);
            newsId = rowData.getString("news_id");

        } catch (JSONException ex) {
            return;
        }

        try {
            db.delete(Bookmark.class, WhereBuilder.b("news_id", "=", newsId));

            // Copies every row except clickRow in their original order, so later rows each shift
            // up by one position.
            JSONArray tmpRowsArray = new JSONArray();
            if (rowsArray != null) {
                for (int i = 0; i < rowsArray.length(); i++) {
                    if (i != clickRow) {
                        tmpRowsArray.put(rowsArray.get(i));
                    }
                }
            }

            rowsArray = tmpRowsArray;
            // The redraw rebinds the visible rows, which resets their position tags to the shifted
            // indices.
            myListAdapter.notifyDataSetChanged();


        } catch (Throwable ex) {

        }


    }

    /**
     * Rows are fetched by position from rowsArray inside getView rather than through getItem.
     */
    class MyListViewAdapter extends BaseAdapter {
        public int getCount() {
            return rowsArray.length();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }


        // 获取每一行的view
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row view is inflated only when no recycled view is passed in. Otherwise
                // the recycled one is rebound below.
                convertView = getLayoutInflater().inflate(R.layout.view_bookmark_container, null);
            }


            try {
                JSONObject rowData = (JSONObject) rowsArray.get(position);
                TextView postTitle = (TextView) convertView.findViewById(R.id.postTitle);
                TextView postDate = (TextView) convertView.findViewById(R.id.postDate);

                //手动设置单元格 上下间距为15dp
                float density = BookmarkActivity.this.getResources().getDisplayMetrics().density;
                // Converts dp to px with rounding. At a density of 2.0, 5 dp gives (int)10.5 = 10
                // px and 15 dp gives (int)30.5 = 30 px.
                int paddingHorizontal = (int) (5 * density + 0.5f);
                int paddingVertical = (int) (15 * density + 0.5f);
                postTitle.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);


                postTitle.setText(rowData.getString("title"));
                float fontSize = 17f;

                // The cached keys "size0" to "size4" map to 15, 16, 17, 20 and 23. A missing or
                // unknown value keeps the default of 17.
                String fontSizeStr = mCache.getAsString("title_font_size");
                LogUtil.d("fontSizeStr " + fontSizeStr);
                if(fontSizeStr !=null ){
                    fontSize = fontSizeStr.equals("size0")?15f:fontSize;
                    fontSize = fontSizeStr.equals("size1")?16f:fontSize;
                    fontSize = fontSizeStr.equals("size2")?17f:fontSize;
                    fontSize = fontSizeStr.equals("size3")?20f:fontSize;
                    fontSize = fontSizeStr.equals("size4")?23f:fontSize;

                }

                // Half a point is taken off each size. For example, "size3" gives 19.5, which
                // setTextSize applies in sp.
                postTitle.setTextSize((float) (fontSize - 0.5));


                postDate.setText(rowData.getString("timeStr"));

                OnDelButtonClickListener onDelButtonClickListener = new OnDelButtonClickListener();
                LinearLayout buttonDelContainer = (LinearLayout) convertView.findViewById(R.id.buttonDelContainer);
                // The tag is set again on every bind because recycled views would otherwise carry
                // another row's position.
                buttonDelContainer.setTag(position);
                buttonDelContainer.setOnClickListener(onDelButtonClickListener);


                OnJumpButtonClickListener onJumpButtonClickListener = new OnJumpButtonClickListener();
                LinearLayout buttonJumpContainer = (LinearLayout) convertView.findViewById(R.id.buttonJumpContainer);
                buttonJumpContainer.setTag(position);
                buttonJumpContainer.setOnClickListener(onJumpButtonClickListener);


            } catch (JSONException e) {
                // If a key is missing, binding stops at that field, so a recycled view can keep
                // text from its earlier row.
                e.printStackTrace();
            }


            return convertView;
        }

    }
}
