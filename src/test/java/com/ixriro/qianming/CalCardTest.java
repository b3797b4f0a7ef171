/*
 * Drives the daily card screen through the side menu against StubServer and checks how it is
 * fetched, drawn, shared and saved. openCard taps the menu item and waits for the card info, and
 * todayRequests counts getToday calls in the server's request log so a test can tell whether a
 * fetch happened. pick answers the share sheet, deny answers the storage permission prompt, and
 * jpegType reads a written file's type and height so two JPEGs can be compared. Each test starts
 * from Host.launch, which starts the server and mounts external storage.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 7: the daily card of the left menu, its share sheet and its saved images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalCardTest {

    /**
     * Taps the menu item, then waits on calInfoObj rather than on the view, because the card info
     * arrives from a request answered off the main thread.
     */
    private static CalActivity openCard(MenuActivity activity) {
        Host.menu(activity, "日签");
        CalActivity cal = (CalActivity) activity.calFragment;
        Host.waitFor(() -> cal.calInfoObj != null);
        return cal;
    }

    private static long todayRequests() {
        // Counts log entries whose text ends with /getToday; the log also holds earlier requests,
        // so callers compare against a count taken before.
        return ((List<?>) StubServer.state().get("requests")).stream().filter(r -> r.toString().endsWith("/getToday")).count();
    }

    /** Clicks the share sheet's entry with this label. */
    private static void pick(String label) {
        // Scans the latest dialog's adapter from index 0 for the first item whose text equals
        // label, clicks it by position and drains the main looper so the item's handler runs.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!label.equals(items.getAdapter().getItem(i).toString())) i++;
        items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Declines the pending storage permission request; returns its code. */
    private static int deny(Activity activity) {
        // The request code tells which action asked; the tests expect 31 for sharing to QQ and 30
        // for saving.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Builds the result the platform's permission screen would send back, with -1 (denied) as
        // the only grant result, and dispatches it so the activity's permission callback runs.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, answer);
        return code;
    }

    private static String jpegType(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding fills outMimeType and outHeight; the result, e.g. "image/jpeg 900", is split by
        // callers at index 11, the length of "image/jpeg ".
        BitmapFactory.decodeFile(file.getPath(), o);
        return o.outMimeType + " " + o.outHeight;
    }

    @Test
    public void cardIsFetchedDrawnAndFetchedAgainOnlyOnANewDay() throws Exception {
        MenuActivity activity = Host.launch();
        long before = todayRequests();
        CalActivity cal = openCard(activity);
        assertEquals("日签", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());
        Bitmap card = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cal_pic)).getDrawable()).getBitmap();
        // 720 px is the 360dp width from the class's qualifiers at xhdpi's factor of 2.
        assertEquals(720, card.getWidth());
        assertEquals(Color.WHITE, card.getPixel(5, 5));
        assertEquals(Color.BLACK, card.getPixel(360, 40)); // the frame's top line
        Host.screenshot(activity, "cal.png");

        Host.menu(activity, "首页");
        Host.menu(activity, "日签"); // the same day: nothing is fetched
        cal.serverTodayYmd = "2000/1/1"; // as if the card were of an earlier day
        Host.menu(activity, "首页");
        Host.menu(activity, "日签");
        // Waits until the second fetch has answered and replaced the earlier day.
        Host.waitFor(() -> !"2000/1/1".equals(cal.serverTodayYmd));
        // Exactly two getToday calls: the first open and the open after the day changed; the
        // same-day reopen adds none.
        assertEquals(before + 2, todayRequests());
    }

    @Test
    public void shareAndSaveAskForStorageThenWriteJpegs() throws Exception {
        MenuActivity activity = Host.launch();
        openCard(activity);
        // Saved and shared images go under 001_QM on the external storage that Host.launch
        // mounted.
        File dir = new File(Environment.getExternalStorageDirectory(), "001_QM");
        activity.findViewById(R.id.title_bar_right_share).performClick();
        pick("QQ");
        // Without the grant, the QQ share asks for storage; denying it shows the toast below and
        // writes nothing.
        assertEquals(31, deny(activity));
        assertEquals("需要同意存储权限才能分享日签到QQ哦~", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cal_pic).performClick();
        pick("保存图片");
        assertEquals(30, deny(activity));
        // Neither denied path created the folder.
        assertFalse(dir.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.title_bar_right_share).performClick();
        pick("QQ");
        int shown = ((ImageView) activity.findViewById(R.id.cal_pic)).getDrawable().getIntrinsicHeight();
        String shared = jpegType(new File(dir, "cal.jpg"));
        // substring(11) drops "image/jpeg ", leaving the height to compare with the shown card's.
        assertTrue(shared, shared.startsWith("image/jpeg ") && Integer.parseInt(shared.substring(11)) > shown); // with the share strip

        activity.findViewById(R.id.cal_pic).performClick();
        pick("保存图片");
        assertEquals("保存成功!请在相册的001_QM目录下查看!", ShadowToast.getTextOfLatestToast());
        // cal.jpg is the share file, so any other file in the folder is the saved copy.
        File[] saved = dir.listFiles((d, name) -> !name.equals("cal.jpg"));
        assertEquals(1, saved.length);
        // Same type and height as the shared file, so the saved copy also carries the strip.
        assertEquals(shared, jpegType(saved[0]));
    }

    @Test
    public void noServerShowsTheNetworkToast() {
        MenuActivity activity = Host.launch();
        Host.menu(activity, "首页"); // the home list has loaded
        // Stopped only after the home list loaded, so the card's request is the one that fails.
        StubServer.stop();
        // Cleared so the wait below sees only a toast raised after this point.
        ShadowToast.reset();
        Host.menu(activity, "日签");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败!", ShadowToast.getTextOfLatestToast());
        // no card to share: the share button opens nothing
        Object shown = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.title_bar_right_share).performClick();
        // Compared by identity: the tap created no new dialog.
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }
}
