/*
 * Turns an optional layout config into the rendering options for fullscreen ads, filling each
 * missing button setting with a fixed default. fullscreenRenderingOptions builds one set of mute,
 * privacy, call-to-action, progress and skip buttons and shares them through a single VastRenderer
 * for video ads. The rewarded and interstitial web-view options each get their own renderer and
 * close button. A null layoutConfig is valid and yields an all-default result.
 */
package io.voodoo.adn.sdk.internal.service.ad.ui

import android.graphics.Color
import io.adn.sdk.publisher.AdnAdPlacement
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.xenoss.FullscreenAdOptions
import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.AdWebRenderer
import io.voodoo.adn.xenoss.internal.ui.DefaultCloseButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultCTAButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultMuteButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultPlayerProgressBar
import io.voodoo.adn.xenoss.internal.vast.render.DefaultPrivacyButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultSkipButton
import io.voodoo.adn.xenoss.internal.vast.render.VastRenderer

/**
 * The literal 0xFF0C0C0C is 4278979596, above Int.MAX_VALUE, so Kotlin types it as Long and toInt
 * keeps the same 32 bits; 0x29000000 fits in an Int and needs no conversion.
 */
const val DEFAULT_BACKGROUND_COLOR = 0xFF0C0C0C.toInt()
const val DEFAULT_BUTTON_COLOR = Color.WHITE
const val DEFAULT_PLAYER_PROGRESS_COLOR = 0xFF1877F2.toInt()
const val DEFAULT_CTA_BUTTON_BGD = 0x29000000

internal fun fullscreenRenderingOptions(
    adPlacement: AdnAdPlacement,
    layoutConfig: AdLayoutConfig?
): FullscreenAdOptions {
    val closeButtonConfig = layoutConfig?.closeButton
    val skipButtonConfig = layoutConfig?.skipButton
    val muteButtonConfig = layoutConfig?.muteButton
    val privacyButtonConfig = layoutConfig?.informationButton
    val learnMoreButtonConfig = layoutConfig?.learnMoreButton
    val progressbarConfig = layoutConfig?.progressbar
    val backgroundColor = layoutConfig?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR

    val defaultCloseDelay = AdButtonDelaySeconds.DELAY_5
    // An explicit skip delay always wins; otherwise the placement decides, e.g. INTERSTITIAL gets
    // DELAY_5 while every other placement gets DELAY_15.
    val defaultSkipDelay = skipButtonConfig?.delay ?: when (adPlacement) {
        AdnAdPlacement.INTERSTITIAL -> AdButtonDelaySeconds.DELAY_5
        else -> AdButtonDelaySeconds.DELAY_15
    }
    // Skipping defaults to on and the learn-more button to off; the close delay uses the
    // configured delay or DELAY_5.
    val defaultSkipEnabled = skipButtonConfig?.enabled ?: true
    val defaultSkipDelayValue = defaultSkipDelay.value
    val defaultCloseDelayValue = closeButtonConfig?.delay?.value ?: defaultCloseDelay.value
    val defaultLearnMoreEnabled = learnMoreButtonConfig?.enabled ?: false

    val muteButton = DefaultMuteButton(
        buttonSize = (muteButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
        unmuteColor = muteButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
        position = (muteButtonConfig?.position ?: AdButtonPosition.BOTTOM_LEFT).value
    )

    val privacyButton = DefaultPrivacyButton(
        buttonSize = (privacyButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
        infoColor = privacyButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
        position = (privacyButtonConfig?.position ?: AdButtonPosition.TOP_LEFT).value
    )

    val ctaButton = DefaultCTAButton(
        labelSize = (learnMoreButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
        textColor = learnMoreButtonConfig?.textColor ?: DEFAULT_BUTTON_COLOR,
        backgroundColorCTA = learnMoreButtonConfig?.color ?: DEFAULT_CTA_BUTTON_BGD,
        position = (learnMoreButtonConfig?.position ?: AdButtonPosition.BOTTOM_RIGHT).value
    )

    val progressBar =
        DefaultPlayerProgressBar(progressbarConfig?.color ?: DEFAULT_PLAYER_PROGRESS_COLOR)

    // Unlike the close button, whose clickable area defaults to PERCENT_100, the skip button
    // defaults to PERCENT_75_100 and to the PROGRESSBAR_WITH_CLOSE mode.
    val skipButton = DefaultSkipButton(
        skipMode = (skipButtonConfig?.type ?: SkipButtonType.PROGRESSBAR_WITH_CLOSE).value,
        buttonSize = (skipButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
        labelColor = skipButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
        align = (skipButtonConfig?.position ?: AdButtonPosition.TOP_RIGHT).value,
        clickable = (skipButtonConfig?.clickableRatio
            ?: AdButtonClickRatio.PERCENT_75_100).value
    )

    // This renderer serves only the video path through vastOptions; the web-view options below do
    // not reuse these buttons.
    val sharedRenderer = VastRenderer(
        backgroundColor = backgroundColor,
        fullscreenMute = muteButton,
        closeButton = closeCountdownButton(closeButtonConfig),
        skipButton = skipButton,
        ctaButton = ctaButton,
        privacyButton = privacyButton,
        progressBar = progressBar
    )

    // The mute button is always shown and the duration label always hidden, whatever the config
    // says; the progress bar appears only when the config enables it.
    val vastOptions = VastOptions(
        skipEnabled = defaultSkipEnabled,
        skipDelay = defaultSkipDelayValue,
        closeDelay = defaultCloseDelayValue,
        showMuteButton = true,
        showAdDurationLabel = false,
        privacyInformationUrl = "https://www.adnetwork.example/privacy",
        showProgressBar = progressbarConfig?.enabled ?: false,
        learnMoreEnabled = defaultLearnMoreEnabled,
        renderer = sharedRenderer,
    )

    // Rewarded and interstitial get equal settings but separate AdWebViewOptions, renderer and
    // close button objects, because each closeCountdownButton call builds a new
    // DefaultCloseButton.
    return FullscreenAdOptions(
        vast = vastOptions,
        rewarded = AdWebViewOptions(
            closeDelay = (closeButtonConfig?.delay ?: defaultCloseDelay).value,
            renderer = AdWebRenderer(
                backgroundColor = backgroundColor,
                closeButton = closeCountdownButton(closeButtonConfig)
            )
        ),
        interstitial = AdWebViewOptions(
            closeDelay = (closeButtonConfig?.delay ?: defaultCloseDelay).value,
            renderer = AdWebRenderer(
                backgroundColor = backgroundColor,
                closeButton = closeCountdownButton(closeButtonConfig)
            )
        )
    )
}

/**
 * Every field falls back on its own, so a config with only a color still gets SIMPLE_CROSS,
 * MEDIUM, TOP_RIGHT and PERCENT_100 for the rest; a null config gives all defaults.
 */
private fun closeCountdownButton(closeButtonConfig: CloseButtonConfig?) = DefaultCloseButton(
    transitionMode = (closeButtonConfig?.type ?: CloseButtonType.SIMPLE_CROSS).value,
    buttonSize = (closeButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
    labelColor = closeButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
    align = (closeButtonConfig?.position ?: AdButtonPosition.TOP_RIGHT).value,
    clickable = (closeButtonConfig?.clickableRatio ?: AdButtonClickRatio.PERCENT_100).value
)
