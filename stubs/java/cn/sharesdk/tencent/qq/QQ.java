/*
 * Stand-in for the ShareSDK share and sign-in service: the QQ platform. Written for this project.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
