/*
 * Builds the bid token for the placement the use case was made with, passing on the repository's
 * Result, failures included.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

internal class GetBidTokenUseCase(
    private val placement: AdnAdPlacement,
    private val bidTokenRepository: BidTokenRepository,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke(): Result<String> = bidTokenRepository.buildBidToken(placement)
}
