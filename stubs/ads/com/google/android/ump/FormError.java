/* Stand-in for the User Messaging Platform consent SDK (not served here): consent is not required. */
package com.google.android.ump;

public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
