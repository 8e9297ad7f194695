package io.voodoo.adn.sdk.internal.domain.model

/**
 * Offer a way to synthesize error in the SDK.
 */
internal enum class AdError(val desc:String) {
    /**
     * Every desc equals the constant name, so renaming a constant means updating its desc too.
     */
    SDK_NOT_INIT("SDK_NOT_INIT"),
    LOAD_TIMEOUT("LOAD_TIMEOUT"),
    EMPTY_RESPONSE("EMPTY_RESPONSE"),
    PARSE_RESPONSE_ERROR("PARSE_RESPONSE_ERROR"),
    LOAD_AD_ERROR("LOAD_AD_ERROR"),
    SHOW_AD_ERROR("SHOW_AD_ERROR"),
    UNKNOWN_AD_ERROR("UNKNOWN_AD_ERROR")
}
