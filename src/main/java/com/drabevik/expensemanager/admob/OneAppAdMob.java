/*
 * Wraps one AdMob InterstitialAd and acts as its AdListener, so each ad event passes through here
 * before reaching an optional IAdMobCallback. setInterstitialAd must be called before
 * setupNewInterstitialAd, which sends a fresh AdRequest and resets the shown flag. showAd displays
 * the ad only once it has loaded, and clear drops the ad so later calls do nothing.
 */
package com.drabevik.expensemanager.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class OneAppAdMob extends AdListener
{
	public  interface IAdMobCallback 
	{
		public void onAdLoaded();
		public void onAdFailedToLoad( int errorCode );
		public void onAdClosed();
		public void onAdOpened();
		public void onAdLeftApplication();
	}
	
	/**
	 * May be null; every event handler checks it before forwarding and still calls the AdListener
	 * super method first.
	 */
	private IAdMobCallback mobCallback;
	private boolean mShowOnceOnly;
	private boolean mAdShown;
	private InterstitialAd mInterstitialAd;
			
	public OneAppAdMob( IAdMobCallback callback, boolean showOnceOnly ) 
	{
		mobCallback = callback;
		mShowOnceOnly = showOnceOnly;
	}
	
	void setInterstitialAd( InterstitialAd ad ) 
	{
		mInterstitialAd = ad;
	}
	
	public InterstitialAd getInterstitialAd() 
	{
		return mInterstitialAd;
	}
	
	/**
	 * Does nothing until an ad is attached or after clear(); otherwise each call starts a new load
	 * and marks the ad as not yet shown.
	 */
	void setupNewInterstitialAd() 
	{
     	if ( mInterstitialAd != null ) 
    	{
    		AdRequest adRequest = new AdRequest.Builder().build();
    		mAdShown = false;
    		mInterstitialAd.loadAd( adRequest );
    	}
	}
	
    @Override
    public void onAdLoaded() 
    {
    	super.onAdLoaded();
        if ( mobCallback != null ) 
        {
        	mobCallback.onAdLoaded();
        }
    }
    
    @Override
    public void onAdFailedToLoad( int errorCode ) 
    {
    	super.onAdFailedToLoad( errorCode );
        if ( mobCallback != null ) 
        {
        	mobCallback.onAdFailedToLoad( errorCode );
        }
    }

    @Override
    public void onAdClosed() 
    {
		super.onAdClosed();
        if ( mobCallback != null ) 
        {
        	mobCallback.onAdClosed();
        }
    }
    
   	@Override
	public void onAdOpened() 
    {
		super.onAdOpened();
        if ( mobCallback != null ) 
        {
        	mobCallback.onAdOpened();
        }
	}
	
	@Override
	public void onAdLeftApplication() 
	{
		super.onAdLeftApplication();
        if ( mobCallback != null ) 
        {
        	mobCallback.onAdLeftApplication();
        }
	}

	/**
	 * Silently skips when nothing is loaded, so isAdShown() stays false until a loaded ad is
	 * actually displayed.
	 */
	public void showAd() 
	{
    	if( mInterstitialAd != null && mInterstitialAd.isLoaded() ) 
    	{
    		mAdShown = true;
    		mInterstitialAd.show();
    	}
	}
	
	public boolean isLoaded() 
	{
    	return( mInterstitialAd != null && mInterstitialAd.isLoaded() );
	}
	
	/**
	 * After this, setupNewInterstitialAd and showAd are no-ops and isLoaded() returns false.
	 */
	public void clear() 
	{
		mShowOnceOnly = true;
		mAdShown = false;
		mInterstitialAd = null;
	}

	public boolean isAdShown() 
	{
		return mAdShown;
	}
}
