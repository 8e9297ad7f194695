package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View

/**
 * Callers use the order create, register view, start, load and impression tracking, then stop. The
 * no-op implementation takes the same calls when there is no session.
 */
internal interface AdMeasurementController {

    /**
     * Creates an ad session object for a given scene to register and start an ad session.
     *
     * @param sceneType scene type where this creative will be measured
     */
    fun createAdSession(sceneType: String)

    /**
     * Registers a view that is used to measure.
     *
     * @param view view to attach openMeasurement ad session
     */
    fun registerAdSessionView(view: View)

    /**
     * Starts an ad session for the given scene.
     */
    fun startAdSession(sceneType: String)

    /**
     * Tells an ad session to track an impression.
     */
    fun trackImpression()

    /**
     * Tells an ad session to track an ad load.
     */
    fun trackAdLoad()

    /**
     * Stops the ad measurement session.
     */
    fun stopSession()
}
