/*
 * Stand-in for the ShareSDK share and sign-in service: keeps one Platform per name for the
 * life of the process. Written for this project; no real network.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform plat = platforms.get(name);
        if (plat == null) {
            if (SinaWeibo.NAME.equals(name)) {
                plat = new SinaWeibo();
            } else if (QQ.NAME.equals(name)) {
                plat = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                plat = new Wechat();
            } else if (WechatFavorite.NAME.equals(name)) {
                plat = new WechatFavorite();
            } else if (ShortMessage.NAME.equals(name)) {
                plat = new ShortMessage();
            } else {
                plat = new Platform(name);
            }
            platforms.put(name, plat);
        }
        return plat;
    }
}
