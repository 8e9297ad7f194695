/*
 * Sends tracking hits without waiting: each URL is loaded through the remote data source in its
 * own coroutine on the IO dispatcher. A failed hit is only logged, and the SupervisorJob keeps it
 * from cancelling the other hits.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.AdTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class AdTrackerImpl(
    private val remoteDataSource: RemoteDataSource,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : AdTracker {
    override fun track(urls: List<String>): Boolean {
        // Blank URLs are dropped and duplicates are each hit. A true result only means the scope
        // was still active, not that any hit succeeded.
        urls.filter { it.isNotBlank() }.forEach { url ->
            scope.launch {
                runCatching { remoteDataSource.loadAdContent(url) }
                    .onFailure { Logger.e("AdTracker", "url: $url, ${it.message}") }
            }
        }
        // A cancelled scope starts no hit.
        return scope.isActive
    }
}
