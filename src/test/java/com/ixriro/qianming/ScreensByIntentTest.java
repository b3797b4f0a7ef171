/*
 * Robolectric tests that start AccountActivity and QmsjActivity straight from explicit intents.
 * The account test binds and unbinds Weibo through its toggle and checks the labels and toasts.
 * The design test loads the page in the web view, drives its share button, calls the page bridge's
 * showSource by reflection, and checks what is saved and what is handed to the browser.
 * RowActionsTest.choose picks entries of the share sheet the bridge opens.
 */
package com.ixriro.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: the screens that nothing in the app opens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensByIntentTest {

    static <T extends android.app.Activity> T startByIntent(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // setup runs the activity through create, start and resume, so its views are laid out and
        // ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void accountBindsAndUnbindsWeibo() throws Exception {
        // a device with no platform signed in
        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
        // With both accounts removed, both toggles start unchecked and read "未绑定".
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
        AccountActivity account = startByIntent(AccountActivity.class);
        ToggleButton weibo = account.findViewById(R.id.buttonAccountWeibo);
        ToggleButton qq = account.findViewById(R.id.buttonAccountQQ);
        assertFalse(weibo.isChecked() || qq.isChecked());
        assertEquals("未绑定", qq.getText().toString());

        weibo.performClick();
        // Authorization finishes asynchronously, so the success toast is awaited before the toggle
        // is checked.
        Host.waitFor(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(weibo.isChecked());
        assertEquals("已绑定", weibo.getText().toString());
        Host.screenshot(account, "account.png");

        // Unbinding is synchronous: the clear toast and the unchecked state are read right away.
        weibo.performClick();
        assertEquals("已清除授权", ShadowToast.getTextOfLatestToast());
        assertFalse(weibo.isChecked());
        assertEquals("未绑定", weibo.getText().toString());

        account.findViewById(R.id.buttonBackAccount).performClick();
        assertTrue(account.isFinishing());
    }

    @Test
    public void designShareAsksThePageAndSavesItsPicture() throws Exception {
        // The stub server serves the picture that the save below downloads.
        StubServer.start();
        // With storage mounted, the fixed save path under external storage can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QmsjActivity design = startByIntent(QmsjActivity.class);
        WebView web = design.findViewById(R.id.helpWebView);
        assertEquals("http://appstore.sinaapp.com/qmsj/qm.html", shadowOf(web).getLastLoadedUrl());

        design.findViewById(R.id.buttonShare).performClick();
        // The share button asks the page for its data by loading a javascript: URL that passes
        // onData() to the bridge's showSource.
        assertEquals("javascript:window.local_obj.showSource(onData());", shadowOf(web).getLastLoadedUrl());
        // the page's script reaches only the bridge's annotated methods
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        // The bridge is reached by reflection because only the web view holds it, registered under
        // "local_obj".
        Method showSource = bridge.getClass().getMethod("showSource", String.class);
        assertTrue(showSource.isAnnotationPresent(JavascriptInterface.class));

        // An empty string means nothing was designed: a hint toast and no share sheet.
        showSource.invoke(bridge, "");
        assertEquals("还没有设计签名图片哦~", ShadowToast.getTextOfLatestToast());

        // A picture address opens the share sheet, whose save entry downloads the picture to
        // qmsj.png.
        showSource.invoke(bridge, "http://appstore.sinaapp.com/qmsj/sign/%E5%BF%83%E6%83%85.png");
        List<String> entries = RowActionsTest.choose("保存图片");
        assertTrue(entries.contains("SinaWeibo"));
        File saved = new File(Environment.getExternalStorageDirectory(), "ixriro.com/qianming/qmsj.png");
        Host.waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));

        // a picture address whose ending names no picture format: the failure toast, no file
        showSource.invoke(bridge, "http://appstore.sinaapp.com/qmsj/sign/%E5%BF%83%E6%83%85.png?v=2");
        RowActionsTest.choose("保存图片");
        Host.waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // No file is made with the query string in its name.
        assertFalse(new File(saved.getParentFile(), "qmsj.png?v=2").exists());

        // a link to another site opens in the browser, out of the bridge's reach
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The client is called directly; the web view keeps its last URL and an activity with the
        // other site's address as its data is started instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/page.html", shadowOf(design).getNextStartedActivity().getDataString());
    }
}
