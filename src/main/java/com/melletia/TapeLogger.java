/*
 * Writes a debug-level line to logcat under the caller's tag.
 */
package com.melletia;

import android.util.Log;

/**
 * The game's logging: lines go to logcat.
 */
public class TapeLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
