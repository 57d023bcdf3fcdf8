package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * Stand-in for the ShareSDK share service, which can't be had here: it shares nothing. share()
 * answers the listener with onError, never onComplete.
 */
public class Platform {
	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, 9, new UnsupportedOperationException("ShareSDK stand-in: nothing is shared"));
		}
	}

	/** The share's fields; the stand-in keeps none of them. */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setImageData(Bitmap bitmap) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
