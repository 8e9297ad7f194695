package io.adn.sdk.internal.domain.model.analytics

/**
 * A diagnosed step; each report of it (start, success, failure) becomes one [DiagnosticEvent].
 */
internal sealed class DiagnosticEventBuilder(
    val name: String,
    val tags: Map<String, Any?> = emptyMap(),
) {
    class AdLoading : DiagnosticEventBuilder("ad_loading")

    class OmidSdkInit : DiagnosticEventBuilder("omid_sdk_init")

    class OmidSdkJsFetch : DiagnosticEventBuilder("omid_sdk_js_fetch")

    /**
     * The only step with a tag: scene_type records which kind of scene the session is for.
     */
    class OmidSession(sceneType: String) : DiagnosticEventBuilder("omid_session", mapOf("scene_type" to sceneType))
}
