// Stand-in for Google's User Messaging Platform SDK (consent), which Maven Central does not serve.
// An update answers at once that consent is not required; ads may be requested from then on.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    private boolean consentInfoKnown;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // The activity and params are ignored and the failure listener is never called; the SDK
        // can report failures through it.
        consentInfoKnown = true;
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return consentInfoKnown;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
