/*
 * Wraps the User Messaging Platform consent state for the ad code. gatherConsent refreshes the
 * stored consent and shows the form only when one is required. canRequestAds reads the current
 * state, so it reflects newly gathered consent only after that flow has finished.
 */
package com.ralrodor.pdf.converter.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's ad consent through the User Messaging Platform and tells whether ads may be
 * requested.
 */
public class ConsentManager {

    /**
     * Obtained once in the constructor; both methods work on this same object.
     */
    private final ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public interface OnConsentGatheringCompleteListener {
        /**
         * formError is null when consent was gathered without an error.
         */
        void consentGatheringComplete(FormError formError);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Updates the consent status, then shows the consent form if one is required. The listener is
     * called once, after the form (if any) is dismissed or when the update fails.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // Uses default request parameters. On success the chained call loads and shows the form
        // only if required, then passes its dismissal error, or null, to the listener. On failure
        // the update's own error goes to the listener and no form is shown.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }
}
