// Stand-in for Google's User Messaging Platform SDK (consent), which Maven Central does not serve.
package com.google.android.ump;

public class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
