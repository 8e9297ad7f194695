/*
 * Keeps the SDK's external settings in memory: publisher signals, mediation type, privacy flags,
 * test and mute modes, and a small table of typed parameters. Publisher signals are merged across
 * calls rather than replaced. The parameter table takes only known keys whose values have the
 * expected type. logExternalData flattens all of this into one JSON string for diagnostics.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.publisher.AdnMediationType
import org.json.JSONObject

/**
 * Implementation of the ExternalDataSource interface that stores external data in memory.
 */
internal class ExternalDataSourceImpl : ExternalDataSource {

    override var publisherSignalsJson: String? = null

    override var mediationType: AdnMediationType = AdnMediationType.NONE

    /**
     * Stays null until the first setPublisherSignals call and grows with each later call.
     */
    private var publisherSignalsMap: MutableMap<String, Any?>? = null

    override var privacyInfo: PrivacyInfo = PrivacyInfo()

    override var isTestMode: Boolean = false

    override var isAdsMuted: Boolean = false
    /**
     * The seeded defaults mean reads return a sampling percentage of 5 and tracking false until
     * they are overridden.
     */
    private val sdkParameters = mutableMapOf<SdkParameterKey, Any>().apply {
        put(SdkParameterKey.DIAGNOSTIC_SAMPLING_PERCENTAGE, 5)
        put(SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING, false)
    }

    override fun setPublisherSignals(signals: Map<String, Any?>) {
        // Merges the new signals in: {a:1} followed by {a:2, b:3} gives {a:2, b:3}, and keys
        // missing from a later call are kept.
        val currentSignals = publisherSignalsMap ?: mutableMapOf()

        for (entry in signals.entries) {
            currentSignals[entry.key] = entry.value
        }

        publisherSignalsMap = currentSignals
    }

    override fun publisherSignalsMap(): Map<String, Any?>? = publisherSignalsMap

    override fun setSdkParameter(key: String, value: Any) {
        // Matches against each enum entry's key string; an unknown key is ignored without any
        // error.
        val sdkParameterKey = SdkParameterKey.entries
            .find { it.key == key } ?: return

        // A value with the wrong type is dropped; for example, the String "5" for the sampling
        // percentage leaves 5 in place.
        val hasMatchingType = when (sdkParameterKey) {
            SdkParameterKey.DIAGNOSTIC_SAMPLING_PERCENTAGE -> value is Int
            SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING -> value is Boolean
        }

        if (hasMatchingType) {
            sdkParameters[sdkParameterKey] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getSdkParameter(key: SdkParameterKey, defaultValue: T): T {
        // Because T is erased, the cast does not check the type here: defaultValue is returned
        // only when nothing is stored, and a mismatched T fails at the caller.
        return sdkParameters[key] as? T ?: defaultValue
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    override fun logExternalData(): String? = try {
        val logData = JSONObject().apply {
            put(LOG_SDK_VERSION_KEY, "4.20.0")
            put(LOG_MEDIATION_TYPE_KEY, mediationType.value)
            put(LOG_TEST_ADS_ENABLED_KEY, isTestMode)
            put(LOG_CONSENT_GIVEN_KEY, privacyInfo.hasUserConsent)
            put(LOG_DO_NOT_SELL_KEY, privacyInfo.doNotSell)
            put(LOG_EXTRA_PARAMETERS_JSON_KEY, publisherSignalsJson)

            // The parameters and then the signals are written at the top level after the fixed
            // fields, so a signal whose key matches an earlier key overwrites that value.
            for (entry in sdkParameters.entries) {
                put(entry.key.key, entry.value)
            }

            publisherSignalsMap?.let { map ->
                for (entry in map.entries) {
                    put(entry.key, entry.value)
                }
            }
        }

        logData.toString()
    } catch (_: Throwable) {
        // Any failure gives null, for example when put rejects a non-finite double from the
        // signals.
        null
    }
}
