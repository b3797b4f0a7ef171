/*
 * Robolectric tests for the settings screen, opened through Host.openSettings: sign-in on each
 * platform with favorites synced to the stub server, log-out, the account-deletion mail, cache
 * cleaning, the picture switch and font size, and the rows that open help pages, mail, the market
 * and the share sheet. The static helpers at the end are shared across the tests, and
 * FavoritesTest.open is used to read rows of the favorites list. login opens the login panel and
 * returns the user id stored in ACacheFiles. confirm presses the positive button of the latest
 * dialog with the looper flushed on both sides. nextStarted pops started intents one at a time.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixriro.qianming.network.DiskCache;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACacheFiles;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @Test
    public void loginWithEachPlatformSyncsFavoritesAndLogsOut() throws Exception {
        View root = Host.openSettings(Host.favoriteHomeRows(Host.launch(), 2));
        ((Map<?, ?>) StubServer.state().get("users")).clear();
        List<?> logins = (List<?>) StubServer.state().get("logins");
        int before = logins.size();
        TextView name = (TextView) root.findViewById(R.id.textLogin);
        String[] plats = {"Wechat", "QQ", "SinaWeibo"};
        int[] rows = {R.id.ll_login_wechat, R.id.ll_login_qq, R.id.ll_login_weibo};
        for (int i = 0; i < 3; i++) {
            String uuid = login(root, rows[i]);
            assertEquals("Stand-in " + plats[i] + " user", name.getText().toString());
            // Signing in uploads the two local favorites, so the server list for this user id
            // reaches 2.
            Host.waitFor(() -> serverFavorites(uuid) == 2);
            root.findViewById(R.id.layoutLogin).performClick();
            // Item 0 of the login row's dialog logs out; after confirming, the name resets and the
            // stored user id is gone.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // log out
            confirm();
            assertEquals("点击登录", name.getText().toString());
            assertNull(ACacheFiles.get(root.getContext()).getAsString("user_uuid"));
        }
        // a returning account gets the server's favorites back, a category above 100 kept
        Posts.getInstance().deleteFavorite(1, "1051");
        String uuid = login(root, R.id.ll_login_wechat);
        // Three registrations from the loop, then "login" because the Wechat account already
        // exists on the server.
        assertEquals("[reg, reg, reg, login]", logins.subList(before, logins.size()).toString());
        // After a returning sign-in the local favorites are replaced from the server, and the test
        // waits until this count and the posts array settle to these values.
        Host.waitFor(() -> Posts.getInstance().getAllFavorites() == 0 && Posts.getInstance().posts.length() == 2);
        assertEquals(101, Posts.getInstance().posts.getJSONObject(0).getInt("category"));

        // logged in, the row offers account deletion: a mail with the user id
        root.findViewById(R.id.layoutLogin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        // Item 1 deletes the account by starting a mail whose text carries the user id.
        assertTrue(nextStarted().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(uuid));
    }

    @Test
    public void cleanCacheRemovesCachedPicturesButKeepsTheLogin() throws Exception {
        ImageLoader.getInstance().destroy(); // a new process: it caches in this run's folder
        MenuActivity a = Host.launch();
        File dir = new File(DiskCache.getInstance().getImagePath());
        // Waits until the home screen has cached at least one picture in this folder.
        Host.waitFor(() -> dir.list().length > 0);
        // A deviceToken file in the picture folder must survive cleaning.
        assertTrue(new File(dir, "deviceToken").createNewFile());
        View root = Host.openSettings(a);
        login(root, R.id.ll_login_qq);

        String[] cached = dir.list();
        root.findViewById(R.id.layoutCleanCache).performClick();
        assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
        for (String file : cached) {
            // Each previously listed file must exist after cleaning only if it is deviceToken.
            assertEquals(file, file.equals("deviceToken"), new File(dir, file).exists());
        }
        // Cleaning the cache keeps the signed-in user id.
        assertTrue(ACacheFiles.get(a).getAsString("user_uuid") != null);
    }

    @Test
    public void pictureSwitchAndFontSizeChangeTheRows() throws Exception {
        View root = Host.openSettings(Host.favoriteHomeRows(Host.launch(), 1));
        root.findViewById(R.id.layoutDisplayImg).performClick();
        // The display row starts DisplayImgActivity; its switch starts on, and one click turns
        // pictures off.
        Switch pictures = pictureSwitch(nextStarted());
        assertTrue(pictures.isChecked());
        pictures.performClick();

        root.findViewById(R.id.layoutFontsize).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // The font-size list marks position 2 by default; choosing 4 gives the "最大" toast.
        assertEquals(2, sizes.getListView().getCheckedItemPosition());
        shadowOf(sizes).clickOnItem(4);
        assertEquals("字体大小更改为：最大", ShadowToast.getTextOfLatestToast());

        View row = FavoritesTest.open(root).list.getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.postImageContainer).getVisibility());
        // 22.5 sp at xhdpi density 2.0 gives 45 px.
        assertEquals(22.5f * 2, ((TextView) row.findViewById(R.id.postTitle)).getTextSize(), 0.01f);

        // both choices are kept: the switch starts off, the dialog marks the chosen size
        assertFalse(pictureSwitch(null).isChecked());
        root.findViewById(R.id.layoutFontsize).performClick();
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void rowsOpenHelpPagesMailMarketAndShareSheet() throws Exception {
        View root = Host.openSettings(Host.launch());
        String[] pages = {"privacy_agreement.html", "user_agreement.html"};
        int[] rows = {R.id.layoutHelp, R.id.userAgreeLayout};
        for (int i = 0; i < 2; i++) {
            root.findViewById(rows[i]).performClick();
            // Each row starts HelpActivity, which loads its own page name under the help address.
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, nextStarted()).setup().get();
            assertEquals("http://user-api.example/help/andriod/" + pages[i],
                    shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());
        }
        root.findViewById(R.id.layoutFeedback).performClick();
        assertEquals("mailto", nextStarted().getData().getScheme());
        root.findViewById(R.id.layoutApplist).performClick();
        assertEquals("market://details?id=com.ixriro.qianming", nextStarted().getData().toString());

        root.findViewById(R.id.layoutShareFris).performClick();
        android.widget.ListAdapter sheet = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(6, sheet.getCount()); // all platforms but the hidden WechatFavorite
        assertEquals("ShortMessage", sheet.getItem(5));
    }

    /** Signs in through the login row's panel. */
    static String login(View root, int platformRow) {
        root.findViewById(R.id.layoutLogin).performClick();
        root.findViewById(platformRow).performClick();
        Host.waitFor(() -> ACacheFiles.get(root.getContext()).getAsString("user_uuid") != null);
        return ACacheFiles.get(root.getContext()).getAsString("user_uuid");
    }

    /**
     * Idling first lets the dialog show before its button is pressed; idling after lets the
     * button's handler and any posted work finish.
     */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Switch pictureSwitch(Intent intent) {
        return (Switch) Robolectric.buildActivity(DisplayImgActivity.class, intent).setup().get().findViewById(R.id.displayImgSwitch);
    }

    /**
     * Each call consumes the next recorded start, so tests read intents in the order they were
     * started.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static int serverFavorites(String uuid) {
        Object list = StubServer.state().get("favorites:" + uuid);
        // A user with no list on the server counts 0 favorites.
        return list == null ? 0 : ((List<?>) list).size();
    }
}
