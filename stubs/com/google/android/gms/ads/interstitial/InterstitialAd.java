// Stands in for Google Mobile Ads' InterstitialAd: loads at once; a show reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    /** Ads shown so far (tests may read or reset it). */
    public static int shows;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    /** Loads for any non-empty ad unit id; an empty one fails as an invalid request (code 1). */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // The callback runs inside load, with no wait, unlike the real SDK, which answers later.
        if (adUnitId == null || adUnitId.isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError());
        } else {
            loadCallback.onAdLoaded(new InterstitialAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Each ad shows once: the viewer closes it at once; a second show fails (code 1, ad reused). */
    public void show(Activity activity) {
        FullScreenContentCallback c = callback;
        if (shown) {
            if (c != null) c.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        shown = true;
        shows++;
        if (c != null) {
            c.onAdShowedFullScreenContent();
            c.onAdImpression();
            c.onAdDismissedFullScreenContent();
        }
    }
}
