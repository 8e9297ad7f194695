package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidScreenMetrics
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

/**
 * Talks to the creative's MRAID script (adn.mraid.js): state goes in as calls of
 * window.mraidbridge, commands come out as mraid:// navigations.
 */
internal interface MraidBridge {
    val mraidJsCommands: Flow<MraidJsCommand>
    fun attachView(view: MraidWebView)
    suspend fun load(content: String): Result<Unit, String>
    fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean)
    fun sendMraidPlacementType(placementType: MraidPlacementType)
    fun sendMraidIsViewable(isViewable: Boolean)
    fun sendMraidScreenMetrics(metrics: MraidScreenMetrics)
    fun sendMraidViewState(state: MraidViewState)
    fun sendMraidReady()
    fun sendMraidError(command: MraidJsCommand, message: String)
    fun destroy()
}

internal class MraidBridgeImpl : MraidBridge {
    private var view: MraidWebView? = null
    /**
     * Holds up to 16 commands that active collectors have not yet read and drops the oldest beyond
     * that, so tryEmit never fails; with no collector at all, commands are not kept.
     */
    private val commands = MutableSharedFlow<MraidJsCommand>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val mraidJsCommands: Flow<MraidJsCommand> = commands

    override fun attachView(view: MraidWebView) {
        this.view = view
        // URIs that MraidJsCommand.from does not recognize are ignored.
        view.onMraidCommand = { uri -> MraidJsCommand.from(uri)?.let { commands.tryEmit(it) } }
    }

    override suspend fun load(content: String): Result<Unit, String> =
        view?.load(content) ?: Result.Failure("NoMraidView")

    override fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) {
        val supports = JSONObject().put("sms", sms).put("tel", tel).put("calendar", calendar)
            .put("storePicture", storePicture).put("inlineVideo", inlineVideo)
        call("setSupports($supports)")
    }

    override fun sendMraidPlacementType(placementType: MraidPlacementType) =
        call("setPlacementType(${JSONObject.quote(placementType.value)})")

    override fun sendMraidIsViewable(isViewable: Boolean) = call("setIsViewable($isViewable)")

    override fun sendMraidScreenMetrics(metrics: MraidScreenMetrics) =
        call("setScreenSize(${metrics.width},${metrics.height})")

    override fun sendMraidViewState(state: MraidViewState) = call("setState(${JSONObject.quote(state.value)})")

    override fun sendMraidReady() = call("notifyReady()")

    override fun sendMraidError(command: MraidJsCommand, message: String) =
        call("notifyError(${JSONObject.quote(message)},${JSONObject.quote(command.name)})")

    override fun destroy() {
        view?.onMraidCommand = null
        view = null
    }

    private fun call(js: String) {
        // The guard makes each call do nothing while the page has not defined window.mraidbridge,
        // instead of raising a script error.
        view?.sendJs("window.mraidbridge && window.mraidbridge.$js")
    }
}
