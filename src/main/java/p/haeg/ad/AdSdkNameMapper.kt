/*
 * Maps each AdSdk constant to a readable name; the when must cover every constant.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk

object AdSdkNameMapper {
    fun toName(adSdk: AdSdk): String = when (adSdk) {
        AdSdk.MAX -> "AppLovin MAX"
        AdSdk.CHARTBOOST -> "Chartboost"
        AdSdk.INMOBI -> "InMobi"
        AdSdk.GRAVITE -> "Gravite"
    }
}
