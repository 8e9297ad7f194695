/*
 * An image button that decodes an image file off the main thread, shows it scaled to fit, and
 * remembers whether the last load succeeded. load clears the stored result, decodes on the IO
 * dispatcher, sets the bitmap and records the outcome, which isLoaded then reads. onMeasure sizes
 * the view from the drawable's aspect ratio when one side is given as zero. destroy cancels the
 * view's coroutine scope.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton

import io.adn.sdk.internal.common.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal class AdImageView(context: Context) : AppCompatImageButton(context), Destroyable {

  /**
   * Null until a load finishes; cleared at the start of each load, so isLoaded reads false while
   * decoding is in progress.
   */
  private var loadResult: Result<Unit, String>? = null

  /**
   * Main-thread scope owned by this view and cancelled by destroy.
   */
  val scope = CoroutineScope(Dispatchers.Main)

  init {
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    adjustViewBounds = true
    scaleType = ImageView.ScaleType.FIT_CENTER
  }

  fun setTag(value: String) {
    super.setTag(value)
  }

  fun isLoaded(): Boolean {
    return loadResult is Result.Success
  }

  suspend fun load(imageFile: File): Result<Unit, String> {
    loadResult = null
    return try {
      if (imageFile.exists()) {
        try {
          // Only the decode runs on IO; setImageBitmap runs back in the caller's context, which
          // must be the main thread to touch the view.
          val bitmap: Bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(imageFile.absolutePath) }
          setImageBitmap(bitmap)
          Result.Success<Unit, String>(Unit)
        } catch (e: Throwable) {
          Result.Failure("decodeImageError")
        }
      } else {
        Result.Failure("loadImageError")
      }
    } catch (e: Throwable) {
      // Any other throw is also reported as a decode error, not a load error.
      Result.Failure<Unit, String>("decodeImageError")
    }.also { loadResult = it }
  }

  fun show() {
    visibility = VISIBLE
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    try {
      val drawable = this.drawable
      // With no drawable the view takes no space.
      if (drawable == null) {
        setMeasuredDimension(0, 0)
      } else {
        // Only MeasureSpec.getSize is read, so the spec mode is ignored.
        val widthSpecSize = MeasureSpec.getSize(widthSpec)
        val heightSpecSize = MeasureSpec.getSize(heightSpec)
        if (heightSpecSize == 0 && widthSpecSize == 0) {
          setMeasuredDimension(widthSpecSize, heightSpecSize)
        } else if (heightSpecSize == 0) {
          setMeasuredDimension(widthSpecSize, (widthSpecSize * drawable.intrinsicHeight / drawable.intrinsicWidth))
        } else if (widthSpecSize == 0) {
          setMeasuredDimension((heightSpecSize * drawable.intrinsicWidth / drawable.intrinsicHeight), heightSpecSize)
        } else {
          setMeasuredDimension(widthSpecSize, heightSpecSize)
        }
      }
    } catch (t: Throwable) {
      // If any step throws, the standard ImageButton measuring is used instead.
      super.onMeasure(widthSpec, heightSpec)
    }
  }

  override fun destroy() {
    scope.cancel()
  }
}
