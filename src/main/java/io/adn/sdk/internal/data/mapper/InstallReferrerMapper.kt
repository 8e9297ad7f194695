/*
 * Derives the attribution source of an install from Play install referrer details. When the
 * referrer carries an adn_cb parameter, its value becomes the Adn callback URL. Every
 * [INSTALLED_AT] placeholder in it is replaced by the install begin time in seconds. Without that
 * parameter, the install counts as third party.
 */
package io.adn.sdk.internal.data.mapper

import android.net.Uri
import com.android.installreferrer.api.ReferrerDetails
import io.adn.sdk.internal.domain.model.ad.AttributionSource

private const val ADN_CALLBACK_PARAM_KEY = "adn_cb"
private val ADN_CALLBACK_PLACEHOLDER = "\\[INSTALLED_AT]".toRegex()

/**
 * Given a [ReferrerDetails], returns a [AttributionSource]
 */
internal fun mapToInstallReferrerAttributionSource(referrerDetails: ReferrerDetails): AttributionSource {
    // Prefixing a dummy scheme and host lets Uri parse the raw referrer as a query string.
    // getQueryParameter returns the decoded value, or null when the key is absent.
    val adnCallback =
        Uri.parse("scheme://referrer?${referrerDetails.installReferrer}").getQueryParameter(ADN_CALLBACK_PARAM_KEY)

    return if (adnCallback != null) {
        val processedUrl = processAdnCallbackUrl(adnCallback, referrerDetails.installBeginTimestampSeconds)
        AttributionSource.Adn(processedUrl)
    } else {
        AttributionSource.ThirdParty
    }
}

/**
 * Given a raw url, replaces the placeholder [INSTALLED_AT] with
 * @param installTimestamp
 */
private fun processAdnCallbackUrl(
    callbackUrl: String,
    installTimestamp: Long,
): String = callbackUrl.replace(ADN_CALLBACK_PLACEHOLDER, installTimestamp.toString())
