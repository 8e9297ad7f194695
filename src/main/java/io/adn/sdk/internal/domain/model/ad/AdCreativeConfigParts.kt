package io.adn.sdk.internal.domain.model.ad

/**
 * Seconds before the scene's close (or skip) button shows; null leaves the SDK's default.
 */
data class AdCloseConfig(val delay: Int?)

/**
 * The parts of [AdCreativeConfig] that the SDK does not read yet.
 */
class AdMuteConfig

class AdPrivacyConfig

class AdCtaConfig

class AdProgressConfig

class AdStoreConfig

/**
 * Each of these enums has a single value, Default, so neither offers a choice yet.
 */
enum class RedirectionStrategy { Default }

enum class LoadingStrategy { Default }
