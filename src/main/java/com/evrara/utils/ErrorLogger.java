package com.evrara.utils;

import android.util.Log;

/**
 * Logs the exceptions and errors that the screens catch, under the caller's tag.
 */
public class ErrorLogger {

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }

    public static void log(String tag, Throwable error) {
        logError(tag, error);
    }

    public static void logException(String tag, Exception exception) {
        logError(tag, exception);
    }

    public static void logOutOfMemory(String tag, OutOfMemoryError error) {
        logError(tag, error);
    }
}
