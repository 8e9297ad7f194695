package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.VastAdEntity

/**
 * Resolves a VAST tag (the URL of a VAST document, or the document itself) into its ad.
 */
internal interface VastLoader {
    suspend operator fun invoke(vastTag: String): Result<VastAdEntity>
}
