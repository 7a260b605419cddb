/* Stand-in for the Google Mobile Ads SDK (not served here): plain behaviour, no network. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
