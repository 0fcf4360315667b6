// Stand-in for ShareSDK (cn.sharesdk), the sharing service, which no registry here serves.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

/**
 * A text message (SMS).
 */
public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	@Override
	public String getName() {
		return NAME;
	}
}
