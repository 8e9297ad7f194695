package io.adn.sdk.internal.domain.error

/**
 * The SDK's internal error kinds; code is what the publisher receives as errorCode.
 */
internal enum class AdError(val code: Int) {
    UnknownError(1000),
    LoadTimeout(1001),
    LoadAdError(1002),
    EmptyResponse(1003),
    ParseResponseError(1004),
    NoCreativesError(1005),
    NoImpressionTrackersError(1006),
    NoClickTrackingError(1007),
    AssetDownloadError(1008),
    AssetCacheError(1009),
    AssetRenderingError(1010),
    ShowAdError(1011),
    /**
     * The OMID kinds use their own 1100 range, apart from the 1000 to 1011 load and show kinds.
     */
    OmidSessionFailure(1100),
    OmidAdEventFailure(1101),
    OmidContextFailure(1102),
    OmidConfigurationFailure(1103),
}
