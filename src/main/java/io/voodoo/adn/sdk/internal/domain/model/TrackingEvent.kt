/*
 * Ad lifecycle analytics events form a sealed hierarchy. Each subclass fixes its TrackingEventName
 * and passes its placement to the base class. The base class stamps a random id and a UTC creation
 * time when the object is built. Bid fields start null and are filled in later through setAdData.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.adn.sdk.publisher.AdnAdPlacement
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.data.utils.randomUUID
import io.voodoo.adn.sdk.internal.data.utils.utcNow
import io.voodoo.adn.sdk.internal.service.analytics.TrackingEventName

internal sealed class TrackingEvent(
    val name: TrackingEventName,
    val adPlacement: AdnAdPlacement,
    val id: String = randomUUID(),
    val creationDate: String = utcNow(),
) {

    /**
     * A null adData or null bidData returns without touching the fields, so earlier values are
     * kept rather than cleared.
     */
    fun setAdData(adData: AdData?) {
        adData?.let {
            it.bidData?.let {
                this.bidId = it.bidId
                this.bidToken = it.bidToken
                this.bpeextra = it.bpeExtra
            }
        }
    }

    var bidId: String? = null
    var bidToken: String? = null
    var bpeextra: String? = null
    var connectivity: String? = null

    /**
     * As data classes, equality and hashCode use only constructor properties, so two events with
     * the same values compare equal despite different id, creationDate or bid fields.
     */
    data class AdClick(
        val placement: AdnAdPlacement,
        val assetType: AssetType,
        val clickCoordinate: ClickCoordinate?,
        val timeSinceShown: Long?,
    ) : TrackingEvent(TrackingEventName.AD_CLICK, placement)

    data class AdShown(
        val placement: AdnAdPlacement,
    ) : TrackingEvent(TrackingEventName.AD_SHOWN, placement)

    data class AdLoaded(
        val placement: AdnAdPlacement,
        val loadingTime: Long?,
    ) : TrackingEvent(TrackingEventName.AD_LOADED, placement)

    /**
     * Shares AD_ERROR with AdShowError, so only the subclass type tells a load failure from a show
     * failure.
     */
    data class AdLoadError(
        val placement: AdnAdPlacement,
        val loadingTime: Long?,
        val error: String,
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement)

    data class AdShowError(
        val placement: AdnAdPlacement,
        val assetType: AssetType?,
        val timeSinceShown: Long?,
        val error: String?,
    ) : TrackingEvent(TrackingEventName.AD_ERROR, placement)


    data class AdClose(
        val placement: AdnAdPlacement,
        val timeSinceShown: Long?,
    ) : TrackingEvent(TrackingEventName.AD_CLOSE, placement)

    data class AdTransition(
        val placement: AdnAdPlacement,
        val autoTransition: Boolean,
        val assetRenderState: RenderState,
        val timeSinceShown: Long?,
    ) : TrackingEvent(TrackingEventName.AD_TRANSITION, placement)

}
