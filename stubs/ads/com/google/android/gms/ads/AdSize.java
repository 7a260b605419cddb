/* Stand-in for the Google Mobile Ads SDK (not served here): plain behaviour, no network. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mHeight;

    private AdSize(int width, int height) {
        mHeight = height;
    }

    int getHeight() {
        return mHeight;
    }
}
