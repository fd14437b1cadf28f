package com.dorromex.rumu.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Gives Html.fromHtml a placeholder at once for each img tag, loads the image with Glide and then
 * scales it to the TextView's width and sets the TextView's text again so it is laid out anew.
 */
class MImageGetter(private val textView: TextView, private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val drawable = LevelListDrawable()
        val width = contentWidth()
        drawable.addLevel(0, 0, ColorDrawable(Color.parseColor("#F5F5F5")))
        // The placeholder is full width and half as tall, for example 1080 x 540, so the text
        // below is already pushed down.
        drawable.setBounds(0, 0, width, width / 2)
        // Without a source only the grey placeholder shows.
        if (source.isNullOrEmpty()) {
            return drawable
        }
        Glide.with(context).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val w = contentWidth()
                drawable.addLevel(1, 1, BitmapDrawable(context.resources, resource))
                // Keeps the aspect ratio: an 800 x 600 bitmap at w = 1080 gets a height of 1080 *
                // 600 / 800 = 810.
                drawable.setBounds(0, 0, w, resource.height * w / resource.width)
                // Level 1 switches from the grey placeholder to the bitmap.
                drawable.level = 1
                // Setting the same text again makes the TextView lay out anew with the new bounds.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
        return drawable
    }

    // Before the first layout the TextView has no width yet; the screen width stands in for it.
    private fun contentWidth(): Int {
        val w = textView.width - textView.paddingLeft - textView.paddingRight
        return if (w > 0) w else context.resources.displayMetrics.widthPixels
    }
}
