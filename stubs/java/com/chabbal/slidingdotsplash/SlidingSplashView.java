// Stand-in for SlidingDotSplash's SlidingSplashView (com.chabbal.slidingdotsplash.SlidingSplashView), an image slider; the app only
// looks it up, so it is an empty frame here.
package com.chabbal.slidingdotsplash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingSplashView extends FrameLayout {
    public SlidingSplashView(Context context) {
        super(context);
    }

    public SlidingSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
