package io.adn.sdk.publisher

/**
 * Ad information for callbacks
 */
data class AdnAdInfo(
    val creativeId: String? = null,
    val creativeType: String? = null,
    val campaignId: String? = null,
    val price: Double,
    val id: String? = null,
    val clickUrl: String? = null
)
