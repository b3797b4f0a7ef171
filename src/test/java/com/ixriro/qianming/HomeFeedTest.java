/*
 * Drives the home feed fragment against StubServer: first page, pull refresh, load-more, the
 * offline cache, date, random, search, category, duplicate filtering and the one-request-at-a-time
 * lock. start records in seen how many requests the server has already logged, launches the app
 * and waits for the first page; requests then returns only later entries, so each test checks its
 * own URLs. settle waits on taskIsRunning, the fragment's busy flag, and pickDate, search and
 * loadMore each drive a control and then settle. Paths are built with home.channel, so assertions
 * follow whatever channel the app sends.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.view.FunnyPicPostContainerView;
import com.ixriro.qianming.view.NullPostContainerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The home feed (issue 4): first page, refresh, load-more, cache, date, random, search, category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {
    /**
     * Set by start; the first test replaces both when it relaunches the app.
     */
    MenuActivity activity;
    FunnyPicActivity home;
    int seen; // requests the server had before this test

    @After
    public void serverBack() {
        // A test that stopped the server would leave the next test without one, so it is started
        // again.
        StubServer.start();
        Posts.getInstance().posts1 = null; // the next test is a new process
    }

    @Test
    public void feedLoadsRefreshesLoadsMoreAndKeepsTheFirstPageCached() throws Exception {
        start();
        JSONArray first = home.adapter.posts;
        assertEquals(22, first.length()); // 20 posts and the two ad slots
        assertEquals("时光会把答案慢慢写给你。", rowTitle());
        assertEquals("获取到最新20条签名，共52条", message());
        // the home answer asks for a banner and native ads; the ad service has none to give
        assertEquals("100000002", first.getJSONObject(13).getString("id"));
        // Positions 4 and 13 are the ad slots, and with no ad to fill them they render as
        // NullPostContainerView.
        assertTrue(home.adapter.getView(4, null, home.list) instanceof NullPostContainerView);
        assertTrue(home.adapter.getView(13, null, home.list) instanceof NullPostContainerView);
        ViewGroup banner = (ViewGroup) home.getView().findViewById(R.id.bannerContainer);
        // The banner container's first child holds no ad views.
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());

        // Counts first-page requests before the pull so the refresh shows as exactly one more.
        int before = count("/markId/0/");
        pullDown();
        settle();
        assertEquals(before + 1, count("/markId/0/"));

        loadMore();
        // Load-more pages by id: the request carries lastId/1033 and the list grows from 22 to 42.
        assertTrue(requests().contains(path("lastId/1033")));
        assertEquals(42, home.adapter.getCount());
        assertEquals("热爱能把日子点亮。", home.adapter.posts.getJSONObject(41).getString("title"));

        StubServer.stop();
        Posts.getInstance().posts1 = null; // the app restarted: a new process
        // With the server down and posts1 cleared, the new activity can only show the first page
        // from the app's own cache, so it must equal the page kept above.
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        home = activity.homeFragment;
        settle();
        assertEquals(first.toString(), home.adapter.posts.toString());
        assertEquals("时光会把答案慢慢写给你。", rowTitle());
        assertEquals("网络连接失败,请下滑刷新重试~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateAndRandom() throws Exception {
        start();
        // Picker months start at 0: month 11 is December, giving 2026-12-15, and below month 0
        // gives 2020-1-1, unpadded.
        pickDate(2026, 11, 15);
        assertTrue(requests().contains(path("p/1/markId/0/date/2026-12-15")));
        assertEquals(7, home.adapter.getCount());
        assertEquals("2026-12-15", title());
        assertEquals("获取到2026-12-15的7条签名", message());

        pickDate(2020, 0, 1);
        assertTrue(requests().contains(path("p/1/markId/0/date/2020-1-1")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("小编正在努力更新此天的签名呢"));
        // A day without posts toasts and keeps the previous 7 rows.
        assertEquals(7, home.adapter.getCount());

        home.rightBarRandomClick();
        settle();
        assertEquals("随机", title());
        assertEquals("随机获取到20条签名", message());
        assertEquals(20, home.adapter.getCount());
        // Random rows hide their tag button.
        assertEquals(View.GONE, visibleRow().findViewById(R.id.buttonTagContainer).getVisibility());
    }

    @Test
    public void searchFindsPagesWithoutRepeatsToTheEnd() throws Exception {
        start();
        AlertDialog dialog = search("时光");
        // A valid word closes the dialog; search pages start at p/0.
        assertFalse(dialog.isShowing());
        settle();
        assertEquals("搜索", title());
        assertEquals("搜索到【时光】相关的签名", message());
        assertTrue(requests().contains("/index.php/NewApi399/index/keyword/时光/p/0/pt/" + home.channel));
        assertEquals(20, home.adapter.getCount());

        loadMore();
        assertTrue(requests().contains("/index.php/NewApi399/index/keyword/时光/p/1/pt/" + home.channel));
        // Page two adds 6 for 26; the loop checks that each title has the word and none repeats.
        assertEquals(26, home.adapter.getCount());
        HashSet<String> titles = new HashSet<String>();
        for (int i = 0; i < 26; i++) {
            String t = home.adapter.posts.getJSONObject(i).getString("title");
            assertTrue(t, t.contains("时光") && titles.add(t));
        }

        loadMore();
        // A third page finds nothing new: the toast, no change and a hidden footer.
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(26, home.adapter.getCount());
        assertEquals(View.GONE, footer().getVisibility());

        dialog = search("时");
        // A one-character word keeps the dialog open with the too-short toast.
        assertTrue(dialog.isShowing());
        assertEquals("关键词不能少于2个字哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryLoadsOnlyItsPosts() throws Exception {
        start();
        home.rightCateClick();
        // Item 2 is the third category: its request uses keyword cate3 and its posts carry cate_id
        // 103.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        assertEquals("爱情语录", title());
        assertEquals("获取到分类最新7条签名", message());
        assertEquals(7, home.adapter.getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("103", home.adapter.posts.getJSONObject(i).getString("cate_id"));
        }
        assertEquals(103, ((FunnyPicPostContainerView) visibleRow()).category);
        loadMore(); // the next page after the last row: none left
        // Category pages go through the keyword path as cate3, with the last row's id appended as
        // lastId.
        assertTrue(requests().contains("/index.php/NewApi399/index/keyword/cate3/p/1/lastId/1007/pt/" + home.channel));
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWordMustBe4To20Units() {
        start();
        // The cases show Chinese characters counting two units and others one: "abc" is 3, under
        // 4; "时 光" is 2+1+2 = 5; ten Chinese characters make 20, still allowed; adding "a" makes
        // 21, over 20.
        String[][] cases = {{"abc", "关键词不能少于2个字哦"}, {"abcd", null}, {"时光时光时光时光时光", null},
                {"时光时光时光时光时光a", "关键词不能大于10个字哦"}, {"时 光", null}};
        for (String[] c : cases) {
            ShadowToast.reset();
            AlertDialog dialog = search(c[0]);
            // Each case expects either its error toast with the dialog left open, or no toast, a
            // closed dialog and a request for the word.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0], c[1] != null, dialog.isShowing());
            if (c[1] == null) {
                settle();
                assertTrue(requests().contains("/index.php/NewApi399/index/keyword/" + c[0] + "/p/0/pt/" + home.channel));
            }
        }
        assertEquals("没有搜索到相关关键词的签名。", ShadowToast.getTextOfLatestToast()); // "时 光" finds nothing
    }

    @Test
    public void searchPagesDropTitlesAlreadyShown() throws Exception {
        // delRepeatSearchData is called on a fragment built with new and never started.
        FunnyPicActivity home = new FunnyPicActivity();
        JSONArray shown = new JSONArray("[{\"title\":\"a\"},{\"title\":\"b\"}]");
        JSONArray page = new JSONArray("[{\"title\":\"a\",\"id\":1},{\"title\":\"c\",\"id\":2},"
                + "{\"title\":\"b\",\"id\":3},{\"title\":\"c\",\"id\":4},{\"title\":\"d\",\"id\":5}]");
        // Shown titles a and b drop ids 1 and 3, and id 4 repeats c within the page, leaving
        // [2,5].
        assertEquals("[2,5]", ids(home.delRepeatSearchData(page, shown)));
        // With no shown list only in-page repeats go, so id 4 alone is dropped.
        assertEquals("[1,2,3,5]", ids(home.delRepeatSearchData(page, null)));
        assertEquals("[]", ids(home.delRepeatSearchData(new JSONArray(), shown)));
        // A page whose only post has no title gives null rather than an empty array.
        assertEquals(null, home.delRepeatSearchData(new JSONArray("[{\"id\":1}]"), shown));
    }

    @Test
    public void oneRequestAtATime() {
        start();
        int shown = home.adapter.getCount();
        // Starts a request, so the busy flag is set and each of the next three calls is refused
        // with a toast: three in all, and no random request is sent.
        home.getInfoFromServerById("0");
        home.rightBarRandomClick();
        assertEquals("请稍候，正在努力加载数据...", ShadowToast.getTextOfLatestToast());
        home.onLoadMore();
        home.getInfoFromServerByKeyword("时光");
        assertEquals(3, ShadowToast.shownToastCount());
        settle();
        assertFalse(requests().toString().contains("random_tab"));
        // The list and title stay those of the first page.
        assertTrue(home.adapter.getCount() == shown && "一句心情签名".equals(title()));

        StubServer.stop(); // a failed answer frees the lock and keeps the list
        home.onRefresh();
        settle();
        assertEquals("网络连接失败,请下滑刷新重试~", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, home.adapter.getCount());
        StubServer.start();
        // Once the failed refresh has freed the lock, random is accepted again.
        home.rightBarRandomClick();
        settle();
        assertEquals("随机", title());
    }

    static String ids(JSONArray a) throws Exception {
        StringBuilder b = new StringBuilder("[");
        // Joins each object's id, e.g. ids 2 and 5 give "[2,5]".
        for (int i = 0; i < a.length(); i++) b.append(i > 0 ? "," : "").append(a.getJSONObject(i).getInt("id"));
        return b.append("]").toString();
    }

    void start() {
        // Taken before launch so the app's first requests count as this test's.
        seen = requests().size();
        activity = Host.launch();
        home = activity.homeFragment;
        // The first page is in once the adapter has rows and no task is running.
        Host.waitFor(() -> home.adapter != null && home.adapter.getCount() > 0 && !home.taskIsRunning);
    }

    void settle() {
        Host.waitFor(() -> !home.taskIsRunning);
    }

    void pickDate(int year, int month, int day) {
        home.rightBarCalClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the date and pressing the positive button runs the app's date listener as a real
        // pick would.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void loadMore() {
        // The footer hint's parent is the clickable footer that starts load-more.
        footer().performClick();
        settle();
    }

    AlertDialog search(String word) {
        home.rightSearchClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The field is found by walking the dialog's view tree.
        EditText field = findEdit(dialog.getWindow().getDecorView());
        field.setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Depth-first search returning the first EditText met, or null if the tree has none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    void pullDown() {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, move to 300, up at 400 within 100 ms: a downward drag far enough for the
        // list to refresh.
        home.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        home.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        home.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    View footer() {
        return (View) home.list.findViewById(R.id.xlistview_footer_hint_textview).getParent();
    }

    View visibleRow() {
        for (int i = 0; i < home.list.getChildCount(); i++) {
            // Skips headers and ad placeholders by taking the first child that is a post row view.
            if (home.list.getChildAt(i) instanceof FunnyPicPostContainerView) return home.list.getChildAt(i);
        }
        throw new AssertionError("no row shown");
    }

    String rowTitle() {
        return ((TextView) visibleRow().findViewById(R.id.postTitle)).getText().toString();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.nav_title)).getText().toString();
    }

    String message() {
        return ((TextView) home.getView().findViewById(R.id.textMessage)).getText().toString();
    }

    String path(String tail) {
        // Home feed paths share this prefix and end in the channel, e.g. path("lastId/1033").
        return "/index.php/NewApi399/index/cid/qutu/" + tail + "/pt/" + home.channel;
    }

    @SuppressWarnings("unchecked")
    List<String> requests() {
        List<String> all = (List<String>) StubServer.state().get("requests");
        // Copies under the list's monitor so the caller iterates a snapshot; entries before seen
        // are dropped.
        synchronized (all) {
            return new ArrayList<String>(all.subList(seen, all.size()));
        }
    }

    int count(String part) {
        int n = 0;
        // Matches by substring, so "/markId/0/" counts every first-page request.
        for (String r : requests()) if (r.contains(part)) n++;
        return n;
    }
}
