// Stand-in for ShareSDK (cn.sharesdk), the sharing service, which no registry here serves.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

/**
 * A sharing target. No client app of any platform is installed here, so isClientValid() is
 * false; share() reports completion to the listener, on the main thread, with an empty result.
 */
public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	public boolean isClientValid() {
		// Always false in this stub, whereas ShareSDK checks whether the platform's client app is
		// installed.
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always reports success with an empty result here. ShareSDK actually shares
				// through the platform and can call onError or onCancel instead.
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/**
	 * What to share.
	 */
	public static class ShareParams {

		private String text;
		private String title;
		private String imageUrl;
		private String url;
		private int shareType;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
