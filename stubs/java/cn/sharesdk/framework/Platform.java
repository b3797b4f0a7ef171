/*
 * Stand-in for the ShareSDK share and sign-in service: a share and sign-in platform. Signing in
 * gives a stand-in account of the platform at once (no real network); every result is reported
 * on the main looper. Written for this project.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private boolean authorized;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public synchronized boolean isAuthValid() {
        return authorized;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Authorization here never fails or is cancelled, so only onComplete is reported; the
     * library's authorization can also end in onError or onCancel.
     */
    public void authorize() {
        signIn();
        report(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** With a null account, gives the signed-in user, signing in first when needed. */
    public void showUser(String account) {
        // The account argument is ignored, so even another account's name gives back the signed-in
        // user, unlike the library, which looks that account up.
        signIn();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        report(ACTION_USER_INFOR, res);
    }

    public synchronized void removeAccount(boolean removeCookie) {
        authorized = false;
        db.set(null, null, null, null);
    }

    private synchronized void signIn() {
        if (!authorized) {
            db.set("standin-" + name + "-1", "Stand-in " + name + " user",
                    "http://pic.example/pic/100/100.png", "m");
            authorized = true;
        }
    }

    private void report(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What is shared to a platform. */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String imagePath;
        private Bitmap imageData;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
