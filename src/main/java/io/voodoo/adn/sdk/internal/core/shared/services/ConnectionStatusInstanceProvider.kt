/*
 * Supplies a new connection status service built from the application context each time it is
 * invoked.
 */
package io.voodoo.adn.sdk.internal.core.shared.services

import io.voodoo.adn.sdk.internal.core.shared.utils.applicationContext

internal object ConnectionStatusInstanceProvider : () -> ConnectionStatusServiceImpl {
  override operator fun invoke(): ConnectionStatusServiceImpl {
    return ConnectionStatusServiceImpl(applicationContext())
  }
}
