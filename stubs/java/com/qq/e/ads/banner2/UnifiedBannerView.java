/*
 * Stand-in for the GDT ad service, written for this project: it has no ad to give. The banner is
 * an empty FrameLayout; loadAD() answers onNoAD on the main looper.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String placementId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNoAD(new AdError(5004, "no ad: stand-in ad service"));
            }
        });
    }

    public void destroy() {
    }
}
