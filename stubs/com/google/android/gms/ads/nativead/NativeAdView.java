// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// The layout that shows a native ad; it can be inflated from XML.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK ties the ad to this view for its clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
