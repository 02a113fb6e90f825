/* Stand-in for Google Mobile Ads (not served by a registry; an ad service is not rebuilt): no ad is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty view that accepts loadAd. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
