package com.evrara.utils;

/**
 * Told by ConfirmDialog when its button is clicked, so the screen can reset itself.
 */
public interface Resettable {
    void onReset();
}
