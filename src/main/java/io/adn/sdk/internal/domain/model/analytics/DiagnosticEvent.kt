/*
 * One diagnostic report as sent to the ad server: a step's name and tags, stamped with session and
 * ad details.
 */
package io.adn.sdk.internal.domain.model.analytics

internal data class DiagnosticEvent(
    val id: String,
    val creationDate: String,
    val name: String,
    val sdkInitDate: String?,
    val sdkSessionId: String?,
    val adPlacement: String?,
    val bidId: String?,
    val tags: Map<String, Any?>,
)
