/*
 * Decodes the per-scene creative settings from a fullscreen bid's ext and turns each into the
 * domain AdCreativeConfig. Only the scene index and the close delay come from the server; every
 * other setting is fixed, with auto-close and the loading card off. A missing creative_configs
 * decodes as an empty list.
 */
package io.adn.sdk.internal.data.dto

import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ext of a fullscreen bid: one config per scene, by scene index.
 */
@Serializable
internal data class BidExtDto(
    @SerialName("creative_configs") val creativeConfigs: List<AdCreativeConfigDto> = emptyList(),
)

/**
 * A missing close_delay stays null and is passed as null into AdCloseConfig.
 */
@Serializable
internal data class AdCreativeConfigDto(
    val index: Int,
    @SerialName("close_delay") val closeDelay: Int? = null,
)

/**
 * For example, {"index": 2, "close_delay": 5} gives index 2 and AdCloseConfig(delay = 5), with all
 * other configs at their defaults.
 */
internal fun AdCreativeConfigDto.toAdCreativeConfig() = AdCreativeConfig(
    index = index,
    autoCloseEnabled = false,
    closeConfig = AdCloseConfig(delay = closeDelay),
    muteConfig = AdMuteConfig(),
    privacyConfig = AdPrivacyConfig(),
    ctaConfig = AdCtaConfig(),
    progressbarConfig = AdProgressConfig(),
    storeOverlayConfig = AdStoreConfig(),
    redirectionStrategy = RedirectionStrategy.Default,
    loadingStrategy = LoadingStrategy.Default,
    loadingCardEnabled = false,
)
