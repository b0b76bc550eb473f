/*
 * Stand-in for the mobile ads SDK's AdListener: callbacks that do nothing unless overridden. The
 * stand-in InterstitialAd never calls them, since no ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
