/*
 * Creates the ad and consent managers once for the process and exposes them through a static
 * instance.
 */
package com.ralrodor.pdf.converter;

import android.app.Application;

import com.ralrodor.pdf.converter.ads.AdsManager;
import com.ralrodor.pdf.converter.ads.ConsentManager;

/**
 * The application. Screens reach the shared ad facade and consent manager through getInstance().
 */
public class PdfAllMakerApplication extends Application {

    private static PdfAllMakerApplication instance;

    private AdsManager adsManager;
    private ConsentManager consentManager;

    public static PdfAllMakerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set in onCreate, so getInstance returns null if called before the
        // application object is created.
        instance = this;
        adsManager = new AdsManager(this);
        consentManager = new ConsentManager(this);
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }
}
