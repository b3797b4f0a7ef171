/*
 * Stand-in for the ShareSDK share and sign-in service: the WechatFavorite platform. Written for
 * this project.
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
