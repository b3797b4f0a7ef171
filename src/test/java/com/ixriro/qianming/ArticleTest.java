/*
 * Drives the article screen opened from the left menu against StubServer. It covers paging by 10,
 * opening a row in WebviewActivity, and toggling bookmarks kept in the xUtils database. It also
 * covers the bookmarks screen with its own paging, deletion and jump back, and the pull and
 * failure rules. Expected values follow the server data: the newest article is 825, there are 25
 * in all, and a jump to 810 yields a single page.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixriro.qianming.entities.Bookmark;
import com.ixriro.qianming.tool.Options;

import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xutils.x;

import stubserver.StubServer;

/** Issue 8: the articles from the left menu, reading one, bookmarks and the bookmarks screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleTest {

    private static ArticleActivity open(MenuActivity activity) {
        // Host.menu picks the left-menu entry by its label; rowsArray stays null until the first
        // answer is in, so the wait ends once there are rows to check.
        Host.menu(activity, "美文");
        ArticleActivity art = (ArticleActivity) activity.articleFragment;
        Host.waitFor(() -> art.rowsArray != null);
        return art;
    }

    /** The view with this id (tagged with its row's position) in row i, scrolled into sight. */
    private static View row(XListView list, int i, int id) {
        // XListView positions count its header views, so row i sits at i plus the header count;
        // idling the looper lets the scroll and layout finish before children are read.
        list.setSelection(i + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < list.getChildCount(); c++) {
            View v = list.getChildAt(c).findViewById(id);
            // Matching the tag rather than the child index finds the row whatever the first
            // visible position is; a null tag just fails equals.
            if (v != null && Integer.valueOf(i).equals(v.getTag())) return v;
        }
        throw new AssertionError("row " + i + " not shown");
    }

    /** Taps the list's load-more footer. */
    private static void more(XListView list) {
        ((View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
    }

    private static String id(ArticleActivity art, int i) {
        // optString gives "" when the row has no id field.
        return art.rowsArray.optJSONObject(i).optString("id");
    }

    private static String toast() {
        // Any earlier toast satisfies the wait, which is why tests call ShadowToast.reset before
        // expecting a new text.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Bookmark bookmarkOf(String newsId) throws Exception {
        // Gives the first Bookmark whose news_id matches, or null when none is stored, as after a
        // deletion.
        return x.getDb(Options.getDbOptions()).selector(Bookmark.class).where("news_id", "=", newsId).findFirst();
    }

    @Test
    public void listShowsTenThenMoreThenTheEnd() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        assertEquals(10, art.rowsArray.length());
        TextView title = (TextView) row(art.myListView, 0, R.id.book_full_layout).findViewById(R.id.book_name);
        assertEquals(art.rowsArray.getJSONObject(0).getString("title"), title.getText().toString());
        more(art.myListView);
        Host.waitFor(() -> art.rowsArray.length() == 20);
        // Load-more asks for the page after the last shown row by that row's id (row 9 of the
        // first ten), not by a page number.
        assertTrue(((List<?>) StubServer.state().get("requests")).contains("/yulu/qm/news37.php?id=" + id(art, 9)));
        more(art.myListView);
        // With 25 articles in all, the third page holds only 5.
        Host.waitFor(() -> art.rowsArray.length() == 25);
        more(art.myListView);
        assertEquals("已经是最后一页了", toast());
        assertEquals(25, art.rowsArray.length());
    }

    @Test
    public void rowOpensTheArticleInWebview() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        row(art.myListView, 3, R.id.book_full_layout).performClick();
        // The click starts WebviewActivity; building it from that intent means the title and id
        // checked are the ones the row sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(art.rowsArray.getJSONObject(3).getString("title"), ((TextView) web.findViewById(R.id.navTitle)).getText().toString());
        assertEquals(WebviewActivity.kArticlePageUrl + id(art, 3), shadowOf(web.web).getLastLoadedUrl());
    }

    @Test
    public void bookmarkButtonTogglesTheBookmark() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        View button = row(art.myListView, 0, R.id.buttonBookmark);
        button.performClick();
        row(art.myListView, 1, R.id.buttonBookmark).performClick();
        // 825 is the newest article in the server data, so row 0's bookmark carries that id.
        assertEquals("825", bookmarkOf(id(art, 0)).news_id);
        assertEquals(art.rowsArray.getJSONObject(1).getString("title"), bookmarkOf(id(art, 1)).title);
        assertEquals(R.drawable.cell_bookmark_sel, shadowOf(button.getBackground()).getCreatedFromResId());
        // A second tap on the same row deletes the record and restores the plain icon.
        row(art.myListView, 0, R.id.buttonBookmark).performClick();
        assertNull(bookmarkOf(id(art, 0)));
        assertEquals(R.drawable.cell_bookmark, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void bookmarksScreenPagesDeletesAndJumps() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        more(art.myListView);
        Host.waitFor(() -> art.rowsArray.length() == 20);
        // Twelve bookmarks made in order of rows 0 to 11, so row 11's is the newest.
        for (int i = 0; i < 12; i++) row(art.myListView, i, R.id.buttonBookmark).performClick();

        activity.findViewById(R.id.title_bar_right_bookmark2).performClick();
        // The screen is started for a result, which carries the chosen jump back to the main
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        BookmarkActivity marks = Robolectric.buildActivity(BookmarkActivity.class, started).setup().get();
        assertEquals(10, marks.rowsArray.length());
        assertEquals(id(art, 11), marks.rowsArray.getJSONObject(0).getString("news_id")); // newest first

        String deleted = marks.rowsArray.getJSONObject(1).getString("news_id");
        row(marks.myListView, 1, R.id.buttonDelContainer).performClick();
        assertEquals(9, marks.rowsArray.length());
        assertNull(bookmarkOf(deleted));
        more(marks.myListView); // the two rows after the first page, none left out
        // 12 made minus 1 deleted leaves 11; with 9 shown, the next page has to start after those
        // 9, not at 10, to bring both remaining rows.
        assertEquals(11, marks.rowsArray.length());
        assertEquals(id(art, 0), marks.rowsArray.getJSONObject(10).getString("news_id"));
        more(marks.myListView);
        assertEquals("没有更多书签了!", ShadowToast.getTextOfLatestToast());

        String chosen = marks.rowsArray.getJSONObject(2).getString("news_id");
        row(marks.myListView, 2, R.id.buttonJumpContainer).performClick();
        // Hands the bookmarks screen's result to the main activity as the system would when that
        // screen closes.
        shadowOf(activity).receiveResult(started, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
        // The list reloads as one page of 10 starting at the chosen article.
        Host.waitFor(() -> art.rowsArray.length() == 10);
        assertEquals(chosen, id(art, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowBoundAgainShowsItsOwnPicture() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        more(art.myListView);
        Host.waitFor(() -> art.rowsArray.length() == 20);
        // Row 19 is the last of the two pages; Host's shared picture check gets the adapter, the
        // list and the icon view id.
        Host.rowBoundAgainShowsItsOwnPicture(art.myListAdapter, art.myListView, R.id.book_icon, 19);
    }

    @Test
    public void pagingRules() throws Exception {
        MenuActivity activity = Host.launch();
        ArticleActivity art = open(activity);
        // a finger on the screen: touch mode, as on a phone (so the list's top is in sight to pull)
        ReflectionHelpers.callInstanceMethod(art.myListView.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
        // bookmarks screen with none: its footer says so, and load-more keeps saying so
        activity.findViewById(R.id.title_bar_right_bookmark2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        BookmarkActivity marks = Robolectric.buildActivity(BookmarkActivity.class, started).setup().get();
        more(marks.myListView);
        assertEquals("暂无书签数据", ((TextView) marks.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());

        // a jump lists from that article; load-more at the end says so and keeps the page count
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("goto_weibo_id", "810"));
        // 825 is the newest article, so a changed first row means the jump list has arrived.
        Host.waitFor(() -> !"825".equals(id(art, 0)));
        assertEquals("810", id(art, 0));

        // Cleared so toast() waits for the toast this load-more raises.
        ShadowToast.reset();
        more(art.myListView);
        assertEquals("已经是最后一页了", toast());
        assertEquals(1, art.curPage);

        // pull-to-refresh forgets the jump and loads the newest
        long t = SystemClock.uptimeMillis();
        // Three events at one timestamp press at y 10, drag to 300 and lift at 400, with x fixed
        // at 100.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 400}}) {
            art.myListView.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        Host.waitFor(() -> "825".equals(id(art, 0)));

        // no answer to load-more: the network toast, the rows and the page count stay
        StubServer.stop();
        // Cleared again; with the server stopped, this load-more gets no answer.
        ShadowToast.reset();
        more(art.myListView);
        assertEquals("网络连接失败!", toast());
        assertEquals(10, art.rowsArray.length());
        assertEquals(1, art.curPage);
    }
}
