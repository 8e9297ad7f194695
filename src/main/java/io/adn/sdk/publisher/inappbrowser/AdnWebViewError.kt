/*
 * Defines a closed set of WebView error kinds, each a singleton object carrying a fixed
 * human-readable message.
 */
package io.adn.sdk.publisher.inappbrowser

/**
 * WebView errors
 */
sealed interface AdnWebViewError {
    val message: String
    
    data object UnknownError : AdnWebViewError {
        override val message: String = "Unknown error occurred"
    }
    
    data object NetworkError : AdnWebViewError {
        override val message: String = "Network connection error"
    }
    
    data object TimeoutError : AdnWebViewError {
        override val message: String = "Request timeout"
    }
}
