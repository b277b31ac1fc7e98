// Stand-in for the ad service's view, which is not rebuilt here: a plain View that a layout can
// hold and that loads no ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the real view, which requests an ad.
     */
    public void loadAd(PublisherAdRequest request) {
    }
}
