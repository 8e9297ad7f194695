@file:JvmName("AdMeasurementInitializerKt")

package io.adn.sdk.internal.thirdparty.omsdk

/** Length of time to cache the OMSDK JavaScript file ([OMID_SDK_JS_URL]), after which it will need to be fetched */
private const val SEVEN_DAYS_TTL = 86_400_000 * 7L
