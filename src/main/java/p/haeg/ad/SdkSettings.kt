package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk

/**
 * The SDK's settings that the dashboard shows. The remote configuration that would set them is
 * not part of this build, so they keep their defaults unless the app sets them.
 */
object SdkSettings {
    /**
     * Volatile so a write on one thread is seen by readers on others. TimeLimits is immutable, so
     * it is replaced whole.
     */
    @Volatile
    var timeLimits = TimeLimits()

    @Volatile
    var debugEnabled = false

    @Volatile
    var muteAutoPlaySound = false

    /**
     * Seconds are per network.
     */
    data class TimeLimits(
        val interstitialEnabled: Boolean = false,
        val interstitialUnlimited: Boolean = false,
        val interstitialSeconds: Map<AdSdk, Int>? = null,
        val rewardedEnabled: Boolean = false,
        val rewardedUnlimited: Boolean = false,
        val rewardedSeconds: Map<AdSdk, Int>? = null
    )
}
