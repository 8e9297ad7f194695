/*
 * Gives every measurement controller method an empty body, so the full call sequence can run
 * without creating, tracking or reporting anything.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View

internal class NoOpAdMeasurementController : AdMeasurementController {
    override fun createAdSession(sceneType: String) {
    }

    override fun registerAdSessionView(view: View) {
    }

    override fun startAdSession(sceneType: String) {
    }

    override fun trackImpression() {
    }

    override fun trackAdLoad() {
    }

    override fun stopSession() {
    }
}
