package com.drabevik.expensemanager.admob;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.app.view.OneAppBaseActionBarActivity;

/************************************************************************
 * 	Works as a proxy for creating AdMob interstitial ads.
 * 	It creates a OneAppAdMob object & returns it.
 * 	The client can interact with this OneAppAdMob object.
 ************************************************************************/
public class AdMobProxy 
{
	/**
	 * Builds an interstitial wrapped in OneAppAdMob and starts loading it at once. The caller
	 * waits for the onAdLoaded callback, or checks isLoaded(), before calling showAd().
	 */
	public static OneAppAdMob createInterstitialAd( OneAppBaseActionBarActivity parent, boolean showOnceOnly, 
			OneAppAdMob.IAdMobCallback callback ) 
	{
		final Context mAppContext = MainApp.instance().getApplicationContext();
	    InterstitialAd adView = new InterstitialAd(parent);
	    OneAppAdMob oneAppAdMob = new OneAppAdMob( callback, showOnceOnly);  
	    oneAppAdMob.setInterstitialAd( adView );
	    // Set the adUnitId (String) for the interstitial from the AdMob UI.
	    adView.setAdUnitId(mAppContext.getString(R.string.interstitial_ad_unit_id));
	    // Forward the ad events to the OneAppAdMob wrapper.
	    adView.setAdListener( oneAppAdMob );
	    // Runs after the listener is attached, so the result of this first load reaches the
	    // callback.
	    oneAppAdMob.setupNewInterstitialAd();
		return oneAppAdMob;
	}
}
