/*
 * Asks the install referrer repository where the install came from; a failure comes back inside
 * the Result.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository

internal class GetInstallReferrerUseCase(
    private val installReferrerRepository: InstallReferrerRepository,
) {
    suspend operator fun invoke(): Result<AttributionSource> = installReferrerRepository.getAttributionSource()
}
