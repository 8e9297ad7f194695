package p.haeg.ad;

import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdSdk;

/**
 * A network SDK that MibeFen integrates with. Its version is read only when isSdkAvailable() is
 * true, since the SDK's classes are missing otherwise.
 */
public abstract class AdSdkIntegration {

    public abstract AdSdk getAdSdk();

    public abstract String getSdkVersion();

    public abstract boolean isSdkAvailable();

    /**
     * The integrations are part of the SDK, so they carry no version of their own.
     */
    public String getAdapterVersion() {
        return null;
    }

    public AdapterStatus getAdapterStatus() {
        // Only availability is checked, so an available SDK always reports COMPLETE.
        return isSdkAvailable() ? AdapterStatus.COMPLETE : AdapterStatus.SDK_MISSING;
    }
}
