package io.adn.sdk.internal.common.utils

import android.net.Uri
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * A random version 4 UUID: 36 characters with hyphens.
 */
internal fun randomUUID(): String = UUID.randomUUID().toString()

/**
 * The current time in UTC, ISO 8601 with milliseconds, e.g. 2024-01-31T12:00:00.000Z.
 */
internal fun utcNow(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())

/**
 * 1 for true, 0 for false, the form that integer flags such as rwdd take.
 */
internal fun toInt(value: Boolean): Int = if (value) 1 else 0

/**
 * Lowercase hex, two digits per byte, so always 32 characters. toByteArray encodes as UTF-8.
 */
internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

internal fun String.toUri(): Uri = Uri.parse(this)

/**
 * True when the list holds at least one entry that is not blank.
 */
internal fun List<String>.isNotEmptyOrBlank(): Boolean = any { it.isNotBlank() }
