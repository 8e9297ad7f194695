package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.intentsoftware.addapptr.AATKit

/**
 * AdSdkIntegration for the AATKit advertising SDK, reported as [AdSdk.GRAVITE].
 *
 * Detection relies on the presence of the AATKit class in the classpath.
 */
internal class AatKitIntegration : AdSdkIntegration() {

    /**
     * AdSdk identifier for this integration.
     */
    override fun getAdSdk() = AdSdk.GRAVITE

    /**
     * Returns the version of the detected AATKit SDK.
     * @return AATKit version string
     */
    override fun getSdkVersion(): String? = AATKit.getVersion()

    /**
     * Checks if the AATKit SDK is available in the current application.
     * @return true if AATKit is detected, false otherwise
     */
    override fun isSdkAvailable(): Boolean = ClassChecker.isAvailable("com.intentsoftware.addapptr.AATKit")

}
