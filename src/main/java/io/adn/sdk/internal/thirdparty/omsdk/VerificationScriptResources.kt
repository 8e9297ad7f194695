package io.adn.sdk.internal.thirdparty.omsdk

import com.iab.omid.library.voodooio.adsession.VerificationScriptResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import java.net.URL

/**
 * The ad's verification scripts as Open Measurement resources; a script with a vendor and
 * parameters passes them on.
 */
internal fun getVerificationScriptResources(
    resources: List<AdMeasurementVerificationResource>,
): List<VerificationScriptResource> =
    resources.map { resource ->
        val vendorKey = resource.vendorKey
        val parameters = resource.verificationParameters
        // Vendor key and parameters are passed only together; if either is null, both are dropped.
        // A malformed url throws MalformedURLException, which fails the whole list.
        if (vendorKey != null && parameters != null) {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, URL(resource.url), parameters)
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(resource.url))
        }
    }
