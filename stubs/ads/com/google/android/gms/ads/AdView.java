package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view, which is not served here: the layouts hold it and
 * the fragments hand it a request; it shows nothing, as a banner with no ad to fill it.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, so no ad ever loads; the library's AdView fetches one and notifies its AdListener.
     */
    public void loadAd(AdRequest request) {
    }
}
