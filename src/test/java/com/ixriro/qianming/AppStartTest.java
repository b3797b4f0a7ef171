/*
 * Launches the app through Host and reaches the home list. It prints the title bar and each
 * visible post row's title, then saves a screenshot through Host. It checks the title, checks that
 * the first visible post row shows the adapter's first post, and checks that at least one row was
 * printed. The qualifiers fix a 360×640dp screen at xhdpi.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as the launcher would against the stand-in server, prints what the main
 * window shows and saves a screenshot to target/start.png. README: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void homeListShowsTheServersPosts() throws Exception {
        MenuActivity activity = Host.launch();
        FunnyPicActivity home = Host.home(activity);

        TextView title = (TextView) activity.findViewById(R.id.nav_title);
        System.out.println("Title: " + title.getText());
        StringBuilder rows = new StringBuilder();
        // Only children attached to the list are read, so rows out of view are not printed;
        // children without a postTitle view are skipped.
        for (int i = 0; i < home.list.getChildCount(); i++) {
            View row = home.list.getChildAt(i);
            TextView postTitle = (TextView) row.findViewById(R.id.postTitle);
            if (postTitle != null) {
                rows.append("Row: ").append(postTitle.getText()).append('\n');
            }
        }
        System.out.print(rows);
        File shot = Host.screenshot(activity, "start.png");
        System.out.println("Screenshot: " + shot.getPath());

        assertEquals("一句心情签名", title.getText().toString());
        // Compares the data with the view, so a row bound to the wrong post fails here.
        assertEquals(home.adapter.posts.getJSONObject(0).getString("title"), firstRowTitle(home.list));
        assertTrue(rows.length() > 0);
    }

    /**
     * Returns null when no post row is shown, which fails the comparison above.
     */
    private static String firstRowTitle(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.postTitle);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return null;
    }
}
