/*
 * Writes info and error messages to the Android log under one fixed tag.
 */
package com.mibefen.unity.mediation.utils

import android.util.Log

object Logger {
    private const val TAG = "MibeFen"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
