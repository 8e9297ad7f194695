package io.adn.sdk.internal.domain.model.ad

/**
 * Where a click leads, and the trackers hit on each click.
 */
internal data class AdLink(
    val url: String?,
    val clickTrackers: List<String>,
)

/**
 * A link without a destination cannot be clicked through.
 */
internal fun AdLink.isValid(): Boolean = !url.isNullOrBlank()
