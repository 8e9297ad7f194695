/*
 * Groups an ad's layout options: background color, forced skip, and configs for each button and
 * the progress bar; every field defaults to null, so any may be omitted.
 */
package io.voodoo.adn.sdk.internal.domain.model

internal data class AdLayoutConfig(
    val backgroundColor: Int? = null,
    val forceSkip: Boolean? = null,
    val closeButton: CloseButtonConfig? = null,

    val skipButton: SkipButtonConfig? = null,
    val muteButton: AdButtonConfig? = null,
    val informationButton: AdButtonConfig? = null,
    val learnMoreButton: LearnMoreButtonConfig? = null,
    val progressbar : ProgressbarConfig? = null
)
