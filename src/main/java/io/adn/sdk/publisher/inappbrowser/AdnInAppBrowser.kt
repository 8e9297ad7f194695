package io.adn.sdk.publisher.inappbrowser

import android.view.View

/**
 * Interface for in-app browser functionality
 */
interface AdnInAppBrowser {
    
    /**
     * Load a URL in the browser
     */
    fun loadUrl(url: String)
    
    /**
     * Get the Android View for this browser
     */
    fun getView(): View?
    
    /**
     * Set listener for browser events
     */
    fun setListener(listener: AdnInAppBrowserListener?)
    
    /**
     * Check if the browser can navigate back
     */
    fun canGoBack(): Boolean
    
    /**
     * Check if the browser can navigate forward
     */
    fun canGoForward(): Boolean
    
    /**
     * Navigate back in browser history
     */
    fun goBack()
    
    /**
     * Navigate forward in browser history
     */
    fun goForward()
    
    /**
     * Reload the current page
     */
    fun reload()
    
    /**
     * Release and destroy the browser
     */
    fun release()
}
