/*
 * Covers bookmarks of home posts. bookmarkAndOpen taps each chosen post's bookmark control on the
 * home list, then opens TagActivity through the right menu, building it from the started intent.
 * The tests check newest-first order, picture sizing, deletion down to the empty tip, a bookmark
 * whose post lacks picture sizes, and a jump back that restarts the home feed at the bookmarked
 * post.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixriro.qianming.model.MyConfig;
import com.ixriro.qianming.network.Posts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: bookmarks of home posts, listed in TagActivity, deleted, and jumped back to. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    private static void waitHome(MenuActivity a) {
        // Delegates to Host.home and drops its return value.
        Host.home(a);
    }

    /** Taps the bookmark button of the home rows of those posts, then the right menu's bookmarks. */
    private static TagActivity bookmarkAndOpen(MenuActivity a, int... posts) throws Exception {
        for (int post : posts) {
            // homeRow searches only laid-out children, so each chosen post must be on screen;
            // every tap must raise the added toast.
            homeRow(a, a.homeFragment.adapter.posts.getJSONObject(post).getString("title"))
                    .findViewById(R.id.buttonTagContainer).performClick();
            assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        }
        a.findViewById(R.id.title_bar_right_bookmark).performClick();
        Host.menuItem(a, "书签").performClick();
        // The test builds TagActivity itself from the intent the menu item started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(TagActivity.class, intent).setup().get();
    }

    /** The home list's row showing that title (null: the first post row); null when none is shown. */
    private static View homeRow(MenuActivity a, String title) {
        for (int i = 0; i < a.homeFragment.list.getChildCount(); i++) {
            TextView t = a.homeFragment.list.getChildAt(i).findViewById(R.id.postTitle);
            // A null title matches the first child that has a postTitle view.
            if (t != null && (title == null || title.equals(t.getText().toString()))) {
                return a.homeFragment.list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(TagActivity tags, int i) {
        // Idling lets the list lay out after changes; child i is position i only while the list
        // shows its first row at the top.
        shadowOf(Looper.getMainLooper()).idle();
        return tags.tagListView.getChildAt(i);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.postTitle)).getText().toString();
    }

    @Test
    public void bookmarksAreListedNewestFirstAndDeleted() throws Exception {
        MenuActivity a = Host.launch();
        waitHome(a);
        JSONObject first = a.homeFragment.adapter.posts.getJSONObject(0);
        String second = a.homeFragment.adapter.posts.getJSONObject(1).getString("title");
        TagActivity tags = bookmarkAndOpen(a, 0, 1);

        assertEquals(2, tags.tagListView.getAdapter().getCount());
        // Post 1 was bookmarked after post 0, so it heads the list.
        assertEquals(second, title(row(tags, 0)));
        assertEquals(first.getString("title"), title(row(tags, 1)));
        // the picture spans the screen less 16dp and keeps its ratio
        View pic = row(tags, 1).findViewById(R.id.postImageContainer);
        // The same rounding as dipToPix: at density 2.0, 16dp is 32px, so a 720px screen gives
        // 688.
        int width = MyConfig.getInstance().getScreenWidth() - (int) (16 * tags.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(width, pic.getLayoutParams().width);
        // e.g. pic_w 600 and pic_h 300 give round(688 / 600 × 300) = 344.
        assertEquals(Math.round((float) width / first.getInt("pic_w") * first.getInt("pic_h")), pic.getLayoutParams().height);

        row(tags, 0).findViewById(R.id.buttonFavoriteContainer).performClick();
        assertEquals("书签已经删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tags.tagListView.getAdapter().getCount());
        assertEquals(first.getString("title"), title(row(tags, 0)));
        // The tip stays hidden while a row remains.
        assertEquals(View.GONE, tags.noDataTip.getVisibility());

        row(tags, 0).findViewById(R.id.buttonFavoriteContainer).performClick();
        assertEquals(View.VISIBLE, tags.noDataTip.getVisibility());
        assertEquals(View.GONE, tags.tagListView.getVisibility());
    }

    @Test
    public void aBookmarkLackingAFieldIsStillListed() throws Exception {
        Host.launch();
        // One post with no pic_w or pic_h field, saved under category 1.
        Posts.getInstance().posts1 = new JSONArray().put(new JSONObject().put("id", 9000).put("title", "没有图片尺寸的书签")
                .put("uname", "作者").put("pic", "http://pic.example/pic/600/300.png"));
        assertEquals(0, Posts.getInstance().saveTag(1, 0));
        // TagActivity reads its category from here, so it is built with no intent.
        Posts.getInstance().fromCategory = 1;
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        assertEquals("没有图片尺寸的书签", title(row(tags, 0)));
    }

    @Test
    public void jumpLoadsTheHomeFeedFromTheBookmarkedPost() throws Exception {
        MenuActivity a = Host.launch();
        waitHome(a);
        JSONObject post = a.homeFragment.adapter.posts.getJSONObject(1);
        TagActivity tags = bookmarkAndOpen(a, 1);
        // the bookmarks screen covers the main window, which comes back when it closes
        Instrumentation lifecycle = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        lifecycle.callActivityOnPause(a);
        lifecycle.callActivityOnStop(a);

        // In this screen buttonShareContainer is the jump: the row stores the target in Posts and
        // finishes the screen.
        row(tags, 0).findViewById(R.id.buttonShareContainer).performClick();
        assertTrue(tags.isFinishing());
        lifecycle.callActivityOnRestart(a);
        lifecycle.callActivityOnStart(a);
        // Resuming is what makes the home list load from the stored post.
        lifecycle.callActivityOnResume(a);
        waitHome(a);

        assertEquals(post.getString("id"), a.homeFragment.adapter.posts.getJSONObject(0).getString("id"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(post.getString("title"), title(homeRow(a, null)));
        TextView message = a.homeFragment.getView().findViewById(R.id.textMessage);
        // Only the start of the message is fixed: the from-bookmark text with a count of 20.
        assertTrue(message.getText().toString().startsWith("从书签处获取到20条签名"));
    }
}
