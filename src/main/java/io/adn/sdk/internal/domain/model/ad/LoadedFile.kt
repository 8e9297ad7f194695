/*
 * Records a file on disk for a URL, with its content type and whether it came from cache.
 */
package io.adn.sdk.internal.domain.model.ad

import java.io.File

data class LoadedFile(
    val url: String,
    val contentType: FileContentType,
    val file: File,
    val fromCache: Boolean
)
