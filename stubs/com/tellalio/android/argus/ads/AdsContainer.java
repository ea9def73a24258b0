// Stand-in for the app's banner-ad container. The ad service is not rebuilt: this view stays
// empty and shows no ad.
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where the banner ad sits at the bottom of the main screen; empty here.
 */
public class AdsContainer extends FrameLayout {

    public AdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
