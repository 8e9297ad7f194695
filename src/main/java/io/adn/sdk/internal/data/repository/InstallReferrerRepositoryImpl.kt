/*
 * Wraps the callback-based InstallReferrerClient in one suspend call. It starts a connection,
 * suspends until the setup or disconnect callback resumes it with a Result, and ends the
 * connection in every case, including cancellation.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.adn.sdk.internal.data.mapper.mapToInstallReferrerAttributionSource
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reads the install referrer from the Play Store through the install referrer client.
 */
internal class InstallReferrerRepositoryImpl(
    private val appContext: Context,
) : InstallReferrerRepository {
    override suspend fun getAttributionSource(): Result<AttributionSource> {
        val client = InstallReferrerClient.newBuilder(appContext).build()
        return try {
            // Only the first callback resumes the coroutine. The isActive checks stop a later
            // disconnect, or a callback after cancellation, from resuming twice, which would
            // throw.
            suspendCancellableCoroutine { continuation ->
                client.startConnection(
                    object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            val result = runCatching {
                                // Any response other than OK becomes a failed Result whose message
                                // carries the code.
                                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                                    throw IOException("Install referrer unavailable: $responseCode")
                                }
                                // Reading the referrer from the client can throw; runCatching
                                // turns that into a failed Result as well.
                                mapToInstallReferrerAttributionSource(client.installReferrer)
                            }
                            if (continuation.isActive) continuation.resume(result)
                        }

                        override fun onInstallReferrerServiceDisconnected() {
                            if (continuation.isActive) {
                                continuation.resume(Result.failure(IOException("Install referrer service disconnected")))
                            }
                        }
                    },
                )
            }
        } finally {
            // Runs after a resume and also on cancellation, so the client is not left connected
            // once this call ends.
            client.endConnection()
        }
    }
}
