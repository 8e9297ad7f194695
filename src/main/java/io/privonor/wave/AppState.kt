/*
 * Values a BaseState can be tagged with; MAIN is the only one.
 */
package io.privonor.wave

internal enum class AppState {
    MAIN,
}
