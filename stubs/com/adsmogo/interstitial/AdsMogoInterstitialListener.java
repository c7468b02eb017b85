/*
 * Interstitial callbacks; the stub above only ever calls the view and close ones.
 */
package com.adsmogo.interstitial;

import android.view.View;

/**
 * Stand-in for the AdsMogo ad network's interstitial listener (no ad network here): the callbacks
 * AdvActivity implements.
 */
public interface AdsMogoInterstitialListener {
	void onInterstitialStartReady(String adName);

	void onInterstitialReadyed(String adName);

	int onInterstitialSucceed(String adName);

	int onInterstitialFailed();

	void onInterstitialClickAd(String adName);

	void onInterstitialRealClickAd(String adName);

	boolean onInterstitialCloseAd();

	View onInterstitialGetView();
}
