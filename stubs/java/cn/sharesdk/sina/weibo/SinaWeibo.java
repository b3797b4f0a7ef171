/*
 * Stand-in for the ShareSDK share and sign-in service: the SinaWeibo platform. Written for this
 * project.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
