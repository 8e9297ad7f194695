package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach

// Forwards ad events until the dismiss event arrives, then clears the shared ad state.
internal suspend fun collectAdEvents(
  onAdEvent: (VastFullscreenAdEvent) -> Unit
) {
  // firstOrNull stops collecting at the first Dismiss. If no Dismiss arrives, this waits until
  // cancelled.
  try {
    VastActivity.currentAdEvents.onEach { onAdEvent(it) }
      .firstOrNull { it == VastFullscreenAdEvent.Dismiss }
  } catch (e: Throwable) {
    // State is cleared on cancellation or failure too, so a stale ad is never reused, then the
    // error is rethrown.
    clearAdState()
    throw e
  }
  clearAdState()
}

private fun clearAdState(){
  VastActivity.vastAdConfig = null
  VastActivity.vastAd = null

  VastActivity.weakActivity?.finish()
  VastActivity.weakActivity = null
}
