// Stand-in for the Google Play billing helper (the in-app billing sample's IabResult): the outcome of a
// billing operation, a response code (0 = OK) and a message.
package org.cocos2dx.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        // The message is stored as given, while the sample's IabResult appends the response code's
        // description to it.
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
