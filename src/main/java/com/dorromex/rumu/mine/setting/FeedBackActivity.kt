/*
 * Lets the user pick a feedback type from a four-column grid and send a text to the server.
 * onCreate wires the views, and setUpTypes then fetches the types. typeList is the list that both
 * the grid and the submit button read, and the select flag on its items marks the chosen type.
 * Submitting posts that type's name and the trimmed text; on success it opens the user's feedback
 * list and closes this screen.
 */
package com.dorromex.rumu.mine.setting

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.TextViewUtil
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_feed_back.*

/**
 * 意见反馈Activity: a feedback type, a text of at most 200 characters, submit; "我的反馈" lists
 * what was sent.
 */
class FeedBackActivity : AppCompatActivity() {

    // Receives typeList through setNewData. The click handler changes flags in typeList and then
    // calls notifyDataSetChanged, so the grid redraws with the new highlight.
    private val adapter = SortAdapter()
    private val typeList = ArrayList<SortBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        head_title_tv.text = "意见反馈"
        tv_right.text = "我的反馈"
        setUpTypes()
        TextViewUtil.limitEdit(200, et_feedback_content, tv_feedback_count)
        head_back_ly.setOnClickListener { finish() }
        tv_right.setOnClickListener { startActivity(Intent(this, MYFeedBackActivity::class.java)) }
        bt_feedback_submit.setOnClickListener {
            // Text made only of whitespace counts as empty and is refused before any request is
            // made.
            if (et_feedback_content.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // If the types have not arrived, or the server sent none, no item is selected and the
            // type goes out as an empty string.
            submit(typeList.firstOrNull { it.select }?.name ?: "", et_feedback_content.text.toString().trim())
        }
    }

    // A tap moves the selection; the types come from the server.
    private fun setUpTypes() {
        rv_feedback_type.layoutManager = GridLayoutManager(this, 4)
        rv_feedback_type.adapter = adapter
        // position indexes typeList directly. This holds because the adapter shows typeList in the
        // same order.
        adapter.setOnItemClickListener { _, _, position ->
            typeList.forEach { it.select = false }
            typeList[position].select = true
            adapter.notifyDataSetChanged()
        }
        getFeedBackType()
    }

    private fun getFeedBackType() {
        EasyHttp.post("api/user/getFeedBackType")
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                }

                override fun onSuccess(t: String?) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        val list = JSON.parseArray(result.data.toString(), SortBean::class.java)
                        // Clearing before adding keeps a repeated response from appending the same
                        // types a second time.
                        typeList.clear()
                        typeList.addAll(list)
                        // The first type starts selected.
                        typeList.firstOrNull()?.select = true
                        adapter.setNewData(typeList)
                    } else {
                        Toast.makeText(this@FeedBackActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun submit(type: String, content: String) {
        EasyHttp.post("api/user/addUserFeedBack")
            .params("type", type)
            .params("content", content)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                }

                override fun onSuccess(t: String?) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        Toast.makeText(this@FeedBackActivity, result.info, Toast.LENGTH_SHORT).show()
                        // Opening the list and finishing keeps Back from returning to the
                        // filled-in form.
                        startActivity(Intent(this@FeedBackActivity, MYFeedBackActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this@FeedBackActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
