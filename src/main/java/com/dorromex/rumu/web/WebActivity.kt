/*
 * Opens a page whose title and source URL arrive as the intent extras "title" and "url", POSTs to
 * that URL and renders the returned HTML into the content TextView. A response counts only when
 * its status is 1; other statuses and failures leave the content empty.
 */
package com.dorromex.rumu.web

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.MImageGetter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener { view -> finish() })
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.centerTitle).setText(title)
        val url = intent.getStringExtra("url")
        // A missing "url" extra makes the !! throw during onCreate.
        getContent(url!!)

    }

    fun getContent(url: String) {
        EasyHttp.post(url).execute(object : SimpleCallBack<String?>() {
            override fun onSuccess(t: String?) {
                val result = JSON.parseObject(t, HttpResult::class.java)
                if (result.status == 1) {
                    // data is turned into text and parsed again as a JSON object so that its
                    // "content" field can be read as HTML.
                    var obj = JSON.parseObject(result.data.toString())
                    // Html.fromHtml asks this getter for a Drawable for each img tag in the
                    // content.
                    val imgGetter = MImageGetter(
                        findViewById<TextView>(R.id.tv_content),
                        this@WebActivity
                    )

                    findViewById<TextView>(R.id.tv_content).setText(
                        Html.fromHtml(
                            obj.getString("content"),
                            imgGetter,null
                        )
                    )
                }
            }

            // Network errors are ignored, so the page stays without content.
            override fun onError(e: ApiException?) {

            }
        })
    }
}
