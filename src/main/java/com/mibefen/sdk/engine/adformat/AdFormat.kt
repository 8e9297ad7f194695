/*
 * The ad formats by which the dashboard's statuses and mediation names are keyed.
 */
package com.mibefen.sdk.engine.adformat

enum class AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE
}
