// Stand-in for the ad SDK's ad request: carries nothing, since no ad network is asked.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
