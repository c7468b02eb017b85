/*
 * Imitates the AdsMogo interstitial without fetching anything; showing it calls the view callback,
 * then the close callback.
 */
package com.adsmogo.interstitial;

import android.app.Activity;

/**
 * Stand-in for the AdsMogo ad network's interstitial (no ad network here): nothing is fetched.
 * The ad counts as started once created; showing it asks the listener for its view, then closes
 * it as a user closing it would. clear() drops it.
 */
public class AdsMogoInterstitial {
	private static AdsMogoInterstitial started;
	private AdsMogoInterstitialListener listener;

	public AdsMogoInterstitial(Activity activity, String appId, boolean manualRefresh) {
		started = this;
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		this.listener = listener;
	}

	public boolean getInterstitialAdStart() {
		return started == this;
	}

	public void showInterstitialAD() {
		listener.onInterstitialGetView();
		listener.onInterstitialCloseAd();
	}

	public static void clear() {
		started = null;
	}
}
