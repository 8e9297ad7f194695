/*
 * Top-level JSON keys that logExternalData writes; extra_parameters holds the raw publisher
 * signals JSON string.
 */
package io.adn.sdk.internal.data.api.local

internal const val LOG_SDK_VERSION_KEY = "sdk_version"

internal const val LOG_MEDIATION_TYPE_KEY = "mediation_type"

internal const val LOG_TEST_ADS_ENABLED_KEY = "test_ads_enabled"

internal const val LOG_CONSENT_GIVEN_KEY = "consent_given"

internal const val LOG_DO_NOT_SELL_KEY = "do_not_sell"

internal const val LOG_EXTRA_PARAMETERS_JSON_KEY = "extra_parameters"
