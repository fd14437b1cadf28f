package com.dorromex.rumu.wedgt.html

import android.content.Context
import android.text.Html
import android.widget.TextView
import com.dorromex.rumu.util.MImageGetter

object HtmlUtils {
    /**
     * Renders the HTML; its img tags load into the given TextView through MImageGetter.
     */
    fun getHtml(context: Context, textView: TextView, html: String): CharSequence {
        // textView must be the view that shows the result, because each loaded image sets that
        // view's text again.
        return Html.fromHtml(html, MImageGetter(textView, context), null)
    }
}
