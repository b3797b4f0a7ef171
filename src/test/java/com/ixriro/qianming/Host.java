package com.ixriro.qianming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server, the device's storage, waiting for the app's requests. */
public final class Host {
    private Host() {}

    /** Starts the stand-in server, mounts external storage as on a phone and starts the app at its launcher. */
    public static MenuActivity launch() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The clickable view under root that shows the text (a button, a menu item), or null. */
    public static View clickable(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isClickable() ? root : (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The side menu's item with that label (the menu panels follow the content). */
    public static View menuItem(MenuActivity activity, String label) {
        ViewGroup menu = activity.getResideMenu();
        for (int i = menu.getChildCount() - 1; i > 0; i--) {
            View found = clickable(menu.getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the home list load; returns the home fragment. */
    public static FunnyPicActivity home(MenuActivity activity) {
        final FunnyPicActivity home = activity.homeFragment;
        waitFor(() -> home.adapter != null && home.adapter.posts != null && !home.taskIsRunning);
        return home;
    }

    /** Taps the side menu's item with that label, once the home list has loaded. */
    public static void menu(MenuActivity activity, String label) {
        home(activity);
        menuItem(activity, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the home list load, taps the favorite button of its first n post rows. */
    public static MenuActivity favoriteHomeRows(MenuActivity activity, int n) {
        FunnyPicActivity home = home(activity);
        for (int i = 0; n > 0; i++) {
            View button = home.list.getChildAt(i).findViewById(R.id.buttonFavoriteContainer);
            if (button != null) {
                button.performClick();
                n--;
            }
        }
        return activity;
    }

    /**
     * Binds a row of the adapter to its first entry, then to the far entry while that picture is
     * still on its way, then to the first again: the row keeps showing the first entry's picture
     * (told by its colour: the caller draws for real).
     */
    public static void rowBoundAgainShowsItsOwnPicture(BaseAdapter adapter, ViewGroup parent, int imageId, int far) {
        ImageLoader.getInstance().clearMemoryCache();
        View row = adapter.getView(0, null, parent);
        ImageView pic = row.findViewById(imageId);
        waitFor(() -> pic.getTag() != null);
        int own = ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(5, 5);
        adapter.getView(far, row, parent);
        adapter.getView(0, row, parent);
        // the image loader's tasks all done, the far picture's display, if any, is posted
        Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        waitFor(() -> Stream.of("taskDistributor", "taskExecutor", "taskExecutorForCachedImages").allMatch(name -> {
            ThreadPoolExecutor tasks = ReflectionHelpers.getField(engine, name);
            return tasks.getTaskCount() == tasks.getCompletedTaskCount();
        }));
        shadowOf(Looper.getMainLooper()).idle();
        Assert.assertEquals(own, ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(5, 5));
    }

    /** Taps the left menu's settings item; returns the settings view. */
    public static View openSettings(MenuActivity activity) {
        menu(activity, "我的");
        return activity.settingFragment.getView();
    }
}
