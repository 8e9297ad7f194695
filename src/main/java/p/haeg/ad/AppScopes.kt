package p.haeg.ad

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's scope on the main thread, for work that updates views.
 */
object AppScopes {
    /**
     * SupervisorJob keeps one failed child from cancelling the others; the AtomicReference lets
     * the scope be swapped.
     */
    val scope = AtomicReference(CoroutineScope(SupervisorJob() + Dispatchers.Main))
}
