package io.voodoo.adn.sdk.internal.core.shared.services

import io.voodoo.adn.sdk.internal.core.shared.utils.applicationContext

/**
 * Creates the user agent service from the application context.
 */
internal object UserAgentServiceInstanceProvider : () -> WebBrowserUserAgentService {
  /**
   * Each call creates a new service; the user agent is computed lazily per instance.
   */
  override operator fun invoke(): WebBrowserUserAgentService {
    return WebBrowserUserAgentService(applicationContext())
  }
}
