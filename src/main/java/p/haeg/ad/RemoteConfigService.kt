/*
 * Fetches a remote config, decodes and validates it, caches it in Prefs and hands it to
 * subclasses, which supply decoding, validation, cache rules and in-memory storage. fetchConfig
 * checks canFetch, then loads through ConfigLoader, whose result reaches onResult. On success,
 * handleRawData runs processRawData, storeInMemory, onConfigApplied and notifyIfReady in that
 * order. On failure, retryOrFail falls back to the cached config or moves to FAILURE_AND_STOP. The
 * callback is kept until notifyIfReady runs on the last request or clearCallback is called.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import java.io.UnsupportedEncodingException

abstract class RemoteConfigService(
    private val configServiceParams: ConfigServiceParams,
) : ConfigFetcher {

    private var callback: ConfigCallback? = null
    /**
     * Starts as SUCCESS and is changed only by setFailureAndStop; fetchConfig returns it.
     */
    private var state: FetchState = FetchState.SUCCESS

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun decode(rawData: String): String
    abstract fun storeInMemory(decodedStreamInMemoryData: String?)
    abstract fun isConfigValid(): Boolean
    abstract fun isDataValid(decodedData: String?): Boolean
    abstract fun onConfigUpdated()
    abstract fun isCacheExpired(): Boolean
    abstract fun isRequestRequired(): Boolean
    abstract fun onConfigApplied()

    override suspend fun fetchConfig(callback: ConfigCallback): FetchState {
        if (canFetch()) {
            this.callback = callback
            try {
                // The lambda's state parameter shadows the field; the loader's result goes to
                // onResult.
                ConfigLoader.load(configServiceParams.getConfigRequest()) { state, rawData, data ->
                    onResult(state, rawData, data)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
                // A thrown load is handled like a failed result.
                retryOrFail()
            }
        } else if (!isConfigValid()) {
            fetchConfigSafe()
        }
        return state
    }

    fun getBooleanPref(configPrefKey: String) =
        Prefs.instance().getBoolean(configPrefKey, false)

    override fun clearCallback() {
        callback = null
    }

    fun processRawData(rawData: String): String? {
        // Empty raw data gives null, which handleRawData still passes to storeInMemory.
        if (rawData.isEmpty()) return null
        try {
            val decodedData = decode(rawData)
            if (decodedData.isNotEmpty() && isDataValid(decodedData)) {
                // Prefs are written only once the cache has expired, yet onConfigUpdated runs
                // either way.
                if (isCacheExpired()) {
                    Prefs.instance().store(
                        prefKey = configServiceParams.getDataKey(),
                        value = decodedData,
                        expiryTagKey = configServiceParams.getExistsKey(),
                        expiryDateKey = configServiceParams.getDateKey()
                    )
                }
                onConfigUpdated()
            }
            // The decoded data is returned even when it is empty or fails isDataValid; validation
            // only gates the prefs write and onConfigUpdated.
            return decodedData
        } catch (e: JSONException) {
            ErrorLogger.log(e)
        } catch (e: UnsupportedEncodingException) {
            // Removing the exists and date keys makes hasCachedConfig false, so the next canFetch
            // allows a fresh fetch.
            Prefs.instance().remove(configServiceParams.getExistsKey())
            Prefs.instance().remove(configServiceParams.getDateKey())
            ErrorLogger.log(e)
        }
        return null
    }

    fun notifyIfReady() {
        // Only the last request can notify, and the callback is cleared then, whether or not the
        // three exist flags were all set.
        if (configServiceParams.getConfigRequest().isLastRequest()) {
            val isAllDone = getBooleanPref("ge_sdk_c_exist")
                    && getBooleanPref("ge_bl_exist")
                    && getBooleanPref("ge_sdk_w_exist")

            if (isAllDone && callback != null) {
                CallbackNotifier.notify(Dispatchers.Main, callback!!, FetchState.SUCCESS, this)
            }
            clearCallback()
        }
    }

    fun getParams(): ConfigServiceParams {
        return this.configServiceParams
    }

    open fun setFailureAndStop() {
        val reason = UANFailureReason.MISSING_CONFIG
        UanReporter.report(reason, reason.description)
        state = FetchState.FAILURE_AND_STOP
    }

    fun hasCachedConfig() =
        Prefs.instance().getBoolean(configServiceParams.getExistsKey(), false)

    fun canFetch(): Boolean {
        val context = MibeFen.getContext()
        val sessionData = SessionData
        val hasAccess = ClassChecker.hasAccess(context, sessionData.getAccessKey())
        // Requires access and then fetches when nothing is cached, an update is forced, or a
        // request is required.
        return hasAccess && (!hasCachedConfig() || sessionData.isForceUpdate() || isRequestRequired())
    }

    fun fetchConfigSafe() {
        try {
            // Any exception while storing with null data marks the fetch as failed and stopped.
            storeInMemory(null)
        } catch (e: Exception) {
            setFailureAndStop()
        }
    }

    fun retryOrFail() {
        // With a cached config present, that config is used; otherwise fetching stops with a
        // failure.
        if (hasCachedConfig()) fetchConfigSafe() else setFailureAndStop()
    }

    fun handleRawData(rawData: String) {
        val decodedData = processRawData(rawData)
        storeInMemory(decodedData)
        onConfigApplied()
        notifyIfReady()
    }

    fun onResult(
        result: FetchResult,
        rawData: String?,
        extraData: Any?
    ) {
        when (result) {
            FetchResult.SUCCESS -> {
                // Success without raw data is handled like a failure.
                rawData
                    ?.also { handleRawData(it) }
                    ?: retryOrFail()
            }

            FetchResult.FAILURE -> retryOrFail()
            FetchResult.FAILURE_AND_STOP -> setFailureAndStop()
            else -> {}
        }
    }

}
