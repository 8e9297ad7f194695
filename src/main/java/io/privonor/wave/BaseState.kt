package io.privonor.wave

/**
 * A state of the app, tagged with the [AppState] it belongs to.
 */
internal abstract class BaseState(val appState: AppState)
