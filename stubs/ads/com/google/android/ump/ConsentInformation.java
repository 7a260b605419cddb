/* Stand-in for the User Messaging Platform consent SDK (not served here): consent is not required. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public interface ConsentInformation {
    int CONSENT_STATUS_NOT_REQUIRED = 1;

    default void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                          OnConsentInfoUpdateSuccessListener onSuccess,
                                          OnConsentInfoUpdateFailureListener onFailure) {
        // Reports success without any request, unlike the real SDK, which asks a server.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    default boolean canRequestAds() {
        return true;
    }

    default int getConsentStatus() {
        return CONSENT_STATUS_NOT_REQUIRED;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
