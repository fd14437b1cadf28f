/*
 * Shows the paged comments for one exam question, with pull-to-refresh and load-more from
 * SmartRefreshLayout. Both gestures go through getcomment, which sends cid, qid and the page
 * number p. The isloadmore flag set by each gesture decides whether the reply replaces or extends
 * the list, and which gesture is finished. The first page is requested once when the screen opens.
 */
package com.dorromex.rumu.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.home.adapter.CommendListAdapter
import com.dorromex.rumu.home.bean.BuyExamDetailBean
import com.dorromex.rumu.home.bean.CommentData
import com.dorromex.rumu.net.HttpResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * 用户评价列表
 */
class CommentListActivity : AppCompatActivity() {
    /**
     * Created in onCreate and used only after that, which the !! in the reply handler relies on.
     */
    var commendListAdapter:CommendListAdapter?=null
    /**
     * True only for a request started by load-more; refresh and the first load leave it false.
     */
    var isloadmore=false
    var cid=""
    var qid=""
    /**
     * Page to request, counted from 1.
     */
    var p:Int=1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comment_list)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.centerTitle).setText("全部评价")
        // Sent unchanged with every page request.
        cid = intent.getStringExtra("cid")
        qid = intent.getStringExtra("qid")


        findViewById<RecyclerView>(R.id.commendlist).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )

        commendListAdapter = CommendListAdapter(this)
        findViewById<RecyclerView>(R.id.commendlist).setAdapter(commendListAdapter)


        findViewById<SmartRefreshLayout>(R.id.smrefresh).setOnRefreshListener(OnRefreshListener {
            // A refresh always restarts at page 1.
            p=1
            isloadmore=false
            getcomment(cid,qid)

        })

        findViewById<SmartRefreshLayout>(R.id.smrefresh).setOnLoadMoreListener(OnLoadMoreListener {
            // The page goes up before the request; the failure paths take it back, so a failed
            // load-more does not skip a page.
            p++
            isloadmore=true
            getcomment(cid,qid)
        })


        getcomment(cid,qid)

    }

    /**
     * Only the page comes from the field p; cid and qid are passed in.
     */
    fun getcomment(cid: String, qid:String) {
        EasyHttp.post("api/ExamQuestion/getExamQuestionCommentList")
            .params("c_id", cid)
            .params("exam_question_id", qid)
            .params("p", p.toString())
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    var jsonobj = JSON.parseObject(t, HttpResult::class.java)
                    if (jsonobj.status == 1) {
                        // data is serialised again and parsed as CommentData. Its comment_count
                        // fills the header, and its comment_list is converted once more into
                        // BuyExamDetailBean.Comment rows.
                        var objResponse: CommentData =
                            JSON.parseObject(jsonobj.data.toString(), CommentData::class.java)
                        findViewById<TextView>(R.id.commentnum).setText("已购评价(" + objResponse.comment_count + ")")
                        var list = JSON.parseArray(JSON.toJSONString(objResponse.comment_list), BuyExamDetailBean.Comment::class.java)
                        // The isloadmore flag picks between appending and replacing data, and
                        // between finishing load-more and finishing refresh. A failed request
                        // finishes the same one and takes a load-more's page back.
                        if (isloadmore){
                            commendListAdapter!!.addData(list)
                            findViewById<SmartRefreshLayout>(R.id.smrefresh).finishLoadMore()
                        }else{
                            commendListAdapter!!.setNewData(list)
                            findViewById<SmartRefreshLayout>(R.id.smrefresh).finishRefresh()
                        }
                    } else {
                        Toast.makeText(this@CommentListActivity, jsonobj.info, Toast.LENGTH_SHORT).show()
                        if (isloadmore) {
                            p--
                            findViewById<SmartRefreshLayout>(R.id.smrefresh).finishLoadMore()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smrefresh).finishRefresh()
                        }
                    }
                }

                // A network or parse failure gets the same recovery as a status other than 1.
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@CommentListActivity, e!!.message, Toast.LENGTH_SHORT).show()
                    if (isloadmore) {
                        p--
                        findViewById<SmartRefreshLayout>(R.id.smrefresh).finishLoadMore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smrefresh).finishRefresh()
                    }
                }
            })
    }

}
