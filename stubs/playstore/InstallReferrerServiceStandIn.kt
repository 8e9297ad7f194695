// Stand-in for the Play Store's install referrer service, the device service that the install
// referrer client binds to: it answers with the referrer and install time it was given. A host
// (the Robolectric tests and example) registers it for the client's bind intent.
package playstore

import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService

class InstallReferrerServiceStandIn(
    private val installReferrer: String,
    private val installBeginTimestampSeconds: Long,
) : IGetInstallReferrerService.Stub() {
    /** The service's one call: the install referrer details for the calling package. */
    override fun c(request: Bundle): Bundle = Bundle().apply {
        putString("install_referrer", installReferrer)
        putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds)
        // Reuses the install time. The Play Store reports the click time separately.
        putLong("referrer_click_timestamp_seconds", installBeginTimestampSeconds)
    }
}
