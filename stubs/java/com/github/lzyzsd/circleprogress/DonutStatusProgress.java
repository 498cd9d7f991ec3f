// Stand-in for the app's own DonutStatusProgress view, which circleprogress 1.1.0 lacks: the library's DonutProgress as it is.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class DonutStatusProgress extends DonutProgress {
    public DonutStatusProgress(Context context) {
        super(context);
    }

    public DonutStatusProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutStatusProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
