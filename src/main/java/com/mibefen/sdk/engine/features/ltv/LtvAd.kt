/*
 * Mutable record of one ad impression: its IDs, mediation and network details, load, display and
 * close timestamps, revenue, and blocked trigger numbers.
 */
package com.mibefen.sdk.engine.features.ltv

/**
 * As a data class, equality and hashCode use every field, including the set, so changing a field
 * changes how instances compare.
 */
data class LtvAd(
    var pimp_id : String = "",
    var imp_id : String = "",
    var padf : Int? = 0,
    var creative_id : String = "",
    var mediation : Int = -1,
    var mediation_ver : String = "",
    var ad_network : Int = -1,
    var ad_network_ver : String = "",
    var ad_loaded_ts : Long = -1,
    var ad_display_ts : Long = -1,
    var ad_close_ts : Long = -1,
    var revenue : Double = 0.0,
    var blocked_triggers : MutableSet<Int> = HashSet()
) {}
