package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnMediationType

/**
 * What the publisher sets on the SDK: privacy, mediation, test mode, mute, signals and parameters.
 */
internal interface ExternalDataSource {
    var publisherSignalsJson: String?
    var mediationType: AdnMediationType
    var privacyInfo: PrivacyInfo
    var isTestMode: Boolean
    var isAdsMuted: Boolean

    fun setPublisherSignals(signals: Map<String, Any?>)

    fun publisherSignalsMap(): Map<String, Any?>?

    fun setSdkParameter(key: String, value: Any)

    /**
     * Reads by SdkParameterKey, while setSdkParameter takes the publisher's raw string; key.key is
     * the name both share.
     */
    fun <T> getSdkParameter(key: SdkParameterKey, defaultValue: T): T

    fun logExternalData(): String?
}
