/*
 * Converts between JSON and objects through a JsonEngine built with JoshiAdapterFactory and
 * DateJsonAdapter, fetching an adapter per class for each call. fromJson throws
 * SerializationException when the adapter returns null. The Safely variants turn any exception
 * into null and log it only when log is true. configure rebuilds the engine, and the rebuilt
 * engine serves every later call.
 */
package io.privonor.wave

import io.privonor.wave.PrivonorLogger.LogTag
import io.privonor.wave.JsonEngine.JsonEngineBuilder
import io.privonor.wave.utils.joshi.DateJsonAdapter
import java.io.IOException

internal class JsonMapper(private var joshi: JsonEngine = JsonEngineBuilder()
    .a(JoshiAdapterFactory())
    .a(DateJsonAdapter())
    .a()) {

    fun getAdapter(type: Class<*>): JsonAdapter {
        return joshi.a(type)
    }

    @Throws(SerializationException::class, IOException::class)
    fun fromJson(
        type: Class<*>,
        value: String
    ): Any {
        // A JSON literal null also lands here, so the input "null" throws instead of returning
        // null.
        return getAdapter(type).fromJson(value)
            ?: throw SerializationException("Unable to deserialize ${type.simpleName} value.")
    }

    fun fromJsonSafely(
        type: Class<*>,
        value: String,
        log: Boolean = false
    ): Any? {
        return if (log) {
            try {
                fromJson(type, value)
            } catch (e: Exception) {
                PrivonorLogger.b(LogTag.Unknown, "Unknown error happened", e)
                null
            }
        } else {
            try {
                fromJson(type, value)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun toJson(type: Class<*>, value: Any?): String {
        return getAdapter(type).toJson(value)
    }

    /**
     * Serializes through the adapter for Any rather than the runtime class of value. Null input
     * returns null without touching the engine.
     */
    fun toJsonSafely(value: Any?, log: Boolean = false): String? {
        return if (value != null) {
            if (log) {
                try {
                    toJson(Any::class.java, value)
                } catch (e: Exception) {
                    PrivonorLogger.b(LogTag.Unknown, "Unknown error happened", e)
                    null
                }
            } else {
                try {
                    toJson(Any::class.java, value)
                } catch (e: Exception) {
                    null
                }
            }
        } else {
            null
        }
    }

    /**
     * The enhancer edits a builder taken from the current engine, and the built result replaces
     * joshi for all later conversions on this instance.
     */
    fun configure(enhancer: (JsonEngineBuilder) -> Unit) {
        val builder = joshi.a()
        enhancer(builder)
        joshi = builder.a()
    }
}
