/*
 * Deprecated ad-loading contract with two operations: initialize, which reports to an
 * InitListener, and requestAd, which takes an ImageLoader and reports to a RequestListener.
 */
package app.loader;

import android.content.Context;

import mediation.ImageLoader;
import mediation.InitListener;
import mediation.RequestListener;

/** ad loader interface */
@Deprecated
public interface AdLoader {
  void initialize(Context context, InitListener initListener);

  void requestAd(Context context, ImageLoader imageLoader, RequestListener adRequestListener);
}
