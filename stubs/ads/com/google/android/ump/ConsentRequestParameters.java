/* Stand-in for the User Messaging Platform consent SDK (not served here): consent is not required. */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean mTagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean mTagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent);
        }
    }
}
