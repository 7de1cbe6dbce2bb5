package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyInterstitialListener: hears how an interstitial request ends.
 */
public abstract class AdColonyInterstitialListener {
    /**
     * Only three of AdColony's callbacks. onOpened and onExpiring are absent.
     */
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClosed(AdColonyInterstitial ad) {
    }
}
