/*
 * Loads remote images into an ImageView through Glide, showing a placeholder drawable while
 * loading, and applies or clears a tint from a colour resource.
 */
package com.bd.android.shared.extensions

import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.clear() {
    setImageDrawable(null)
}

fun ImageView.loadCircularImageFromUrl(url: String, @DrawableRes placeholder: Int) {
    Glide
        .with(this)
        .load(url)
        .placeholder(placeholder)
        .apply(RequestOptions.circleCropTransform())
        .into(this)
}

fun ImageView.loadImageFromUrl(url: String, @DrawableRes placeholder: Int, @ColorRes color: Int = -1) {
    val requestBuilder = Glide
        .with(this)
        .load(url)
        .placeholder(placeholder)

    // The placeholder resource doubles as the image shown when loading fails.
    val errorDrawable = ContextCompat.getDrawable(context, placeholder)
    // A value of -1 means no tint; otherwise the filter is cleared, so a tint left by an earlier
    // call on the same view does not carry over.
    if (color != -1) {
        setColorFilter(ContextCompat.getColor(context, color))
    } else {
        clearColorFilter()
    }

    requestBuilder
        .error(errorDrawable)
        .into(this)
}


fun ImageView.setImageColor(@ColorRes color: Int) {
    val colorValue = ContextCompat.getColor(this.context, color)
    setColorFilter(colorValue)
}
