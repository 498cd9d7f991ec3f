/*
 * Receives taps and long presses on a list item, with its view and adapter position.
 */
package com.evrara.utils;

import android.view.View;

public interface ItemClickListener {
        void onItemClick(View pView, int pPosition);
        void onItemLongClick(View pView, int pPosition);
    }
