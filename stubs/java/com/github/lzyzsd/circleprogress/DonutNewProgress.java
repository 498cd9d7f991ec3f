// Stand-in for the app's own DonutNewProgress view, which circleprogress 1.1.0 lacks: the library's DonutProgress as it is.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class DonutNewProgress extends DonutProgress {
    public DonutNewProgress(Context context) {
        super(context);
    }

    public DonutNewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutNewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
