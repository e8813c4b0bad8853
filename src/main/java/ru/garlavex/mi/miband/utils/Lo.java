/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package ru.garlavex.mi.miband.utils;

import android.util.Log;

public class Lo {
    private static final String TAG = "MiBand";

    public static void o(String message) {
        Log.i(TAG, message);
    }
}
