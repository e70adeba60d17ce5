// Stand-in for the ad SDK's listener: only the event GPay hears.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
