/*
 * Turns VAST XML into a VastAdEntity by walking the DOM with small helpers that look only at
 * direct children. parse takes the first Ad's InLine and flattens each Creative into linear and
 * companion entries that share the creative's id. A Linear without a media file URL is dropped.
 * Text values are trimmed and empty ones are discarded, and offsets become times or fractions. XML
 * that isn't well-formed throws from the DOM parser, while a missing Ad or InLine gives an entity
 * with no creatives and no impressions.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastIcon
import io.adn.sdk.internal.domain.model.ad.VastLinearTracking
import io.adn.sdk.internal.domain.model.ad.VastOffset
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.model.ad.VastTrackingEvent
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Reads the first InLine ad of a VAST document: its impression and error trackers, its Linear
 * creatives (with a media file) and its Companion creatives.
 */
internal class VastParser {
    fun parse(xml: String): VastAdEntity {
        // The input is trimmed because leading whitespace before an XML declaration makes the
        // parse fail.
        val root =
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(InputSource(StringReader(xml.trim()))).documentElement
        // Only the first Ad element is read. An Ad with a Wrapper instead of an InLine leaves
        // every InLine-derived list empty.
        val inLine = root.child("Ad")?.child("InLine")
        // Error trackers are taken from both the VAST root and the InLine, root ones first.
        return VastAdEntity(
            creatives =
                inLine?.child("Creatives")?.children("Creative").orEmpty().flatMap { creative ->
                    val id = creative.getAttribute("id").ifEmpty { null }
                    // Each Creative gives at most one Linear plus one entry per Companion. All of
                    // them carry the Creative's id, which is null when the attribute is absent or
                    // empty.
                    listOfNotNull(creative.child("Linear")?.let { parseLinear(id, it) }) +
                        creative.child("CompanionAds")?.children("Companion").orEmpty().map { parseCompanion(id, it) }
                },
            impressionTracking = inLine?.children("Impression").orEmpty().texts(),
            errorTracking = (root.children("Error") + inLine?.children("Error").orEmpty()).texts(),
        )
    }

    private fun parseLinear(id: String?, linear: Element): VastCreative.Linear? {
        val mediaFiles = linear.child("MediaFiles")?.children("MediaFile").orEmpty()
        // An MP4 file is preferred; otherwise the first listed file is taken, whatever its type.
        val mediaFile = mediaFiles.firstOrNull { it.getAttribute("type") == "video/mp4" } ?: mediaFiles.firstOrNull()
        // No media file, or an empty URL, makes the whole Linear null, which the caller drops
        // through listOfNotNull.
        val mediaFileUrl = mediaFile?.text()?.ifEmpty { null } ?: return null
        val clicks = linear.child("VideoClicks")
        return VastCreative.Linear(
            id = id,
            skipOffset = parseOffset(linear.getAttribute("skipoffset")),
            mediaFileUrl = mediaFileUrl,
            clickThroughUrl = clicks?.child("ClickThrough")?.text(),
            clickTracking = clicks?.children("ClickTracking").orEmpty().texts(),
            tracking = VastLinearTracking(parseTracking(linear)),
            icon = linear.child("Icons")?.child("Icon")?.let(::parseIcon),
        )
    }

    /**
     * For companions, only creativeView trackers are kept as view tracking.
     */
    private fun parseCompanion(id: String?, companion: Element) =
        VastCreative.Companion(
            id = id,
            resources = parseResources(companion),
            clickThroughUrl = companion.child("CompanionClickThrough")?.text(),
            clickTracking = companion.children("CompanionClickTracking").texts(),
            creativeViewTracking = parseTracking(companion).filter { it.event == "creativeView" }.map { it.url },
        )

    /**
     * Only the first Icon of a Linear is read, and only the first of its resources is used.
     */
    private fun parseIcon(icon: Element) =
        VastIcon(
            program = icon.getAttribute("program").ifEmpty { null },
            resource = parseResources(icon).firstOrNull(),
            clickThroughUrl = icon.child("IconClicks")?.child("IconClickThrough")?.text(),
            clickTracking = icon.child("IconClicks")?.children("IconClickTracking").orEmpty().texts(),
            viewTracking = icon.children("IconViewTracking").texts(),
        )

    /**
     * Resources come out grouped, static first, then HTML, then iframe, regardless of their order
     * in the document. An empty creativeType becomes null.
     */
    private fun parseResources(element: Element): List<VastResource> =
        element.children("StaticResource").map { VastResource.Static(it.text(), it.getAttribute("creativeType").ifEmpty { null }) } +
            element.children("HTMLResource").map { VastResource.Html(it.text()) } +
            element.children("IFrameResource").map { VastResource.IFrame(it.text()) }

    /**
     * Trackers with no URL text are dropped. Most events have no offset attribute, and for them
     * the offset parses to null.
     */
    private fun parseTracking(element: Element): List<VastTrackingEvent> =
        element.child("TrackingEvents")?.children("Tracking").orEmpty()
            .filter { it.text().isNotEmpty() }
            .map { VastTrackingEvent(it.getAttribute("event"), it.text(), parseOffset(it.getAttribute("offset"))) }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" as a time, "n%" as a fraction; anything else is no offset.
     */
    private fun parseOffset(value: String): VastOffset? {
        val text = value.trim()
        if (text.endsWith("%")) {
            // For example, "25%" gives Percent(0.25), while "abc%" gives null.
            return text.dropLast(1).toFloatOrNull()?.let { VastOffset.Percent(it / 100f) }
        }
        val parts = text.split(":")
        // A missing attribute reads as an empty string, which splits into one part and so gives no
        // offset.
        if (parts.size != 3) return null
        val hours = parts[0].toLongOrNull() ?: return null
        val minutes = parts[1].toLongOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        // For example, "00:01:05.5" gives (0×3600 + 1×60)×1000 + 5500 = 65,500 ms. Any fraction
        // finer than a millisecond is truncated.
        return VastOffset.Time((hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong())
    }

    /**
     * Only direct children whose tag name matches exactly are returned, so a prefixed tag such as
     * "vast:Ad" doesn't match "Ad".
     */
    private fun Element.children(name: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == name }

    private fun Element.child(name: String): Element? = children(name).firstOrNull()

    /**
     * textContent joins the text of all descendants, CDATA included, and the trim removes the
     * whitespace that often surrounds URLs in VAST.
     */
    private fun Element.text(): String = textContent.trim()

    /**
     * Entries whose trimmed text is empty are dropped, so an empty tracker element adds no URL.
     */
    private fun List<Element>.texts(): List<String> = map { it.text() }.filter { it.isNotEmpty() }
}
