/*
 * Holds one creative controller per creative of a composite ad, in the ad's order, picking the
 * controller class from each creative's type. Position 0 is the main creative and every later one
 * is secondary; lookups by index return null when out of range rather than throwing. destroy
 * destroys every controller and leaves the list empty, so later lookups return null.
 */
package io.voodoo.adn.sdk.internal.core.ad.composite.render

import android.content.Context
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdCreativeModel
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdModel
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdType
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable

internal class CompositeAdCreativeControllerList : Destroyable {
    private var controllers: List<CompositeAdCreativeController> = emptyList()

    fun build(
        context: Context,
        ad: CompositeAdModel,
        interactor: CompositeAdCreativeInteractor
    ) {
        // Replaces the list wholesale; the previous controllers are not destroyed here.
        controllers = ad.creatives.map { creativeToController(context, it, interactor) }
    }

    fun mainCreative(): CompositeAdCreativeController? {
        return controllers.getOrNull(0)
    }

    fun secondaryCreatives(): List<CompositeAdCreativeController> {
        return if (controllers.size > 1) {
            // Returns a view over the current list; with three controllers it holds indices 1 and
            // 2. Because build and destroy reassign the field instead of mutating it, the view
            // keeps showing the old controllers.
            controllers.subList(1, controllers.size)
        } else {
            emptyList()
        }
    }

    fun getAt(index: Int): CompositeAdCreativeController? {
        return controllers.getOrNull(index)
    }

    fun next(index: Int): CompositeAdCreativeController? {
        // With three controllers, next(2) asks for index 3 and gets null, marking the last
        // creative.
        return controllers.getOrNull(index + 1)
    }

    fun previous(index: Int): CompositeAdCreativeController? {
        // previous(0) asks for index -1, which getOrNull answers with null.
        return controllers.getOrNull(index - 1)
    }

    private fun creativeToController(
        context: Context,
        creative: CompositeAdCreativeModel,
        interactor: CompositeAdCreativeInteractor
    ): CompositeAdCreativeController {
        // The when is exhaustive over CompositeAdType, so a new type fails to compile until it
        // gets a branch here.
        return when (creative.type) {
            CompositeAdType.HTML -> CompositeHtmlCreativeController(context, creative, interactor)
            CompositeAdType.IMAGE -> CompositeImageCreativeController(context, creative, interactor)
        }
    }

    override fun destroy() {
        controllers.forEach { it.destroy() }
        controllers = emptyList()
    }
}
