/*
 * Finds an object of a requested class inside an Activity, a ViewGroup or another ad object and
 * hands it to a callback. extractAsync launches a job that makes one attempt through
 * extractTarget. That attempt searches the view tree first when the target class is a ViewGroup
 * and the source can hold views, then falls back to the reflective lookup. A hit goes to the
 * callback on the configured callback dispatcher. On a miss, a DynamicPoller keeps retrying if
 * polling parameters exist; otherwise null is delivered. cancelPolling stops the stored poller and
 * job.
 */
package p.haeg.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class PlayerViewExtractor(val playerParams: PlayerParams) : BasePlayerHandler(playerParams) {

    /**
     * Only the latest poller and job are kept, and a new extractAsync call replaces them without
     * stopping the earlier ones.
     */
    private var poller: DynamicPoller<*>? = null
    private var loadJob: Job? = null

    private fun <T> findView(extract: Class<T>, fromObject: Any): View? {
        return try {
            if (fromObject is Activity) {
                ViewFinder.findInActivity(fromObject, arrayOf(extract.name))
            } else {
                ViewFinder.findInViewGroup(fromObject as? ViewGroup, arrayOf(extract.name))
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled job ends instead of being reported, while
            // other failures count as not found.
            if (e is CancellationException) throw e
            reportError(e)
            null
        }
    }

    private suspend fun <T> dispatchCallback(result: T?, callback: InstanceCallback<T?>) {
        withContext(playerParams.callbackDispatcher) {
            // The check after switching dispatchers skips the callback if the job was cancelled
            // during the switch.
            ensureActive()
            callback(result)
        }
    }

    private suspend fun <T> invokeCallbackIfNotNull(
        result: T?, callback: InstanceCallback<T?>
    ): Boolean {
        // Returning false lets the caller fall through to polling or to delivering null.
        if (result == null) return false
        dispatchCallback(result, callback)
        return true
    }

    private fun <T> shouldTryViewTraversalFirst(extract: Class<T>, fromObject: Any): Boolean {
        // For example, a FrameLayout target with an Activity source gives true, while a non-view
        // player class always gives false and so uses only the reflective lookup.
        return ViewGroup::class.java.isAssignableFrom(extract) &&
            (fromObject is Activity || fromObject is ViewGroup)
    }

    fun <T> extractAsync(extract: Class<T>, fromObject: Any, callback: InstanceCallback<T?>) {
        val parentScope = playerParams.coroutineScope
        loadJob = parentScope.launch {
            ensureActive()
            val player = extractTarget(extract, fromObject)
            ensureActive()
            validatePlayer(player, extract)
            if (invokeCallbackIfNotNull(player, callback)) return@launch
            // Not found right away: poll for it if polling is configured, else report null
            when (val dynamicPollerParams = playerParams.dynamicPollerParams) {
                null -> dispatchCallback(null, callback)
                else -> startPolling(parentScope, dynamicPollerParams, extract, fromObject, callback)
            }
        }
    }

    private fun <T> startPolling(
        scope: CoroutineScope,
        dynamicPollerParams: DynamicPollerParams,
        extract: Class<T>,
        fromObject: Any,
        callback: InstanceCallback<T?>,
    ) {
        scope.ensureActive()
        // The poller's result callback is invoked directly rather than through the callback
        // dispatcher used by dispatchCallback.
        poller = DynamicPoller.create(
            dynamicPollerParams,
            {
                // After the scope is cancelled the poller is stopped, and the ensureActive call
                // below then throws to end this attempt.
                if (!scope.isActive) {
                    poller?.stop()
                }
                scope.ensureActive()
                extractTarget(extract, fromObject)
            },
            {
                scope.ensureActive()
                callback(it)
            })
    }

    private fun <T> extractReflective(extract: Class<T>, fromObject: Any): T? {
        return AdObjectLookup.findObject(
            playerParams.mediationName,
            extract,
            fromObject,
            config().md,
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> extractTarget(extract: Class<T>, fromObject: Any): T? {
        return try {
            if (shouldTryViewTraversalFirst(extract, fromObject)) {
                (findView(extract, fromObject) ?: extractReflective(extract, fromObject)) as T?
            } else {
                extractReflective(extract, fromObject)
            }
        } catch (e: Exception) {
            // Lookup failures are reported and treated as not found, so the caller may go on to
            // poll.
            reportError(e)
            null
        }
    }

    fun cancelPolling() {
        // Both references are cleared, so a repeated call has nothing left to stop.
        poller?.stop()
        poller = null
        loadJob?.cancel()
        loadJob = null
    }

    private fun <T> validatePlayer(player: T?, extract: Class<T>) {
        player?.let { }
    }

}
