/*
 * Shows the about-us screen: onCreate sets the title and back button, then requests the content.
 * The reply is parsed twice with fastjson, first into the HttpResult envelope and then its data
 * into AboutBean. setUpData then fills in the icon, the name and the HTML body.
 */
package com.dorromex.rumu.mine.about

import android.os.Bundle
import android.text.Html
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.ImageLoader
import com.dorromex.rumu.util.MImageGetter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        head_title_tv.text = "关于我们"
        head_back_ly.setOnClickListener { finish() }
        getAboutInfo()
    }

    //获取关于我们信息
    private fun getAboutInfo() {
        EasyHttp.post("api/Article/getAbout")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val httpResult = JSON.parseObject(t, HttpResult::class.java)
                    // Only status 1 counts as success; any other status shows the server's info as
                    // a toast and leaves the views unfilled.
                    if (httpResult.status == 1) {
                        // The data is turned back into a string so fastjson can bind it to
                        // AboutBean.
                        val bean = JSON.parseObject(httpResult.data.toString(), AboutBean::class.java)
                        setUpData(bean)
                    } else {
                        Toast.makeText(this@AboutUsActivity, httpResult.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {

                }
            })
    }

    private fun setUpData(bean: AboutBean) {
        ImageLoader.loadImage(this, iv_about_icon, bean.cover_id)
        tv_about_name.text = bean.name
        val mGetter = MImageGetter(tv_about_content, this)
        // The content is HTML; MImageGetter is passed as the getter for its img tags, and no tag
        // handler is given.
        tv_about_content.text = Html.fromHtml(bean.content, mGetter, null)
    }

    // Property names match the reply's JSON keys so fastjson can fill them by name.
    class AboutBean {
        var id: Int = 0
        var name: String = ""
        var content: String = ""
        var cover_id: String = ""
    }
}
