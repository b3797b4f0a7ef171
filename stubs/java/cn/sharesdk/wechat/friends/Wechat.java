/*
 * Stand-in for the ShareSDK share and sign-in service: the Wechat platform. Written for this
 * project.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
