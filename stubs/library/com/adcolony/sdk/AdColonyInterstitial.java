package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyInterstitial: a loaded full-screen ad. The stand-in ad service
 * fills no request, so no interstitial is ever loaded and show() has nothing to show.
 */
public class AdColonyInterstitial {
    AdColonyInterstitial() {
    }

    /** Returns whether an ad was shown. */
    public boolean show() {
        // Always false here.
        return false;
    }
}
