/* Stand-in for Google Mobile Ads (not served by a registry; an ad service is not rebuilt): no ad is fetched or shown. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
