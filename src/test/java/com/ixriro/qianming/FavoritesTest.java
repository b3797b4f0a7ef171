/*
 * Exercises the favorites screen: listing, the first-open guide tip, QQ login with server sync,
 * paging, row recycling and each row's share sheet. Favorites are made either by tapping home rows
 * through Host or directly by saveFavorites, which fills the Posts singleton and saves one index
 * at a time. open rebuilds FavoriteActivity from the intent the settings tap fired, and share
 * opens a row's sheet and returns it. SettingsTest.serverFavorites and SettingsTest.nextStarted
 * read the server's favorite count for a user and the last started intent.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACacheFiles;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favoritesListedGuidedLoggedInAndDeletedToNone() throws Exception {
        // Favorites two home rows and opens settings; the screen is then opened twice so the
        // second window can be compared with the first.
        View root = Host.openSettings(Host.favoriteHomeRows(Host.launch(), 2));
        ViewGroup first = (ViewGroup) open(root).getWindow().getDecorView();
        FavoriteActivity second = open(root);
        // the guide tip is laid over the window the first time only
        assertEquals(((ViewGroup) second.getWindow().getDecorView()).getChildCount() + 1, first.getChildCount());
        assertEquals(2, second.adapter.getCount());

        second.findViewById(R.id.title_bar_right_login).performClick();
        second.findViewById(R.id.ll_login_qq).performClick();
        // The login button turns INVISIBLE once the QQ login has finished.
        Host.waitFor(() -> second.findViewById(R.id.title_bar_right_login).getVisibility() == View.INVISIBLE);
        // The uuid comes from the app's cache so the server's count for this user can be polled.
        String uuid = ACacheFiles.get(root.getContext()).getAsString("user_uuid");
        // After login both local favorites reach the server.
        Host.waitFor(() -> SettingsTest.serverFavorites(uuid) == 2);

        for (int left = 1; left >= 0; left--) {
            int toasts = ShadowToast.shownToastCount();
            // Each pass deletes through the row at child 1; counts go 1 then 0, and each delete
            // shows exactly one toast.
            second.list.getChildAt(1).findViewById(R.id.buttonFavoriteContainer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, second.adapter.getCount());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        }
        // The deletes reach the server too, leaving this user with none.
        Host.waitFor(() -> SettingsTest.serverFavorites(uuid) == 0);
    }

    @Test
    public void hundredAPageWithLoadMoreAndRefresh() throws Exception {
        Host.launch();
        // 101 favorites: a first page of 100 and one left over for page two.
        saveFavorites(101);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(100, favorites.adapter.getCount());
        // Newest first: index 100, the last saved, heads page one.
        assertEquals("收藏 100", favorites.adapter.posts.getJSONObject(0).getString("title"));
        View footer = (View) favorites.findViewById(R.id.xlistview_footer_hint_textview).getParent();
        // The footer hint's parent is the clickable footer that loads the next page.
        footer.performClick();
        assertEquals(101, favorites.adapter.getCount());
        footer.performClick();
        // A third load finds nothing: a toast and the count stays at 101.
        assertEquals("没有更多收藏了!", ShadowToast.getTextOfLatestToast());
        assertEquals(101, favorites.adapter.getCount());

        // a pull: page one again, then page two
        long t = SystemClock.uptimeMillis();
        // Down at y 10 and up at y 600 is a long downward drag the list takes as a refresh, which
        // resets it to one page of 100.
        favorites.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        favorites.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals(100, favorites.adapter.getCount());
        footer.performClick();
        assertEquals(101, favorites.adapter.getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowBoundAgainShowsItsOwnPicture() throws Exception {
        Host.launch();
        saveFavorites(20);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Index 19 is the far entry, the last of the 20 saved.
        Host.rowBoundAgainShowsItsOwnPicture(favorites.adapter, favorites.list, R.id.postImage, 19);
    }

    @Test
    public void rowShareSheetCopiesSavesAndMakesCardAndPoster() throws Exception {
        MenuActivity a = Host.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveFavorites(1);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        View row = favorites.list.getChildAt(1);
        // Waits until the row's picture request has set the image view's tag before using the
        // sheet.
        Host.waitFor(() -> row.findViewById(R.id.postImage).getTag() != null);

        AlertDialog sheet = share(row);
        int n = sheet.getListView().getAdapter().getCount();
        // Items are taken by offset from the end: n-3 copies the title, n-2 saves the picture, n-1
        // opens the card or poster choice.
        shadowOf(sheet).clickOnItem(n - 3);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The single favorite's title is "收藏 0", so that is what the clipboard holds.
        assertEquals("收藏 0", clip.getPrimaryClip().getItemAt(0).getText());

        shadowOf(share(row)).clickOnItem(n - 2);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
        // Storage was granted up front, so the save writes exactly one file into 001_QM.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "001_QM").list().length);

        for (String kind : new String[] {"card", "poster"}) {
            shadowOf(share(row)).clickOnItem(n - 1);
            // In the second dialog item 0 picks the card and item 1 the poster; the started
            // intent's type extra must name the choice.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind.equals("card") ? 0 : 1);
            assertEquals(kind, SettingsTest.nextStarted().getStringExtra("type"));
        }
    }

    static FavoriteActivity open(View settings) {
        // Robolectric only records the intent the tap fires, so the activity is built from that
        // intent here.
        settings.findViewById(R.id.layoutFavo).performClick();
        return Robolectric.buildActivity(FavoriteActivity.class, SettingsTest.nextStarted()).setup().get();
    }

    static AlertDialog share(View row) {
        row.findViewById(R.id.buttonShareContainer).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Saves posts "收藏 0".."收藏 n-1" as the home rows do. */
    static void saveFavorites(int n) throws Exception {
        JSONArray posts = new JSONArray();
        for (int i = 0; i < n; i++) {
            // Each post gets a distinct id and picture, e.g. i = 3 gives id 5003 and a URL ending
            // 600/303.png, so rows can be told apart.
            posts.put(new JSONObject().put("id", 5000 + i).put("title", "收藏 " + i).put("cate_id", 1)
                    .put("pic", "http://pic.example/pic/600/" + (300 + i) + ".png").put("pic_w", 600).put("pic_h", 300));
            // posts1 is set to the array after i+1 puts, and saveToFavorite(1, i) must return 0
            // for each.
            Posts.getInstance().posts1 = posts;
            assertEquals(0, Posts.getInstance().saveToFavorite(1, i));
        }
    }
}
