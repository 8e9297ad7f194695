package io.adn.sdk.internal.domain.model.ad

/**
 * The winning bid of a bid response: its ad markup and what is known of its creative and price.
 */
internal data class BidResponse(
    val adm: String,
    val extras: BidExtra,
)

/**
 * Only price has no default; the three ids default to null.
 */
internal data class BidExtra(
    val id: String? = null,
    val creativeId: String? = null,
    val campaignId: String? = null,
    val price: Double,
)
