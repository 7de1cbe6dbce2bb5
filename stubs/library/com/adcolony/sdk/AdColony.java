package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AdColony ad SDK (not served here): an ad service that fills no request. Every
 * interstitial request is answered, on the main thread, with onRequestNotFilled.
 */
public class AdColony {
    private static final String TAG = "AdColony";

    private AdColony() {
    }

    /**
     * The activity and zoneIds are ignored, and true comes back without any ad service being set
     * up.
     */
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.d(TAG, "configure " + appId);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }
}
