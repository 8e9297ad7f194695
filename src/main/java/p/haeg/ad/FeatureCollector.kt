/*
 * Collects the list of created feature names from FeatureManager. Once the list is at least as
 * long as the manager's features, it reports ON_ALL_FEATURES_DONE and cancels the manager's
 * collecting job.
 */
package p.haeg.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

class FeatureCollector(
    private val featureManager: FeatureManager,
    private val scope: CoroutineScope
) : FlowCollector<List<String>> {

    override suspend fun emit(value: List<String>) {
        onFeaturesChanged(value)
    }

    suspend fun onFeaturesChanged(list: List<String>) {
        // After processEvents has nulled the features, incoming lists are ignored.
        val features = featureManager.features ?: return
        if (list.size >= features.size) {
            // Throws CancellationException if the scope is already cancelled, so a cancelled
            // collector sends no event.
            scope.ensureActive()
            featureManager.getParams()?.getEventsCollector()?.onEvent(EventType.ON_ALL_FEATURES_DONE, true)
            featureManager.cancelJob()
        }
    }
}
