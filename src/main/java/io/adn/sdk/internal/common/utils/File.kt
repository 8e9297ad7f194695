/*
 * Checks a file before it is used as ad content. The first check needs a regular, non-empty file;
 * the second decodes only the bitmap bounds, and only when the content type is Image.
 */
package io.adn.sdk.internal.common.utils

import android.graphics.BitmapFactory
import io.adn.sdk.internal.domain.model.ad.FileContentType
import java.io.File

internal fun File.existsAndNotEmpty(): Boolean = exists() && isFile && length() > 0

internal fun File.hasValidContent(contentType: FileContentType): Boolean = when (contentType) {
    FileContentType.Image -> hasValidImageContent()
    else -> true
}

@Suppress("TooGenericExceptionCaught", "SwallowedException")
private fun File.hasValidImageContent(): Boolean = try {
    // Reading only the bounds fills in the width and height without loading any pixels; a file
    // that cannot be decoded fails the positive-size check.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, options)
    options.outWidth > 0 && options.outHeight > 0
} catch (t: Throwable) {
    // A thrown error counts as valid content here, so the file is not rejected.
    true
}
