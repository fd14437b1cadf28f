/*
 * Shows the detail and purchase page for one exam question. On creation it reads cid and qid from
 * the launching intent and posts them to the exam-question info endpoint. On success it fills the
 * cover, both price pairs, the title, the comment count, the HTML body and the comment list. The
 * parsed bean in buyExamDetailBean is the shared state that the comment-list and buy buttons need
 * before they open their screens. Request failures are only logged, and any "vipbuy" event on
 * LiveEventBus closes the page.
 */
package com.dorromex.rumu.home

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.home.adapter.CommendListAdapter
import com.dorromex.rumu.home.bean.BuyExamDetailBean
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.pay.GoodsPayActivity
import com.dorromex.rumu.util.MImageGetter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_buy_exam.*

class BuyExamActivity : AppCompatActivity() {
    // Stays null until getDetial's success callback parses a response whose status is 1.
    var buyExamDetailBean: BuyExamDetailBean? = null
    var cid: String = ""
    var qid: String = ""
    var commendListAdapter: CommendListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_exam)
        back_.setOnClickListener { finish() }
        // The adapter has to exist before getDetial runs, because its success callback calls
        // commendListAdapter!!.addData.
        commendListAdapter = CommendListAdapter(this)
        cid = intent.getStringExtra("cid")
        // Both ids are sent with the request and forwarded to both screens this page opens.
        qid = intent.getStringExtra("qid")
        getDetial(cid, qid)
        commendlist.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commendlist.adapter = commendListAdapter
        tocommentlist.setOnClickListener {
            // Tapping here before the detail has loaded, or after it failed, does nothing.
            if (buyExamDetailBean == null) return@setOnClickListener
            startActivity(
                Intent(
                    this,
                    CommentListActivity::class.java
                ).putExtra("num", buyExamDetailBean!!.comment_count).putExtra("cid", cid)
                    .putExtra("qid", qid)
            )
        }
        // Passes the whole detail bean as Serializable; tapping before the load finishes does
        // nothing.
        tobuy.setOnClickListener {
            if (buyExamDetailBean == null) return@setOnClickListener
            startActivity(
                Intent(
                    this,
                    GoodsPayActivity::class.java
                ).putExtra("cid", cid).putExtra("type", 1)
                    .putExtra("bean", buyExamDetailBean!!)
            )
        }
        // Observing with this activity as lifecycle owner ties the subscription to the activity's
        // lifecycle.
        LiveEventBus.get<String>("vipbuy").observe(this) {
            finish()
        }
    }

    // Parses the body twice: first into HttpResult to read status, then data.data is turned back
    // into a string and parsed into BuyExamDetailBean.
    fun getDetial(cid: String, qid: String) {
        EasyHttp.post("api/ExamQuestion/getExamQuestionInfo").params("c_id", cid)
            .params("question_id", qid).execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    var data = JSON.parseObject(t, HttpResult::class.java)
                    // Only status 1 counts as success; any other status leaves the bean null and
                    // logs the raw body.
                    if (data.status == 1) {
                        buyExamDetailBean = JSON.parseObject(
                            data.data.toString(),
                            BuyExamDetailBean::class.java
                        )
                        // The bean is assigned in the callback itself, but every view update runs
                        // on the UI thread.
                        runOnUiThread {
                            Glide.with(this@BuyExamActivity).asBitmap()
                                .load(buyExamDetailBean!!.image).into(coverimg)
                            // price shows favorable_price and yhprice shows price struck through;
                            // for example, 99 and 199 display as ￥99 next to a crossed-out ￥199.
                            price.setText("￥" + buyExamDetailBean!!.favorable_price)
                            yhprice.setText("￥" + buyExamDetailBean!!.price)
                            // Assigning flags replaces every existing paint flag with just
                            // strike-through and anti-aliasing.
                            yhprice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                            // The same price pair is written to a second set of views.
                            price_.setText("￥" + buyExamDetailBean!!.favorable_price)
                            yhprice_.setText("￥" + buyExamDetailBean!!.price)
                            yhprice_.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                            title_.setText(buyExamDetailBean!!.exam_title)
                            commentnum.setText("已购评价(" + buyExamDetailBean!!.comment_count + ")")
                            // Images inside the HTML are fetched through MImageGetter; a null tag
                            // handler means unknown tags are dropped by the default parser.
                            detail_content.setText(
                                Html.fromHtml(
                                    buyExamDetailBean!!.content, MImageGetter(
                                        detail_content, this@BuyExamActivity
                                    ),
                                    null
                                )
                            )
                            // addData appends to whatever the adapter already holds.
                            commendListAdapter!!.addData(buyExamDetailBean!!.comment_list)
                        }
                    } else {
                        Log.e("--data", JSON.toJSONString(t))
                    }
                }

                // Network or HTTP failures are only logged, so the page stays empty and both
                // buttons stay inert.
                override fun onError(e: ApiException) {
                    Log.e("--data", JSON.toJSONString(e))
                }
            })
    }
}
