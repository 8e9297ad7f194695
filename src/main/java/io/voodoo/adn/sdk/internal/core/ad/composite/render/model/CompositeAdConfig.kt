/*
 * Describes how a composite fullscreen ad is drawn and timed. CompositeAdRender holds the
 * background color and the skip, close and privacy buttons, all with defaults.
 * CompositeAdConfig.from takes its button delays from the ad's scenes and uses
 * DEFAULT_CLOSE_DELAY_SECONDS wherever a scene gives none.
 */
package io.voodoo.adn.sdk.internal.core.ad.composite.render.model

import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.getSkipSceneDelay
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BACKGROUND_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_CLOSE_DELAY_SECONDS
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.DefaultCloseButton
import io.voodoo.adn.sdk.internal.core.shared.model.DefaultSkipButton
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment
import io.voodoo.adn.sdk.internal.core.shared.model.ViewIcons

/**
 * Every parameter has a default, so CompositeAdRender() as used by from gives the stock look; the
 * privacy button sits at the top start with the default size, margins and color.
 */
internal class CompositeAdRender(
    val backgroundColor: Int = DEFAULT_BACKGROUND_COLOR,
    val skipButton: CountdownButtonRender = DefaultSkipButton(),
    val closeButton: CountdownButtonRender = DefaultCloseButton(),
    val privacyButton: IconButtonRender = IconButtonRender(
        DEFAULT_BUTTON_SIZE, ViewAlignment.TOP_START, DEFAULT_BUTTON_MARGINS, ViewIcons(R.drawable.adn__ic_privacy), DEFAULT_BUTTON_COLOR,
    ),
)

/**
 * The skip button waits skipDelaySeconds on the first scene, the close button closeDelaySeconds on
 * the later ones.
 */
internal class CompositeAdConfig(
    val render: CompositeAdRender,
    val skipDelaySeconds: Int,
    val closeDelaySeconds: Int,
) {
    /**
     * Example: an ad with a single scene has no scene at index 1, so closeDelaySeconds takes the
     * default; a second scene whose close config has delay 5 gives 5.
     */
    companion object {
        /**
         * Delays come from the close config of the first and second scenes.
         */
        fun from(ad: FullscreenAdEntity) = CompositeAdConfig(
            render = CompositeAdRender(),
            skipDelaySeconds = ad.getSkipSceneDelay() ?: DEFAULT_CLOSE_DELAY_SECONDS,
            closeDelaySeconds = ad.scenes.getOrNull(1)?.config?.closeConfig?.delay ?: DEFAULT_CLOSE_DELAY_SECONDS,
        )
    }
}
