/*
 * Robolectric tests for the buttons of a home list row: favorite, bookmark, the share sheet and
 * its save, copy and card/poster entries, and the share link. Every test first calls start, which
 * launches the app and picks the second visible row once its picture has loaded. Server-side
 * effects are read from StubServer's state map, where counters are stored under keys such as
 * "favo:" or "share:" plus the post id. Saved pictures go to the "001_QM" folder of external
 * storage, and native graphics mode lets the written files be decoded as real bitmaps.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.ACacheFiles;
import com.ixriro.qianming.view.FunnyPicPostContainerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 5: the actions of a home row (favorite, bookmark, share sheet, save, card and poster). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RowActionsTest {
    /**
     * Set by start, which every test calls first; the last save test swaps row for a row further
     * down the list.
     */
    MenuActivity menu;
    FunnyPicPostContainerView row;

    /** The app at its start and its first home row, its picture loaded. */
    void start() {
        menu = Host.launch();
        FunnyPicActivity home = menu.homeFragment;
        // The list needs at least two children because the row used is child index 1.
        Host.waitFor(() -> home.adapter != null && home.adapter.posts != null && home.list.getChildCount() > 1);
        row = (FunnyPicPostContainerView) home.list.getChildAt(1);
        // The picture view gets a tag once its picture has loaded; saving and card making depend
        // on that picture.
        Host.waitFor(() -> row.findViewById(R.id.postImage).getTag() != null);
    }

    /**
     * No looper flush here, so only synchronous effects can be asserted right after; server
     * effects are awaited with Host.waitFor.
     */
    void click(int id) {
        row.findViewById(id).performClick();
    }

    /** Chooses an entry of the latest list dialog; returns the entries. */
    static List<String> choose(String entry) {
        // Collects the toString of every entry in the latest dialog's list; with a null entry
        // nothing is clicked, so the list can just be inspected.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add(list.getItemAtPosition(i).toString());
        }
        if (entry != null) {
            list.performItemClick(null, entries.indexOf(entry), 0);
        }
        return entries;
    }

    static int count(String key) {
        Object n = StubServer.state().get(key);
        // A key the stub has never counted reads as 0, so a post shared or favorited for the first
        // time starts from zero.
        return n == null ? 0 : (Integer) n;
    }

    /**
     * saved("") is the save folder itself.
     */
    static File saved(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "001_QM"), name);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void favoriteTogglesTheTableTheCounterAndTheUsersSync() {
        start();
        String key = "favo:" + row.postId;
        int before = count(key);
        @SuppressWarnings("unchecked")
        List<Map<String, String>> sync = (List<Map<String, String>>) StubServer.state().get("sync");
        int synced = sync.size();

        click(R.id.buttonFavoriteContainer);
        assertTrue(Posts.getInstance().favoriteExists(row.category, row.postId));
        assertEquals(R.drawable.feed_favo_sel, shadowOf(row.findViewById(R.id.buttonFavorite).getBackground()).getCreatedFromResId());
        Host.waitFor(() -> count(key) == before + 1);

        // A user id is set only before the second click; since exactly one sync entry appears over
        // both clicks and it is a "del", the first add, made with no user, was not synced.
        ACacheFiles.get(menu).put("user_uuid", "row-actions-user");
        click(R.id.buttonFavoriteContainer);
        assertFalse(Posts.getInstance().favoriteExists(row.category, row.postId));
        Host.waitFor(() -> count(key) == before && sync.size() > synced);
        assertEquals(1, sync.size() - synced);
        assertEquals("row-actions-user", sync.get(synced).get("user_uuid"));
        assertEquals("del", sync.get(synced).get("sync_type"));
        assertEquals(row.postId, sync.get(synced).get("news_id"));
    }

    @Test
    public void bookmarkTogglesTheTagsTable() {
        start();
        click(R.id.buttonTagContainer);
        assertTrue(Posts.getInstance().tagExists(row.category, row.postId));
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        click(R.id.buttonTagContainer);
        assertFalse(Posts.getInstance().tagExists(row.category, row.postId));
        assertEquals("取消书签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetSharesCountsAndCopies() {
        start();
        String key = "share:" + row.postId;
        int before = count(key);
        click(R.id.buttonShareContainer);
        // Choosing "Wechat" shares the row and raises the stub's share counter by one.
        List<String> entries = choose("Wechat");
        assertFalse(entries.contains("WechatFavorite"));
        assertTrue(entries.containsAll(List.of("SinaWeibo", "QQ", "Wechat", "复制文字", "保存图片", "心情卡片")));
        Host.waitFor(() -> count(key) == before + 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        click(R.id.buttonShareContainer);
        // "复制文字" puts the row's title text on the clipboard.
        choose("复制文字");
        ClipboardManager clip = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        String title = ((TextView) row.findViewById(R.id.postTitle)).getText().toString();
        assertEquals(title, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageThenWritesThePicture() {
        start();
        click(R.id.buttonShareContainer);
        choose("保存图片");
        // Without the storage permission, saving asks for it with request code 100 and writes
        // nothing yet.
        assertEquals(100, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertFalse(saved("").exists() && saved("").list().length > 0);

        grantStorage();
        // Result 0 is PackageManager.PERMISSION_GRANTED, so the held-back save runs and writes
        // exactly one .jpg.
        storageAnswer(0);
        Host.waitFor(() -> saved("").list() != null && saved("").list().length == 1
                && ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
        File file = saved(saved("").list()[0]);
        assertTrue(file.getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }

    @Test
    public void cardAndPosterOpenCardActivityWhichSavesAndShares() throws Exception {
        start();
        grantStorage();
        click(R.id.buttonShareContainer);
        choose("心情卡片");
        // The card entry opens a second list; picking "卡片" writes card.jpg before CardActivity
        // starts with type "card".
        choose("卡片");
        assertTrue(saved("card.jpg").exists());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("card", intent.getStringExtra("type"));

        CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        assertEquals("心情卡片", ((TextView) card.findViewById(R.id.navTitle)).getText().toString());
        card.findViewById(R.id.save_pic).performClick();
        // Two files: card.jpg plus the picture the card screen's save button writes.
        assertEquals(2, saved("").list().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
        card.findViewById(R.id.share_pic).performClick();
        List<String> entries = choose(null);
        // The card screen's share sheet offers QQ but not ShortMessage, unlike the settings share
        // sheet.
        assertTrue(entries.contains("QQ") && !entries.contains("ShortMessage"));

        click(R.id.buttonShareContainer);
        choose("心情卡片");
        choose("海报");
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("poster", intent.getStringExtra("type"));

        // storage that can't be written: the failure toast, not "saved"
        CardActivity poster = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        // Swapping the save folder for a plain file of the same name leaves nowhere to write, so
        // saving must fail.
        for (String name : saved("").list()) saved(name).delete();
        saved("").delete();
        assertTrue(saved("").createNewFile());
        poster.findViewById(R.id.save_pic).performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers request 100 as the activity would receive it: 0 is granted, -1 is
     * PackageManager.PERMISSION_DENIED.
     */
    void storageAnswer(int result) {
        menu.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {result});
    }

    @Test
    public void saveRefusedWhenStorageDeniedAndCardBeforeThePictureLoads() {
        start();
        click(R.id.buttonShareContainer);
        choose("保存图片");
        // A denial gives the permission hint toast and writes nothing.
        storageAnswer(-1);
        assertEquals("需要同意存储权限才能保存图片哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("").exists() && saved("").list().length > 0);

        grantStorage();
        // Pausing the loader and clearing its memory cache leaves a row further down with no
        // picture; the finally block resumes the shared loader so it is not left paused.
        ImageLoader.getInstance().pause();
        try {
            ImageLoader.getInstance().clearMemoryCache();
            FunnyPicActivity home = menu.homeFragment;
            home.list.setSelection(10);
            Host.waitFor(() -> home.list.getFirstVisiblePosition() >= 10);
            // After scrolling to position 10, child 0 is the first visible row, whose picture
            // never loaded.
            row = (FunnyPicPostContainerView) home.list.getChildAt(0);
            click(R.id.buttonShareContainer);
            choose("心情卡片");
            choose("卡片");
            assertEquals("等待图片加载完成，请稍后再试~", ShadowToast.getTextOfLatestToast());
            assertFalse(saved("card.jpg").exists());
        } finally {
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void shareLinkCarriesTheCidAndTheConfiguredHost() {
        start();
        ACache cache = ACache.get(menu);
        Host.waitFor(() -> cache.getAsString("domain_u_39") != null);
        // The link holds the post id and cid 17; only its host changes with the stored config
        // below.
        String link = "/c.php?id=" + row.postId + "&cid=17";
        assertEquals("https://share.qm.example" + link, sharedLink());
        // An empty domain_u_39 falls back to the sinaapp host; setting domain_t_39 to "own"
        // switches to the app's own host.
        cache.put("domain_u_39", "");
        assertEquals("https://share.sinaapp.com" + link, sharedLink());
        cache.put("domain_t_39", "own");
        assertEquals("https://share.app-host.example" + link, sharedLink());
    }

    /** Opens the share sheet and gives the link it was opened with (the row logs it). */
    String sharedLink() {
        // Clearing the log first ensures the link found belongs to this click; the share sheet is
        // left open.
        ShadowLog.clear();
        click(R.id.buttonShareContainer);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xUtils")) {
            if (item.msg.startsWith("shareUrl: ")) {
                // 10 is the length of "shareUrl: "; null is returned if the row logged no link.
                return item.msg.substring(10);
            }
        }
        return null;
    }
}
