/*
 * Bottom popup that renders a knowledge-point HTML string in a WebView, loaded as UTF-8 text/html
 * with no base URL.
 */
package com.dorromex.rumu.wrongset

import android.content.Context
import android.webkit.WebView
import com.dorromex.rumu.R
import com.lxj.xpopup.core.BottomPopupView

class KnowledgeDialog(context: Context, val content: String): BottomPopupView(context){

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_knowledge
    }

    override fun initPopupContent() {
        super.initPopupContent()
        // Only lowercase "<img" tags match; each gets an inline style that keeps images within the
        // view width at their own aspect ratio.
        val htmlData = content.replace("<img", "<img style=\"max-width:100%;height:auto\"")
        findViewById<WebView>(R.id.tv_knowledge_content).loadDataWithBaseURL(null,htmlData, "text/html", "utf-8", null)

    }
}
