package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.domain.model.ad.AdVideoEvent
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.VastLinearTracking

/**
 * Groups the VAST Tracking elements by event; "progress" elements keep their offsets and
 * events without a known name are dropped.
 */
internal fun VastLinearTracking.mapToAdVideoTracking(): AdVideoTracking =
    AdVideoTracking(
        events =
            AdVideoEvent.entries.associateWith { event ->
                events.filter { it.event == event.vastName }.map { it.url }
            },
        progress = events.filter { it.event == "progress" && it.offset != null }.map { it.offset!! to it.url },
    )
