/*
 * Reports InMobi as the integrated ad SDK, with its version from InMobiSdk and availability from a
 * class-presence check.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

class InMobiAdapter : AdSdkIntegration() {

    override fun getAdSdk(): AdSdk = AdSdk.INMOBI

    override fun getSdkVersion(): String? {
        return InMobiSdk.getVersion()
    }

    override fun isSdkAvailable(): Boolean {
        return ClassChecker.isAvailable("com.inmobi.sdk.InMobiSdk")
    }
}
