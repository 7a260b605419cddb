/* Stand-in for the Google Mobile Ads SDK (not served here): plain behaviour, no network. */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getMessage() {
        return mMessage;
    }
}
