/*
 * Stand-in for the GDT ad service, written for this project: it has no ad to give, so no such ad
 * is ever handed out.
 */
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    long getDownloadCount();

    int getAppScore();

    boolean isAppAd();

    int getAppStatus();

    int getProgress();

    void resume();

    void destroy();
}
