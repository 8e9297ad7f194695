package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.ExternalDataSourceImpl
import io.adn.sdk.internal.domain.repository.ExternalDataSource

/**
 * One store of the publisher's settings for the whole process, there before initialization.
 */
private val externalDataSource: ExternalDataSource by lazy { ExternalDataSourceImpl() }

/**
 * lazy is synchronized by default, so concurrent first calls share one instance.
 */
internal fun externalData(): ExternalDataSource = externalDataSource
