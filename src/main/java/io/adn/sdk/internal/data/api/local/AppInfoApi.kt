/*
 * The host app's bundle id and version, as the SDK reports them.
 */
package io.adn.sdk.internal.data.api.local

internal interface AppInfoApi {
    val appBundleId: String
    val appVersion: String
}
