// Stand-in for ShareSDK (cn.sharesdk), the sharing service, which no registry here serves.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told how an action of a Platform (a share) ended.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
