package p.haeg.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's scope for background work; a failing job does not cancel the others.
 */
object ScopeProvider {
    /**
     * Dispatchers.Default runs this work off the main thread. Nothing here ever cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope(): CoroutineScope = scope
}
