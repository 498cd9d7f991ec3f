package com.android.volley.json.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Processes a bitmap for the given ImageView.
 */
public interface BitmapProcessor {
    /**
     * Implementations may use the target view, such as its size, when producing the result.
     */
    public Bitmap process(Bitmap bitmap, ImageView imageView);
}
