package io.adn.sdk.internal.domain.model.config

/**
 * The SDK parameters a publisher may set through setSdkParameter; key is the name it uses.
 */
internal enum class SdkParameterKey(val key: String) {
    /**
     * getSdkParameter looks values up by these keys, with a default supplied by the caller.
     */
    DIAGNOSTIC_SAMPLING_PERCENTAGE("diagnostic_sampling_percentage"),
    ENABLE_SELF_ATTRIBUTION_TRACKING("enable_self_attribution_tracking"),
}
