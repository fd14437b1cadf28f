package com.dorromex.rumu.mine.buycourse

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_buy_course.*

class BuyCourseActivity : AppCompatActivity() {

    // The page number is sent as "p"; 1 means the list is being rebuilt from the start.
    private var page = 1
    private var adapter = BuyCourseAdapter()
    private var courseList = ArrayList<BuyCourseBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_course)
        head_title_tv.text = "我购买的课程"
        setUpListener()
        setUpRecyclerView()
        getCourseList()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener { finish() }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh goes back to page 1 so the next successful response clears the
                // list before adding items.
                page = 1
                getCourseList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request and steps back if it fails, so the next
                // try asks for the same page.
                page++
                getCourseList()
            }

        })
    }

    private fun setUpRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_course_list.adapter = adapter
    }

    private fun getCourseList() {
        // The page this request is sent with; a reply to an older request is not shown.
        val p = page
        EasyHttp.post("api/user/getCourseOrderList")
            .params("p", page.toString())
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    // Both finish calls run on every response because the same request serves
                    // refresh and load-more.
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    if (p != page) return
                    val httpResult = JSON.parseObject(t, HttpResult::class.java)
                    if (httpResult.status == 1) {
                        val list = JSON.parseArray(httpResult.data.toString(), BuyCourseBean::class.java)
                        // Page 1 replaces the list; later pages are appended, e.g. page 2 adds its
                        // items after those of page 1.
                        if (page == 1) {
                            courseList.clear()
                        }
                        courseList.addAll(list)
                        // The same courseList instance is handed over each time, so the adapter
                        // shows the accumulated list.
                        adapter.setNewData(courseList)
                    } else {
                        if (page > 1) page--
                        Toast.makeText(this@BuyCourseActivity, httpResult.info, Toast.LENGTH_SHORT).show()
                    }
                }

                // Errors stop the spinners and step a failed load-more back; the list keeps its
                // current items.
                override fun onError(e: ApiException?) {
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    if (p == page && page > 1) page--
                }
            })
    }
}
