/*
 * Builds an ad's features from ProcessorParams and tracks which of them were created. Each flow's
 * create callback appends a class name to featureNames, a StateFlow that a FeatureCollector
 * collects in a job on the session scope. When the name count reaches the feature count, the
 * collector reports all features done and cancels that job. processEvents flushes each eventful
 * feature's events, releases resources and drops both features and params, so later lookups return
 * null.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FeatureManager(private var featuresParams: ProcessorParams?) {

    var features: MutableList<Feature>? = mutableListOf()
    val featureNames: MutableStateFlow<List<String>> = MutableStateFlow(listOf())
    private var job: Job? = null

    init {
        // With null params no feature is built, but the collector is still launched.
        featuresParams?.let { params ->
            AbNormalAdFlow(params.getAdFormat())
                .create { featureNames.value += AbNormalAdFlow::class.java.simpleName }
                ?.also { features?.add(it) }
            LtvAdFlow()
                .create { featureNames.value += LtvAdFlow::class.java.simpleName }
                ?.also { features?.add(it) }
            IoFlow(params.getAdView(), params.getEventsCollector(), params.getIoConfig())
                .create { featureNames.value += IoFlow::class.java.simpleName }
                ?.also { features?.add(it) }

            // Only interstitial and rewarded formats get an AdFlow, and both register under
            // AdFlow's class name rather than their own.
            when (params.getAdFormat()) {
                AdFormat.INTERSTITIAL -> {
                    InterstitialAdFlow(params.getEventsCollector(), params.getAdView(), params.getAdConfig(), params.getPublisherListener(), params.getAdNetworkParams(), featuresParams?.getOnFlowFinished())
                        .create { featureNames.value += AdFlow::class.java.simpleName }
                        ?.also { features?.add(it) }
                }

                AdFormat.REWARDED -> {
                    RewardedAdFlow(params.getEventsCollector(), params.getAdView(), params.getAdConfig(), params.getPublisherListener(), params.getAdNetworkParams(), params.getRewardListener(), featuresParams?.getOnFlowFinished())
                        .create { featureNames.value += AdFlow::class.java.simpleName }
                        ?.also { features?.add(it) }
                }

                else -> {}
            }
            // Runs after every feature is added, so each eventful feature's events are filled and
            // handed to the events collector.
            fillEvents()
        }
        // A StateFlow gives its current value to a new collector, so names added earlier in init
        // are still counted.
        launchCollector()
    }

    fun cancelJob() {
        job?.cancel()
        job = null
    }

    /**
     * Returns null when no AdFlow was created, for example for formats other than interstitial and
     * rewarded.
     */
    fun startAdFlow(): Unit? {
        return getAdFlow()?.start()
    }

    fun getParams() = featuresParams

    fun getAdFlow(): AdFlow? {
        return features?.filterIsInstance<AdFlow>()?.firstOrNull()
    }

    fun getIoFlow(): IoFlow? {
        return features?.filterIsInstance<IoFlow>()?.firstOrNull()
    }

    fun hasAdFlow(): Boolean {
        return getAdFlow() != null
    }

    fun processEvents() {
        // Cancelling first stops the collector, so it cannot report completion while features are
        // being torn down.
        cancelJob()
        features?.forEach {
            if (it is EventfulFeature) {
                // Events are flushed before the list is cleared, and then the list is emptied so
                // they are not flushed twice.
                featuresParams?.getEventsCollector()?.flushEvents(it.getEventsData())
                it.getEventsData().clear()
            }
            it.releaseResources()
        }
        features?.clear()
        features = null
        featuresParams?.release()
        featuresParams = null
    }

    fun fillEvents() {
        features?.forEach {
            if (it is EventfulFeature) {
                it.fillEventsData()
                featuresParams?.getEventsCollector()?.addEvents(it.getEventsData())
            }
        }
    }

    fun reportIo(): Unit? {
        return getIoFlow()?.report()
    }

    fun launchCollector() {
        job = SessionCoroutineScope.scope().launch {
            featureNames.collect(FeatureCollector(this@FeatureManager, this))
        }
    }
}
