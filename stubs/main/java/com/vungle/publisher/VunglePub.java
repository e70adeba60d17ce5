// Stand-in for the video ad SDK (video ads are not part of this build): once initialised a video is
// playable, and playing it runs at once from start to end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private static final int VIDEO_MILLIS = 15000;

	private EventListener[] listeners = new EventListener[0];
	private boolean playable;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				playable = true;
				for (EventListener l : listeners)
					l.onAdPlayableChanged(true);
			}
		});
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public void playAd() {
		for (EventListener l : listeners) {
			if (!playable) {
				l.onAdUnavailable("No ad is playable.");
				continue;
			}
			l.onAdStart();
			l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
			l.onAdEnd(true, false);
		}
	}
}
