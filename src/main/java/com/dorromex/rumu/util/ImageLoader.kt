package com.dorromex.rumu.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads an image URL or a local file path into an ImageView; a missing view or url loads nothing,
 * and a missing context falls back to the view's own.
 */
object ImageLoader {
    fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
        // A null context does not stop the load: the view's own context is used instead.
        if (imageView == null || url.isNullOrEmpty()) {
            return
        }
        // asBitmap shows an animated image as a still frame.
        Glide.with(context ?: imageView.context).asBitmap().load(url).into(imageView)
    }

    // Question and option images: the same loading as loadImage.
    fun loadImageLocal(context: Context?, imageView: ImageView?, url: String?) {
        loadImage(context, imageView, url)
    }
}
