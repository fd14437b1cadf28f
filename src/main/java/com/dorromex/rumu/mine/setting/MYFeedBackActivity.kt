/*
 * Shows the user's feedback entries in a vertical list and lets any entry be deleted after a
 * confirm dialog. onCreate sets up the header and the RecyclerView, then fetches the list. A
 * confirmed delete posts the entry's id. On a status of 1 it fetches the whole list again, so the
 * rows match the server. feedBackList backs both the adapter and the click handler, so a tapped
 * position indexes straight into it.
 */
package com.dorromex.rumu.mine.setting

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
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * 我的反馈Activity
 */

class MYFeedBackActivity : AppCompatActivity() {

    private val adapter = FeedBackAdapter()
    /**
     * getFeedBackList keeps this in step with the adapter's rows by clearing it, refilling it and
     * then handing it to setNewData.
     */
    private val feedBackList : ArrayList<FeedBackBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myfeed_back)
        findViewById<TextView>(R.id.head_title_tv).text = "我的反馈"
        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener {
            finish()
        }

        setUpRecyclerView()
        getFeedBackList()
    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_feedback_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_feedback_list).adapter = this.adapter
        // Whole-row taps get an empty handler, so only the delete icon acts.
        adapter.setOnItemClickListener { adapter, view, position ->
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = feedBackList[position]
            // The bean is read before the dialog opens. The id passed to deleFeedBack therefore
            // belongs to the row that was tapped, even if the list is reloaded while the dialog is
            // up.
            when(view.id){
                R.id.iv_delete ->{
                    XPopup.Builder(this).hasNavigationBar(false).isDestroyOnDismiss(true)
                            .asConfirm("我的反馈","确认删除吗?" ,"取消","确认", object : OnConfirmListener {
                                override fun onConfirm() {
                                    deleFeedBack(bean.id)
                                }
                            }, null, false)
                            .show()
                }
            }
        }
    }

    /**删除反馈*/
    fun deleFeedBack(feed_back_id : Int){
        // The id goes out as a string form parameter. On success the row is not removed locally;
        // the list is reloaded instead.
        EasyHttp.post("api/user/delUserFeedBack")
                .params("feed_back_id",""+feed_back_id)
                .execute(object : SimpleCallBack<String>(){
                    override fun onError(e: ApiException?) {
                        Toast.makeText(this@MYFeedBackActivity,e!!.message,Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(t: String?) {
                        // Status 1 means success; any other status shows the server's info text.
                        val result = JSON.parseObject(t,HttpResult::class.java)
                        if (result.status == 1){
                            Toast.makeText(this@MYFeedBackActivity,"反馈删除成功",Toast.LENGTH_SHORT).show()
                            getFeedBackList()
                        }else{
                            Toast.makeText(this@MYFeedBackActivity,result.info,Toast.LENGTH_SHORT).show()
                        }

                    }
                })
    }

    private fun getFeedBackList() {
        EasyHttp.post("api/user/getFeedBackList")
                .execute(object :SimpleCallBack<String>(){
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String?) {
                        val result = JSON.parseObject(t,HttpResult::class.java)
                        if (result.status == 1){
                            // data is turned back into JSON text and then parsed as an array of
                            // FeedBackBean.
                            val list = JSON.parseArray(result.data.toString(),FeedBackBean::class.java)
                            feedBackList.clear()
                            feedBackList.addAll(list)
                            adapter.setNewData(feedBackList)
                        }else{
                            Toast.makeText(this@MYFeedBackActivity,result.info,Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }
}
