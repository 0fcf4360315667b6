// Stand-in for ShareSDK (cn.sharesdk), the sharing service, which no registry here serves.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Entry point: hands out one Platform per name.
 */
public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up here. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name (SinaWeibo.NAME, Wechat.NAME, ...), or null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			// Only four platforms are known to this stub, while ShareSDK offers many more.
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else if (ShortMessage.NAME.equals(name)) {
				platform = new ShortMessage();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
