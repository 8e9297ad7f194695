@file:JvmName("AdMeasurementInitializerKt")

package io.adn.sdk.internal.thirdparty.omsdk

import io.adn.sdk.internal.di.sdkComponents

/** Length of time to cache the OMSDK JavaScript file ([OMID_SDK_JS_URL]), after which it will need to be fetched */
private const val SEVEN_DAYS_TTL = 86_400_000 * 7L

/**
 * Fetches the OMSDK JavaScript file into the cache unless a copy younger than seven days is there.
 */
internal suspend fun fetchOmSdkJsBody() {
    sdkComponents().fetchOmSdkJsUseCase()(OMID_SDK_JS_URL, SEVEN_DAYS_TTL)
}
