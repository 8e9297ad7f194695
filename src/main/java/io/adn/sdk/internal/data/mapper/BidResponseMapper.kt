/*
 * Turns a decoded bid response into the domain BidResponse, which carries the ad markup together
 * with the bid's ids and price.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Takes the first bid that carries markup; a response without one is empty.
 */
internal fun mapToBidResponse(placement: AdnAdPlacement, dto: BidResponseDto): BidResponse {
    // Seats are flattened in order, so the first seat's bids are tried first. A bid with null,
    // empty or blank adm is passed over: bids with adm "" and "<VAST…>" give the second one.
    val bid = dto.seatbid.flatMap { it.bid }.firstOrNull { !it.adm.isNullOrBlank() }
        ?: throw AdException(AdError.EmptyResponse, "no bid with markup for ${placement.value}")
    // adm is non-blank at this point, so orEmpty only satisfies the nullable type.
    return BidResponse(
        adm = bid.adm.orEmpty(),
        extras = BidExtra(id = bid.id, creativeId = bid.crid, campaignId = bid.cid, price = bid.price),
    )
}
