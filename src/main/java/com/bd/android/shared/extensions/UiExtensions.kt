/*
 * Provides click debouncing for views and conversion of any Drawable to a Bitmap.
 */
package com.bd.android.shared.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View

object UiExtensions {



    /**
     * Each call installs a new listener with its own lastClickTime. With 300 ms, clicks at 1000,
     * 1200 and 1350 ms run the action at 1000 and 1350 only, since ignored clicks do not reset the
     * timer.
     */
    fun View.onClick(debounceDuration: Long = 300L, action: (View) -> Unit) {
        setOnClickListener(DebouncedOnClickListener(debounceDuration, action))
    }

    private class DebouncedOnClickListener(
        private val debounceDuration: Long,
        private val clickAction: (View) -> Unit
    ) : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            // elapsedRealtime is monotonic, so wall-clock changes cannot block or release clicks.
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastClickTime >= debounceDuration) {
                lastClickTime = currentTime
                clickAction(v)
            }
        }
    }



    fun Drawable.toBitmap(): Bitmap {
        if (this is BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy.
            return this.bitmap
        }

        val bitmap = Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // This changes the drawable's bounds as a side effect; createBitmap rejects non-positive
        // intrinsic sizes.
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }


}
