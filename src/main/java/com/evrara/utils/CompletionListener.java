package com.evrara.utils;

/**
 * Told when a piece of work started from a list row has finished, so the host can reload.
 */
public interface CompletionListener {
    void onFinished();
}
