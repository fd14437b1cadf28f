/*
 * Shows one reading material item's detail and a paged list of related items below it, loading
 * both by POST requests whose JSON replies are parsed with fastjson. The item being shown is held
 * in bean and its loaded detail in examDetailBean. Clicking a related item swaps bean, reloads the
 * detail and restarts the list at page 1. The detail decides the layout: bought items show full
 * content, while others show a preview, the price box and a pay button. That button opens a dialog
 * with a discount countdown run by a Timer. Share does nothing until a successful detail request
 * has set examDetailBean.
 */
package com.dorromex.rumu.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.dorromex.rumu.R
import com.dorromex.rumu.home.adapter.ExamListAdapter
import com.dorromex.rumu.home.bean.ExamBean
import com.dorromex.rumu.home.bean.ExamDetailBean
import com.dorromex.rumu.home.dialog.PayDiakog
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.pay.GoodsPayActivity
import com.dorromex.rumu.wedgt.html.HtmlUtils
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_read_exam_detail.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class ReadExamDetailActivity : AppCompatActivity() {
    /**
     * Page number of the related list, sent as p. Refresh and item clicks reset it to 1, load more
     * raises it, and a failed load more lowers it again.
     */
    var p = 1
    var examListAdapter: ExamListAdapter? = null
    /**
     * Tells getabout's callbacks whether to append the page or replace the list, and whether to
     * finish the load more or the refresh state.
     */
    var isloadmore = false
    /**
     * Value of the cid intent extra, passed to the detail request and to the payment screen.
     */
    var cid = ""
    var mid = ""
    /**
     * Item whose detail is shown. Its material_category_id picks the related list, and its id is
     * left out of that list.
     */
    var bean: ExamBean? = null
    var payDiakog: PayDiakog? = null;
    /**
     * Detail of the shown item from the last getdetial reply with status 1; it stays null until
     * then.
     */
    var examDetailBean: ExamDetailBean? = null;
    /**
     * Runs the discount countdown in the pay dialog. It is replaced on each dialog opening and
     * cancelled on dismiss or destroy.
     */
    var timer: Timer? = null;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_exam_detail)
        back.setOnClickListener { finish() }
        payDiakog = PayDiakog(this@ReadExamDetailActivity)
        centerTitle.text = "详情"
        rightImg.setImageResource(R.mipmap.icon_share)
        // Both extras are required: a missing or wrongly typed bean, or a missing cid, throws
        // here.
        bean = intent.getSerializableExtra("bean") as ExamBean
        cid = intent.getStringExtra("cid")!!
        mid = bean!!.id
        getdetial(cid, mid)
        readlist.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        examListAdapter = ExamListAdapter()
        readlist.adapter = examListAdapter
        // Clicking a related item makes it the shown one: its detail is fetched, the list restarts
        // at page 1 for its category, and the page is scrolled 100 ms later rather than at once.
        examListAdapter!!.setOnItemClickListener { adapter, view, position ->
            getdetial(cid, examListAdapter!!.data[position].id)
            p = 1
            isloadmore = false
            bean = examListAdapter!!.data[position]
            getabout(cid, examListAdapter!!.data[position].material_category_id, p.toString())
            val handler = Handler()
            handler.postDelayed({
                scollview.scrollTo(0, -scollview.height)
            }, 100)
        }
        refreshlist.setOnRefreshListener {
            p = 1
            isloadmore = false
            // Refresh, load more and an item click all query by the shown item's
            // material_category_id.
            getabout(cid, bean!!.material_category_id, p.toString())

        }
        refreshlist.setOnLoadMoreListener {
            // The page is advanced before the request so the request asks for the next page.
            p++
            isloadmore = true
            getabout(cid, bean!!.material_category_id, p.toString())

        }
        rightImg.setOnClickListener {
            // Nothing to share until the detail has loaded.
            if (examDetailBean == null) {
                return@setOnClickListener
            }
            // Shares to WeChat with the app logo as image, the detail title and describe as text,
            // and a page link built from the detail id; the callbacks only log.
            Social.share(
                this@ReadExamDetailActivity, PlatformType.WEIXIN,
                BitmapFactory.decodeResource(resources, R.mipmap.main_logo),
                examDetailBean!!.title, null,
                null, null,
                null, "http://books.example/mobile/index/book_info?id=" + examDetailBean!!.id,
                null, null, null,
                examDetailBean!!.describe, null, null,
                { platformType ->
                    Log.e("--", JSON.toJSONString(platformType))
                },
                { type, errorCode, errMsg -> Log.e("--", errMsg) },
                { type -> }
            )
        }
        // Fills the pay dialog from the loaded detail each time it opens: discounted price,
        // struck-through original price and, while discount_time lies ahead, a countdown.
        paycheckview.setOnClickListener {
            payDiakog!!.show()
            payDiakog!!.findViewById<TextView>(R.id.title).text = examDetailBean!!.title
            payDiakog!!.findViewById<TextView>(R.id.all_price).text =
                "￥" + examDetailBean!!.favorable_price
            payDiakog!!.findViewById<TextView>(R.id.y_price).text = "￥" + examDetailBean!!.price
            payDiakog!!.findViewById<TextView>(R.id.y_price).getPaint()
                .setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
            // discount_time is read as yyyy-MM-dd HH:mm:ss in GMT+8, so comparing it with the
            // epoch time of System.currentTimeMillis does not depend on the device's time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            sdf.timeZone = TimeZone.getTimeZone("GMT+8:00")
            val date: Date =
                sdf.parse(examDetailBean!!.discount_time)
            if (date.time > System.currentTimeMillis()) {
                // Worked example: 90 s left gives cha 90000 and second 90, which is lowered to 89
                // here. The first tick runs at once and lowers it to 88, showing 00:01:28.
                val cha = date.time - System.currentTimeMillis()
                var second = cha / 1000;
                second--
                // A countdown left from an earlier opening is stopped before the new one starts.
                timer?.cancel()
                timer = Timer()
                // Counts the remaining discount time down once per second
                timerTask = object : TimerTask() {
                    override fun run() {
                        second--
                        if (second > 0) {
                            // Splits seconds into hours, minutes and seconds; for example, 3725
                            // gives 1, 2 and 5, shown as 01:02:05.
                            val h = second / 3600
                            val m = second % 3600 / 60
                            val s = second % 3600 % 60
                            // Ticks run on the timer's own thread, so the text is set on the UI
                            // thread.
                            runOnUiThread {
                                payDiakog!!
                                    .findViewById<TextView>(R.id.time).text =
                                    String.format("%02d:%02d:%02d", h, m, s)
                            }
                            Log.e("--倒计时", "开始")
                        } else {
                            // When the count reaches 0, both the task and its timer stop, so no
                            // further ticks run.
                            this.cancel()
                            timer!!.cancel()
                        }
                    }

                }
                timer!!.schedule(timerTask, 0, 1000);
            } else {
                // Discount over: the countdown label and time are hidden.
                runOnUiThread {
                    payDiakog!!.findViewById<TextView>(R.id.timehint).visibility =
                        View.GONE
                    payDiakog!!.findViewById<TextView>(R.id.time).visibility =
                        View.GONE
                }

            }
            // Dismissing also stops the countdown so it no longer updates the dialog.
            payDiakog!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
                payDiakog!!.dismiss()
                timer?.cancel()
            }
            // Goes to payment with cid, type 2 and the loaded detail as a Serializable extra.
            payDiakog!!.findViewById<TextView>(R.id.go_pay).setOnClickListener {
                payDiakog!!.dismiss()
                startActivity(
                    Intent(this@ReadExamDetailActivity, GoodsPayActivity::class.java)
                        .putExtra("cid", cid).putExtra("type", 2)
                        .putExtra("bean", examDetailBean as Serializable)
                )
            }
        }
        // First page of the related list for the opening item; isloadmore is false, so the reply
        // replaces the list.
        getabout(cid, bean!!.material_category_id, p.toString())
    }
    /**
     * Current countdown task, scheduled on timer once per second.
     */
    var timerTask:TimerTask? = null;
    override fun onResume() {
        super.onResume()
        // Detail is reloaded on every resume, for example after returning from payment, so is_buy
        // is current. It uses bean, the item shown now, which may have been picked from the list.
        getdetial(cid, bean!!.id)
    }

    /**
     * Fetches the detail for material mid and lays out the page from it. A reply whose status is
     * not 1, or an error, leaves the page as it was.
     */
    fun getdetial(cid: String, mid: String) {
        EasyHttp.post("api/ReadMaterial/getReadMaterialInfo")
            .params("c_id", cid)
            .params("material_id", mid)
            .execute(object : SimpleCallBack<String?>() {
                override fun onSuccess(t: String?) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        examDetailBean = JSON.parseObject(
                            result.data.toString(), ExamDetailBean::class.java
                        )
                        Log.e("--dtime", examDetailBean!!.discount_time)
                        // Loads the cover image as a bitmap into goodsimg.
                        Glide.with(this@ReadExamDetailActivity).asBitmap()
                            .load(examDetailBean!!.images).into(goodsimg)
                        dtitle.text = examDetailBean!!.title
                        dprice.text = "￥" + examDetailBean!!.favorable_price
                        dyprice.text = "￥" + examDetailBean!!.price
                        dyprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                        readnum.text = examDetailBean!!.click_count
                        // is_buy decides the layout: bought items hide the price box and pay
                        // button and show the full content under a title bar.
                        if (examDetailBean!!.is_buy) {
                            topbox.visibility = View.GONE
                            paycheckview.visibility = View.GONE
                            content_1.text = HtmlUtils.getHtml(
                                applicationContext, content_1,
                                examDetailBean!!.content
                            )
                            titlebox.visibility = View.VISIBLE
                            title_m.text = examDetailBean!!.title.trim()
                        } else {

                            titlebox.visibility = View.GONE
                            topbox.visibility = View.VISIBLE
                            paycheckview.visibility = View.VISIBLE
                            // Unbought content over 500 characters is cut to its first 300 as a
                            // preview; for example, 800 characters show 300, while 450 show all
                            // 450.
                            if (examDetailBean!!.content.length > 500) {
                                content_1.text = HtmlUtils.getHtml(
                                    applicationContext, content_1,
                                    examDetailBean!!.content.substring(0, 300)
                                )
                            } else {
                                content_1.text = HtmlUtils.getHtml(
                                    applicationContext, content_1,
                                    examDetailBean!!.content
                                )
                            }
                        }
                    }
                }

                override fun onError(e: ApiException?) {
                }
            })
    }

    /**
     * Loads page p of the items related to mid, a material_category_id, and fills the list.
     * isloadmore decides whether the page is appended or replaces the list.
     */
    fun getabout(cid: String, mid: String, p: String) {
        EasyHttp.post("api/ReadMaterial/getRelatedReadList")
            .params("mid", mid)
            .params("p", p)
            .execute(object : SimpleCallBack<String?>() {
                override fun onSuccess(t: String?) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        val array = JSON.parseArray(
                            result.data.toString(),
                            ExamBean::class.java
                        )
                        var list = ArrayList<ExamBean>()
                        // Leave out the item that is currently shown
                        for (item in array) {
                            Log.e("--", mid + " " + bean!!.id + " " + item.id)
                            // bean is read when the reply arrives, so after a click the filter
                            // uses the newly shown item.
                            if (bean!!.id != item.id)
                                list.add(item)
                        }
                        if (isloadmore) {
                            examListAdapter!!.addData(list)
                            refreshlist.finishLoadMore()
                        } else {
                            examListAdapter!!.setNewData(list)
                            refreshlist.finishRefresh()
                        }
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@ReadExamDetailActivity, e!!.message, Toast.LENGTH_SHORT).show()
                    // A failed load more takes its page back, so the next attempt asks for it again.
                    if (isloadmore) {
                        this@ReadExamDetailActivity.p--
                        refreshlist.finishLoadMore()
                    } else {
                        refreshlist.finishRefresh()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks do not outlive the activity.
        timer?.cancel()
    }
}
