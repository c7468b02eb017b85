/*
 * Shows a full-screen interstitial ad. onCreate builds the ad object from the app_Id string
 * resource and registers the listener. The back key then either shows the ad or closes the
 * activity, and closing a shown ad also finishes the activity, so back always leads out, either
 * directly or through the ad.
 */
package com.calladex.wallpaper.lh_00014;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;

public class AdvActivity extends Activity{
	public static final String tag = "AdvActivity";
	/**
	 * The success and failure callbacks both return this value to the ad library. It is a mutable
	 * static, so changing it affects every later callback.
	 */
	public static int ADV_UPDATE_TIME = 15;
	private AdsMogoInterstitial adsmogoFull;
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		String appId = this.getResources().getString(R.string.app_Id);
		adsmogoFull = new AdsMogoInterstitial(this, appId,true);
		adsmogoFull.setAdsMogoInterstitialListener(adsmogoFullListener);
	}
	
	AdsMogoInterstitialListener adsmogoFullListener = new AdsMogoInterstitialListener() {
		
		@Override
		public void onInterstitialStartReady(String arg0) {
			
		}
		
		@Override
		public void onInterstitialReadyed(String arg0) {			
			
		}
		
		@Override
		public int onInterstitialSucceed(String arg0) {
			return ADV_UPDATE_TIME;
		}
		
		@Override
		public int onInterstitialFailed() {
			return ADV_UPDATE_TIME;
		}
		
		@Override
		public void onInterstitialClickAd(String arg0) {		
			
		}
		
		@Override
		public void onInterstitialRealClickAd(String arg0) {			
		}
		
		@Override
		public boolean onInterstitialCloseAd() {
			finish();
			return false;
		}
		
		@Override
		public View onInterstitialGetView() {			
			// This is null until setView is called.
			return view;
		}
	};
	
	public void setView(View view) {
		this.view = view;
	}	
	
	@Override
	public void onBackPressed() {
		showFullAd();
	}	
	
	public void showFullAd(){
		if(adsmogoFull.getInterstitialAdStart()){
			adsmogoFull.showInterstitialAD();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		AdsMogoInterstitial.clear();
		super.onDestroy();
	}
}
