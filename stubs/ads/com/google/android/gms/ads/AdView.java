/* Stand-in for the Google Mobile Ads SDK (not served here): plain behaviour, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A banner placeholder: a solid box that reads "Ad". Loading always succeeds. */
public class AdView extends TextView {
    private AdListener mAdListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
    }

    /** Every unit shows the same placeholder. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> mAdListener.onAdLoaded());
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
