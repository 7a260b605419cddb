/* Stand-in for the Google Mobile Ads SDK (not served here): plain behaviour, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float sAppVolume = 1.0f;
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus() {
        }));
    }

    public static void setAppVolume(float volume) {
        sAppVolume = volume;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }
}
