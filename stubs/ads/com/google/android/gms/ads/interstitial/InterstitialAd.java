/* Stand-in for Google's mobile-ads SDK, which no registry serves here: just what the app calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /** Answers a second later on the main thread, as the SDK does, with a loaded ad. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAdLoaded(new InterstitialAd()), 1000);
    }

    /** Nothing to watch here: the showing is only logged. */
    public void show(Activity activity) {
        Log.i("InterstitialAd", "shown");
    }
}
