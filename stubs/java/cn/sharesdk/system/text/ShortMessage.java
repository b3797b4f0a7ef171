/*
 * Stand-in for the ShareSDK share and sign-in service: the ShortMessage platform. Written for this
 * project.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME);
    }
}
