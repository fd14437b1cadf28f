/*
 * Shows the user's messages in a vertical list. A tapped message opens ContentDetailActivity, with
 * its id passed as message_id. The list is fetched in onResume, so it reloads each time the screen
 * comes back into view, such as after returning from the detail screen. messageList backs the
 * adapter, so a tapped position indexes it directly.
 */
package com.dorromex.rumu.mine.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * 消息列表Activity
 */

class MessageListActivity:AppCompatActivity(){

    private val adapter : MessageListAdapter = MessageListAdapter()
    private val messageList :ArrayList<MessageBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        findViewById<TextView>(R.id.head_title_tv).text = "消息管理"
        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener { finish() }
        setUpRecyclerView()


    }

    /**
     * onCreate does not fetch anything, so this call also covers the first display.
     */
    override fun onResume() {
        super.onResume()
        getMessageList()
    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_message_list).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rv_message_list).adapter = this.adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = messageList[position]
            val intent = Intent(this,ContentDetailActivity::class.java)
            intent.putExtra("message_id",bean.id)
            startActivity(intent)
        }
    }

    private fun getMessageList() {
        EasyHttp.post("api/Message/getMessage").execute(object : SimpleCallBack<String>(){
            override fun onError(e: ApiException?) {
            }

            override fun onSuccess(t: String?) {
                val result = JSON.parseObject(t,HttpResult::class.java)
                if (result.status == 1){
                    // On status 1 the old entries are cleared before the new ones are added, so
                    // repeated resumes never duplicate rows. Any other status shows the server's
                    // info text.
                    val list = JSON.parseArray(result.data.toString(),MessageBean::class.java)
                    messageList.clear()
                    messageList.addAll(list)
                    adapter.setNewData(messageList)
                }else{
                    Toast.makeText(this@MessageListActivity,result.info,Toast.LENGTH_SHORT).show()
                }
            }

        })
    }
}
