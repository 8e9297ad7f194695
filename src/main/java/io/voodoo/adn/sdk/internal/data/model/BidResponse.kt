/*
 * Turns raw string settings from a bid response into typed layout settings and tells the ad format
 * from its markup. Each small resolver maps one string to an enum entry, a color int or a boolean,
 * and returns null instead of failing. This lets resolveLayoutConfig fill every setting
 * independently, so a bad value only leaves that one setting null. resolveAdType differs: it
 * throws when it does not recognise the markup.
 */
package io.voodoo.adn.sdk.internal.data.model

import android.graphics.Color

import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.AdOrientation
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.LearnMoreButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.ProgressbarConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType

/**
 * This and the other enum lookups share one pattern. first throws when no entry's key equals the
 * given string, and runCatching turns that into null, so an unknown key yields null rather than an
 * exception.
 */
private fun resolvePosition(key: String?): AdButtonPosition? =
    runCatching {
        AdButtonPosition.entries.first { it.key == key }
    }.getOrNull()

private fun resolveSize(key: String?): AdButtonSize? =
    runCatching {
        AdButtonSize.entries.first { it.key == key }
    }.getOrNull()

/**
 * Any string Color.parseColor rejects gives null. A valid one such as "#FF0000" gives the packed
 * ARGB int.
 */
private fun resolveColor(hexColor: String?): Int? =
    runCatching {
        Color.parseColor(hexColor)
    }.getOrNull()

/**
 * Only the exact strings "0" and "1" are understood. Anything else, including "true", blank or
 * null, gives null so the setting stays unset.
 */
private fun resolveEnabled(intValue: String?): Boolean? =
    when (intValue) {
        "0" -> false
        "1" -> true
        else -> null
    }

private fun resolveDelay(key: String?): AdButtonDelaySeconds? =
    runCatching {
        AdButtonDelaySeconds.entries.first { it.key == key }
    }.getOrNull()

private fun resolveRatio(key: String?): AdButtonClickRatio? =
    runCatching {
        AdButtonClickRatio.entries.first { it.key == key }
    }.getOrNull()

private fun resolveSkipType(key: String?): SkipButtonType? =
    runCatching {
        SkipButtonType.entries.first { it.key == key }
    }.getOrNull()

private fun resolveCloseType(key: String?): CloseButtonType? =
    runCatching {
        CloseButtonType.entries.first { it.key == key }
    }.getOrNull()

/**
 * The receiver may be null. Then every this?. read is null, so each nested config is still built
 * but with all its fields null. Fields resolve independently: an unparsable cbc nulls only
 * closeButtonColor.
 */
internal fun Lc?.resolveLayoutConfig() = AdLayoutConfig(
    statusBarColor = resolveColor(this?.scbc),
    fullscreen = resolveEnabled(this?.fs),
    closeButton = CloseButtonConfig(
        closeButtonPosition = resolvePosition(this?.cbp),
        closeButtonSize = resolveSize(this?.cbs),
        closeButtonColor = resolveColor(this?.cbc),
        closeButtonType = resolveCloseType(this?.cbt),
        closeButtonDelay = resolveDelay(this?.cbde),
        closeButtonClickRatio = resolveRatio(this?.cbcr),
    ),
    skipButton = SkipButtonConfig(
        skipButtonPosition = resolvePosition(this?.sbp),
        skipButtonSize = resolveSize(this?.sbs),
        skipButtonColor = resolveColor(this?.sbc),
        skipButtonType = resolveSkipType(this?.sbt),
        skipButtonDelay = resolveDelay(this?.sbde),
        skipButtonClickRatio = resolveRatio(this?.sbcr),
        skipButtonEnabled = resolveEnabled(this?.sbe),
    ),
    callToActionButton = AdButtonConfig(
        position = resolvePosition(this?.mbp),
        size = resolveSize(this?.mbs),
        color = resolveColor(this?.mbc),
    ),
    infoButton = AdButtonConfig(
        position = resolvePosition(this?.ibp),
        size = resolveSize(this?.ibs),
        color = resolveColor(this?.ibc),
    ),
    learnMoreButton = LearnMoreButtonConfig(
        position = resolvePosition(this?.lmbp),
        size = resolveSize(this?.lmbs),
        color = resolveColor(this?.lmbc),
        textColor = resolveColor(this?.lmbtc),
        enabled = resolveEnabled(this?.lmbe),
    ),
    progressbar = ProgressbarConfig(
        color = resolveColor(this?.pbc),
        enabled = resolveEnabled(this?.pbe),
    ),
)

internal fun resolveOrientation(key: String?): AdOrientation? =
    runCatching {
        AdOrientation.entries.first { it.key == key }
    }.getOrNull()

/**
 * A case-insensitive substring check: markup containing "<vast" anywhere counts as VAST. Any other
 * markup throws, so callers must be ready to catch.
 */
internal fun resolveAdType(adm : String) : AdType{
    if (adm.contains("<VAST", ignoreCase = true)) {
        return AdType.VAST
    }
    throw Exception("Unknown Ad type")
}
