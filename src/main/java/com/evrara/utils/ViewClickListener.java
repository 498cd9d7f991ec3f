package com.evrara.utils;

import android.view.View;

/**
 * Click on one row of a list, with the row's adapter position.
 */
public interface ViewClickListener {
    void onItemClick(View view, int position);
}
