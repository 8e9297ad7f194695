/*
 * With these defaults, a response that lacks seatbid, bid or any bid field still decodes. A bid
 * without adm is later skipped by mapToBidResponse.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * The ad server's bid response (OpenRTB): bids grouped by seat.
 */
@Serializable
internal data class BidResponseDto(
    val id: String? = null,
    val seatbid: List<SeatBidDto> = emptyList(),
)

@Serializable
internal data class SeatBidDto(val bid: List<BidDto> = emptyList())

/**
 * Only adm, id, crid, cid and price reach the domain BidResponse.
 */
@Serializable
internal data class BidDto(
    val id: String? = null,
    val price: Double = 0.0,
    val adm: String? = null,
    val crid: String? = null,
    val cid: String? = null,
    val ext: BidExtDto? = null,
)
