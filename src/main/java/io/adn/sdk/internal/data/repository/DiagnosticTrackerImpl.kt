/*
 * Maps one diagnostic event, together with data from the local data source, into a request body
 * and sends it through the remote data source.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.mapToDiagnosticEventBody
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import io.adn.sdk.internal.domain.repository.DiagnosticTracker

internal class DiagnosticTrackerImpl(
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource,
) : DiagnosticTracker {
    /**
     * Suspends until the send returns, and any failure propagates to the caller.
     * DiagnosticReporterImpl catches such failures and logs them.
     */
    override suspend fun track(event: DiagnosticEvent) {
        remoteDataSource.sendDiagnosticEvent(mapToDiagnosticEventBody(event, localDataSource))
    }
}
