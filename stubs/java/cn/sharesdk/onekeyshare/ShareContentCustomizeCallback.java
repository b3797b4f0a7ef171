/*
 * Stand-in for the ShareSDK one-key share panel: lets the app change what goes to the chosen
 * platform. Written for this project.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
