package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.VastLoader

/**
 * A tag that is a VAST document is parsed as it is; any other tag is the URL to fetch it from. A
 * document without a usable creative hits its error trackers (VAST error 303, no ad) and fails.
 */
internal class VastLoaderImpl(
    private val vastParser: VastParser,
    private val remoteDataSource: RemoteDataSource,
    private val adTracker: AdTracker,
) : VastLoader {
    override suspend fun invoke(vastTag: String): Result<VastAdEntity> =
        runCatching {
            // Leading whitespace is ignored when telling markup from a URL. Only a URL costs a
            // network fetch.
            val xml = if (vastTag.trimStart().startsWith("<")) vastTag else remoteDataSource.loadAdContent(vastTag)
            val ad = vastParser.parse(xml)
            if (ad.creatives.isEmpty()) {
                // Error hits fire only for a document that parsed without a usable creative. Fetch
                // and parse failures fire none.
                adTracker.track(ad.errorTracking.map { it.replace("[ERRORCODE]", NO_AD_ERROR_CODE) })
                throw AdException(AdError.NoCreativesError, "VAST without creatives")
            }
            ad
        }

    private companion object {
        const val NO_AD_ERROR_CODE = "303"
    }
}
