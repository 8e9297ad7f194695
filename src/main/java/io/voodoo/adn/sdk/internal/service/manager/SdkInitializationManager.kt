/*
 * Runs SDK setup at most once and reports the resulting status to callbacks, a listener and
 * suspending waiters. initialize claims the single run through an atomic flag, then moves a shared
 * state flow from INITIALIZING to success or failure. Calls after the first only read the current
 * status. awaitInitializationComplete suspends on that flow until it reaches a final status.
 * subscribeOnSdkInitialized and the success path share a lock, so a listener is either called at
 * once or kept for the success notification.
 */
package io.voodoo.adn.sdk.internal.service.manager

import android.content.Context
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal object SdkInitializationManager : SdkInitializer {

    private const val TAG = "SdkInitializationManager"

    /**
     * Only the first initialize call flips this to true and runs setup; the flag is never reset,
     * even after failure.
     */
    private val isInitCalled = AtomicBoolean(false)

    /**
     * Must end at success or failure for awaitInitializationComplete to return; it stays
     * NOT_INITIALIZED until initialize is called.
     */
    private val initStatus = MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)

    private var initListener: OnSdkInitializedListener? = null

    override fun isInitialized(): Boolean {
        return initStatus.value == AdnInitializationStatus.INITIALIZED_SUCCESS
    }

    private fun setAndGet(status: AdnInitializationStatus): AdnInitializationStatus {
        initStatus.value = status
        return status
    }

    override fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback?
    ) {
        if (isInitCalled.compareAndSet(false, true)) {
            try {
                setAndGet(AdnInitializationStatus.INITIALIZING)

                sdkInjectorInstance().init(context)

                localDataInstance().saveMediationType(mediationType)

                initializationCallback?.onCompletion(
                    setAndGet(AdnInitializationStatus.INITIALIZED_SUCCESS)
                )
                // Only the listener stored before this point is notified, and only on success; on
                // failure it is never called. The lock pairs with subscribeOnSdkInitialized, so a
                // later subscriber sees the success status and is called there.
                synchronized(this) { initListener }?.onComplete()
            } catch (e: Exception) {
                AdnLogger.e(TAG, e)
                initializationCallback?.onCompletion(
                    setAndGet(
                        AdnInitializationStatus.INITIALIZED_FAILURE
                    )
                )
            }
        } else {
            // A call made while the first run is still in progress receives INITIALIZING, and
            // after a failure every later call receives INITIALIZED_FAILURE.
            initializationCallback?.onCompletion(initStatus.value)
        }
    }

    override suspend fun awaitInitializationComplete(): AdnInitializationStatus {
        return initStatus.first {
            it in listOf(
                AdnInitializationStatus.INITIALIZED_SUCCESS,
                AdnInitializationStatus.INITIALIZED_FAILURE
            )
        }
    }

    override fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
        synchronized(this) {
            if (isInitialized()) {
                listener.onComplete()
            } else {
                // Replaces any earlier listener, so only the last one stored before success is
                // called.
                initListener = listener
            }
        }
    }
}
