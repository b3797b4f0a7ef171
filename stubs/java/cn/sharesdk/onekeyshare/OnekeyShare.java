/*
 * Stand-in for the ShareSDK one-key share panel, written for this project: show() opens a plain
 * list dialog of the platforms not hidden and the app's own entries. Choosing an entry runs its
 * listener; choosing a platform hands the ShareParams filled by the setters to the customize
 * callback and reports onComplete to the callback on the main looper (no real network).
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private static final String[] PLATFORMS = {
            "SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments", "WechatFavorite", "ShortMessage"
    };

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private final ArrayList<String> hidden = new ArrayList<String>();
    private final ArrayList<String> logoLabels = new ArrayList<String>();
    private final ArrayList<View.OnClickListener> logoListeners = new ArrayList<View.OnClickListener>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setImageData(Bitmap imageData) {
        params.setImageData(imageData);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    /** The stand-in has no edit page, so silent or not it shares at once. */
    public void setSilent(boolean silent) {
    }

    /** The stand-in has one look, a plain list dialog. */
    public void setTheme(OnekeyShareTheme theme) {
    }

    /** Shares straight to this platform, with no list. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logoLabels.add(label);
        logoListeners.add(listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        if (platform != null) {
            share(platform);
            return;
        }
        final ArrayList<String> names = new ArrayList<String>();
        for (String name : PLATFORMS) {
            if (!hidden.contains(name)) {
                names.add(name);
            }
        }
        final int platformCount = names.size();
        names.addAll(logoLabels);
        new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < platformCount) {
                            share(names.get(which));
                        } else {
                            logoListeners.get(which - platformCount).onClick(new View(context));
                        }
                    }
                })
                .show();
    }

    private void share(String name) {
        final Platform plat = ShareSDK.getPlatform(name);
        if (customizeCallback != null) {
            customizeCallback.onShare(plat, params);
        }
        final PlatformActionListener l = callback;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    l.onComplete(plat, Platform.ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }
}
