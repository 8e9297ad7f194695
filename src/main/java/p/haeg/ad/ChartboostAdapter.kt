/*
 * Reports Chartboost as the integrated ad SDK, takes its version from Chartboost.getSDKVersion and
 * checks availability by looking for the Chartboost class.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.chartboost.sdk.Chartboost

class ChartboostAdapter: AdSdkIntegration() {
    override fun getAdSdk(): AdSdk = AdSdk.CHARTBOOST

    override fun getSdkVersion(): String? {
        return Chartboost.getSDKVersion()
    }

    override fun isSdkAvailable(): Boolean {
        return ClassChecker.isAvailable("com.chartboost.sdk.Chartboost")
    }
}
