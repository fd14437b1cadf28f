/*
 * Shows one record as a title, a time and HTML content, fetched by id from one of two endpoints
 * chosen in onCreate from the intent extras. getArticle and getMessage each pass load an endpoint,
 * a parameter name and a parser. load posts the request and, on status 1, hands the response's
 * data as a string to that parser, which maps it onto setUpData.
 */
package com.dorromex.rumu.mine.setting

import android.os.Bundle
import android.text.Html
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.MImageGetter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_content_detail.*

/**
 * 详情Activity: a help article (extra article_id) or a message (extra message_id). Fetching a
 * message marks it read on the server, so the message list shows it read on return.
 */
class ContentDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_detail)
        head_back_ly.setOnClickListener { finish() }
        // message_id wins: an intent with both extras shows the message. An intent with neither
        // extra asks for article 0.
        if (intent.hasExtra("message_id")) {
            head_title_tv.text = "消息详情"
            getMessage(intent.getIntExtra("message_id", 0))
        } else {
            head_title_tv.text = "帮助详情"
            getArticle(intent.getIntExtra("article_id", 0))
        }
    }

    private fun getArticle(article_id: Int) = load("api/Article/getArticleInfo", "article_id", article_id) {
        val bean = JSON.parseObject(it, HelpListActivity.HelpBean::class.java)
        setUpData(bean.name, bean.create_time, bean.content)
    }

    private fun getMessage(message_id: Int) = load("api/Message/getMessageInfo", "message_id", message_id) {
        val bean = JSON.parseObject(it, MessageBean::class.java)
        setUpData(bean.title, bean.add_time, bean.message)
    }

    // Fetches one record by id and hands its data on; a refusal shows the server's info.
    private fun load(path: String, key: String, id: Int, show: (String) -> Unit) {
        EasyHttp.post(path)
            .params(key, id.toString())
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                }

                override fun onSuccess(t: String?) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        // data is turned into a string and parsed a second time, into the bean
                        // class the caller chose.
                        show(result.data.toString())
                    } else {
                        Toast.makeText(this@ContentDetailActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun setUpData(title: String, time: String, content: String) {
        tv_detail_title.text = title
        tv_detail_time.text = time
        // MImageGetter gives each img a placeholder at first and sets the text again once the
        // image arrives, so this view can change height after it is first shown.
        tv_detail_content.text = Html.fromHtml(content, MImageGetter(tv_detail_content, this), null)
    }
}
