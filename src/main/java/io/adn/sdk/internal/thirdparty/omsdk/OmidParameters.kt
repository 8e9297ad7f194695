package io.adn.sdk.internal.thirdparty.omsdk

/**
 * File name passed with OMID_SDK_JS_URL when the cached OMSDK JavaScript is read.
 */
const val FALLBACK_OMID_SDK_JS_FILE_NAME = "omsdk-v1.js"

/**
 * URL of the OpenMeasurement JavaScript file.
 */
const val OMID_SDK_JS_URL = "https://framework.advendor.example/omid/android/1.5.2/omsdk-v1.js"

/**
 * Partner name used to identify this SDK in OpenMeasurement's API.
 */
const val PARTNER_NAME = "Voodooio"
