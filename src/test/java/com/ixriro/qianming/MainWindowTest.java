/*
 * Robolectric tests that drive MenuActivity through its left and right menus, the update offer and
 * its download, the start-up checks that store config, and the double-back exit. Each test
 * launches the activity through Host.launch, then reads back the shown fragment, dialogs, toasts,
 * started intents and ACache entries. Timed offers are reached by running the main looper forward
 * with idle. The one-day and two-second windows are reached by moving Robolectric's system clock
 * with ShadowSystemClock.advanceBy.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixriro.qianming.network.DiskCache;
import com.ixriro.qianming.tool.ACache;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the main window's side menus, start-up checks, update download and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /**
     * The Robolectric application, used to grant permissions and to pop the services and
     * activities the screens started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main-looper tasks due within the given seconds; idle(0) runs only what is already
     * due, such as work posted by a click handler.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Flushing the looper after the click lets dismissals and posted work finish before the next
     * assertion reads state.
     */
    private static void click(android.view.View v) {
        v.performClick();
        idle(0);
    }

    /**
     * Menu switching puts each screen under the tag "fragment", so the tests check which screen is
     * showing by the class of this fragment.
     */
    private static Object shown(MenuActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    private static String title(MenuActivity a) {
        return ((TextView) a.findViewById(R.id.nav_title)).getText().toString();
    }

    @Test
    public void menusSwitchScreensAndReachTheHomeFragment() {
        MenuActivity a = Host.launch();
        Host.home(a);
        // A menu item counts as shown only while its menu is open; the assertion after the first
        // choice shows that choosing an item closes the menu.
        a.findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(Host.menuItem(a, "日签").isShown());
        Host.menuItem(a, "日签").performClick();
        // Waiting for the screen's loaded data, not just its class, makes sure the title assertion
        // sees the finished screen.
        Host.waitFor(() -> shown(a) instanceof CalActivity && ((CalActivity) shown(a)).calInfoObj != null);
        assertEquals("日签", title(a));
        assertFalse(Host.menuItem(a, "日签").isShown());
        Host.menuItem(a, "美文").performClick();
        Host.waitFor(() -> shown(a) instanceof ArticleActivity && ((ArticleActivity) shown(a)).rowsArray != null);
        assertEquals("每日一文", title(a));
        Host.menuItem(a, "我的").performClick();
        Host.waitFor(() -> shown(a) instanceof MoreActivity);
        // The "我的" screen leaves the title bar empty.
        assertEquals("", title(a));
        Host.menuItem(a, "首页").performClick();
        // Compared with ==, so "首页" must bring back the same homeFragment instance, not a new one.
        Host.waitFor(() -> shown(a) == a.homeFragment);
        assertEquals("一句心情签名", title(a));

        // right menu: each action reaches the home fragment
        a.findViewById(R.id.title_bar_right_bookmark).performClick();
        // The right menu's first three actions open dialogs over the current screen; "随机" changes
        // the title once its work finishes, and "书签" starts TagActivity.
        assertTrue(Host.menuItem(a, "搜索").isShown());
        Host.menuItem(a, "搜索").performClick();
        assertEquals("搜索", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Host.menuItem(a, "分类").performClick();
        assertEquals("励志名言", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        Host.menuItem(a, "日历").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Host.menuItem(a, "随机").performClick();
        Host.waitFor(() -> "随机".equals(title(a)));
        Host.menuItem(a, "书签").performClick();
        assertEquals(TagActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogDownloadsTheNewVersionAndOpensTheInstaller() {
        // The storage permission is granted up front, so the positive button starts the download
        // service at once instead of asking for the permission with code 1000.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity a = Host.launch();
        Host.waitFor(() -> a.checkUpdate_result != null);
        // The update dialog is posted some seconds after the check returns; the start-up test
        // reaches it at 3 + 2 s, so 5 s is enough.
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 4.0.0", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("http://download.example/app/update.apk", service.getStringExtra("update_down_url"));
        // Robolectric only records startService, so the service is built from the recorded intent
        // and run by hand (flags 0, start id 1).
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        File apk = new File(DiskCache.getInstance().updateFilePath, "update.apk");
        // The download runs off the main thread; a non-empty file marks it done before the
        // installer intent is read.
        Host.waitFor(() -> apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Pressing "update now" leaves "yes" under a key made of "click_update_" and the offered
        // version.
        assertEquals("yes", ACache.get(a).getAsString("click_update_4.0.0"));
    }

    // the clock these classes read is Robolectric's, which the test moves on
    @Test
    @Config(instrumentedPackages = {"com.ixriro.qianming.MenuActivity", "com.ixriro.qianming.tool.ACache"})
    public void startUpChecksStoreConfigAndRememberTheAnswers() {
        // Waiting for the config key as well as both check results ensures the domain is stored
        // before it is read.
        MenuActivity a = Host.launch();
        Host.waitFor(() -> a.checkUpdate_result != null && a.checkOtherApp_result != null
                && ACache.get(a).getAsString("domain_u_39") != null);
        assertEquals("qm.example", ACache.get(a).getAsString("domain_u_39"));

        // the promotion comes at 3 s, once; a button remembers its id
        idle(3);
        // The promotion is a SweetAlertDialog, not an AlertDialog, so it is found through
        // ShadowDialog.
        SweetAlertDialog promo = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        Host.clickable(promo.getWindow().getDecorView(), "去看看").performClick();
        assertFalse(promo.isShowing());
        assertEquals("http://store.example/qianming/url.php", shadowOf(a).getNextStartedActivity().getDataString());
        // Offering the same promotion again shows no new dialog: the latest dialog is still the
        // dismissed one, because its id was remembered on the click.
        a.showDownloadAppDialog(a.checkOtherApp_result);
        assertTrue(ShadowDialog.getLatestDialog() == promo);

        // "later" on the update remembers the version for a day only, and without the storage
        // permission "update now" asks for it first (code 1000), then downloads
        idle(2);
        // At 3 + 2 s the update dialog is the latest AlertDialog; its negative button is "later".
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Clearing the recorded dialogs lets the next assertion prove that no update dialog
        // appears while "later" is in force.
        ShadowAlertDialog.reset();
        a.showUpdateDialog(a.checkUpdate_result);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 86401 s is one second past a day (86400 s), so the remembered "later" has lapsed and the
        // dialog comes back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(86401));
        a.showUpdateDialog(a.checkUpdate_result);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // This test grants no storage permission, so "update now" starts no service yet.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1000, shadowOf(a).getLastRequestedPermission().requestCode);
        // Answering request 1000 with a grant makes the activity start the download it held back.
        a.onRequestPermissionsResult(1000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @Config(instrumentedPackages = {"com.ixriro.qianming.MenuActivity", "com.ixriro.qianming.tool.ACache"})
    public void backTwiceWithinTwoSecondsExits() {
        MenuActivity a = Host.launch();
        // Waiting for both checks puts their timed dialogs in the queue, which the end of this
        // test shows are dropped after the exit.
        Host.waitFor(() -> a.checkUpdate_result != null && a.checkOtherApp_result != null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // this clock starts near 0, a phone's far past 2 s
        // The first press only shows the exit hint toast.
        a.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2000 ms window, so this press counts as a first press again: a
        // second toast and no exit.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        a.dispatchKeyEvent(back);
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1500 ms is within the window, so this press finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
        // the promotion and update offers, due after the exit, are not shown
        idle(5);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
