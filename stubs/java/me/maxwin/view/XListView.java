/*
 * Stand-in for the XListView library (me.maxwin.view), written for this project.
 * A ListView with a refresh header and a load-more footer. Pulling down at the top and letting go
 * calls onRefresh(); reaching the end while scrolling, or tapping the footer, calls onLoadMore().
 * The footer's hint TextView has the id xlistview_footer_hint_textview (stubs/res/values/ids.xml).
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.maxwin.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_LOADING = "正在加载...";
    private static final String HEADER_PULL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新数据";
    private static final String HEADER_REFRESHING = "正在刷新...";

    private IXListViewListener listener;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private LinearLayout footerContent;
    private TextView footerHint;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean downAtTop;
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastAutoLoadCount = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(0, pad, 0, pad);
        headerContent.setVisibility(GONE);
        headerHint = new TextView(context);
        headerHint.setText(HEADER_PULL);
        headerContent.addView(headerHint);
        headerTime = new TextView(context);
        headerContent.addView(headerTime);
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        // Added here, before any setAdapter, so the adapter is wrapped with the header and footer.
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, pad, 0, pad);
        footerContent.setVisibility(GONE);
        footerHint = new TextView(context);
        footerHint.setId(R.id.xlistview_footer_hint_textview);
        footerHint.setText(FOOTER_NORMAL);
        footerContent.addView(footerHint);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /**
     * Shows or hides the footer; a hidden footer loads nothing.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerContent.setVisibility(GONE);
        }
    }

    /**
     * Ends a pending load; the footer hint goes back to its normal text (only then, so a text the
     * app set afterwards stays).
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerHint.setText(FOOTER_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText(HEADER_REFRESHING);
        headerContent.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        footerHint.setText(FOOTER_LOADING);
        listener.onLoadMore();
    }

    /** The first row shows in full; the header has no height, so the list may lay it out as scrolled off. */
    private boolean isAtTop() {
        return getFirstVisiblePosition() <= getHeaderViewsCount()
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float threshold = 60 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downAtTop = isAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnabled && downAtTop && !refreshing && ev.getY() > downY) {
                    headerHint.setText(ev.getY() - downY > threshold ? HEADER_READY : HEADER_PULL);
                    headerContent.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullRefreshEnabled && downAtTop && !refreshing && ev.getY() - downY > threshold) {
                    startRefresh();
                } else if (!refreshing) {
                    headerContent.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    headerContent.setVisibility(GONE);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * While the user scrolls, showing the last row starts a load; once for each list length, so a
     * list that got nothing more does not load again and again.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE && pullLoadEnabled && !loadingMore
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != lastAutoLoadCount) {
            lastAutoLoadCount = totalItemCount;
            startLoadMore();
        }
    }
}
