/*
 * A mutable holder for one NativeAd, which stays null until setNativeAd is called.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdHolder {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
