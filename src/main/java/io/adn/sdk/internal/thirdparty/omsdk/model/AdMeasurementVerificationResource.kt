package io.adn.sdk.internal.thirdparty.omsdk.model

/**
 * A verification script that an Open Measurement session loads: its vendor, URL and parameters.
 */
internal data class AdMeasurementVerificationResource(
    val vendorKey: String?,
    val url: String,
    val verificationParameters: String?,
)
