/*
 * Builds the SDK's service graph on demand: each dependency comes from a lazy delegate, created on
 * first read and then reused, so construction order follows reads rather than declaration order.
 * Repositories share the same local data, network state and remote API instances, and analytics is
 * layered as SdkAnalyticsImpl over a private AnalyticsTracker over the tracker repository.
 * appContext must be assigned before anything reads it.
 */
package io.voodoo.adn.sdk.internal.service.injector

import android.content.Context

import io.voodoo.adn.sdk.internal.core.shared.repository.AdCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.repository.adCreativeRepository
import io.voodoo.adn.sdk.internal.core.shared.services.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.services.jsonParserInstance
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.data.api.RemoteApiServiceImpl
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.TrackerRepositoryImpl
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateServiceImpl
import io.voodoo.adn.sdk.internal.service.analytics.AnalyticsTracker
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalyticsImpl

import kotlin.properties.Delegates

class SdkDefaultInjector : SdkInjector {

  /**
   * Delegates.notNull throws IllegalStateException if this is read before assignment, so setup
   * code must set it first.
   */
  override var appContext: Context by Delegates.notNull()

  override val localDataService: LocalDataServiceImpl by lazy {
    LocalDataServiceImpl()
  }

  override val networkStateService: NetworkStateServiceImpl by lazy {
    NetworkStateServiceImpl()
  }

  override val bidTokenRepository: BidTokenRepositoryImpl by lazy {
    BidTokenRepositoryImpl(localDataService, networkStateService)
  }

  override val adRepository: AdRepositoryImpl by lazy {
    AdRepositoryImpl(
      jsonParser = jsonParserInstance,
    )
  }

  override val adCreativeRepository: AdCreativeRepository by lazy {
    adCreativeRepository()
  }

  /**
   * remoteApiService is declared further down, but lazy delegates resolve it only at first access,
   * so this forward reference works.
   */
  override val trackerRepository: TrackerRepositoryImpl by lazy {
    TrackerRepositoryImpl(
      remoteApiService = remoteApiService,
      localDataService = localDataService,
    )
  }

  private val tracker by lazy {
    AnalyticsTracker(
      trackerRepository = trackerRepository,
      networkStateService = networkStateService,
    )
  }

  /**
   * A first read builds the whole chain: tracker, trackerRepository, networkStateService,
   * remoteApiService and localDataService.
   */
  override val sdkAnalytics by lazy {
    SdkAnalyticsImpl(
      tracker = tracker,
    )
  }

  override val remoteApiService: RemoteApiServiceImpl by lazy {
    RemoteApiServiceImpl(
      client = httpClientInstance,
    )
  }
}
