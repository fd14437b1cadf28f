/*
 * Shows the user's invited friends. onCreate reuses the feedback layout, retitles it, attaches
 * FriendListAdapter to its RecyclerView, then requests the list once. On status 1 the response
 * data is parsed into FriendListBean objects, which replace the contents of friendList before it
 * goes to the adapter; other statuses show the returned info.
 */
package com.dorromex.rumu.mine.share

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_myfeed_back.*

class FriendListActivity : AppCompatActivity() {

    private var adapter = FriendListAdapter()
    private var friendList = ArrayList<FriendListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myfeed_back)
        head_title_tv.text = "我的邀请好友"
        head_back_ly.setOnClickListener {
            finish()
        }
        setUpRecyclerView()
        getFriendList()
    }

    private fun setUpRecyclerView() {
        rv_feedback_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_feedback_list.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
        }
    }

    private fun getFriendList() {
        EasyHttp.post("api/UserInvite/getMyUserInviteList")
            .execute(object : SimpleCallBack<String>() {

                override fun onError(e: ApiException?) {

                }

                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        // data is turned back into a JSON string so fastjson can parse it as an
                        // array of FriendListBean.
                        val list = JSON.parseArray(result.data.toString(), FriendListBean::class.java)
                        // Clearing first means the list is replaced rather than appended to, so a
                        // second load would not duplicate rows.
                        friendList.clear()
                        friendList.addAll(list)
                        adapter.setNewData(friendList)
                    } else {
                        Toast.makeText(this@FriendListActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    // Fields start at 0 or empty strings, so a key missing from the reply leaves that default in
    // place.
    class FriendListBean {
        var id = 0
        var nick_name = ""
        var mobile = ""
        var head_pic = ""
        var create_time = ""
    }
}
