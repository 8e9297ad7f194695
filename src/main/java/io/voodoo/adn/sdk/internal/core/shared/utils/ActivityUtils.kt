/*
 * Activity helpers for the fullscreen ad screens: immersive mode, a swallowed back press, and an
 * optional fixed orientation.
 */
package io.voodoo.adn.sdk.internal.core.shared.utils

import android.app.Activity
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

@Suppress("DEPRECATION")
internal fun hideSystemUI(activity: Activity) {
    // Sticky immersive mode hides the bars, which come back briefly on a swipe and hide again; the
    // LAYOUT flags let content draw under them.
    activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

/**
 * The ad closes only through its own buttons.
 */
internal fun disableBackPressed(activity: AppCompatActivity) {
    // Bound to the activity's lifecycle, so the callback is active only while the activity is
    // started and is removed when it is destroyed.
    activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = Unit
    })
}

/**
 * A null orientation leaves the activity's own.
 */
internal fun setOrientation(activity: Activity, orientation: Int?) {
    orientation?.let { activity.requestedOrientation = it }
}
