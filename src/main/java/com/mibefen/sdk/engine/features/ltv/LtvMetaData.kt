/*
 * Holds LTV session timing values, each one set to -1 until it is filled in.
 */
package com.mibefen.sdk.engine.features.ltv

data class LtvMetaData(
    var duration: Int = -1,
    var start_session: Long = -1,
    var end_session: Long = -1,
    var threshold_time: Long = -1,
)
