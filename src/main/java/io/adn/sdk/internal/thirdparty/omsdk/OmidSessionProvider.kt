package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View

/** Provides methods to manage an OMID session. */
internal interface OmidSessionProvider {
    /** Starts an existing session.  */
    fun startSession()

    /** Registers a view to the session. */
    fun registerAdSessionView(view: View)

    /** Call this fun to notify the vendor that an ad is displayed to the user. */
    fun trackImpression()

    /** Signals the ad load event. */
    fun trackAdLoad()

    /** Stops the session. */
    fun stopSession()
}
