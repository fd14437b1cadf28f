/*
 * Shows a paged list of either earning records or withdrawal records, under today's and total
 * earnings passed in through the launching Intent. onCreate reads those extras, wires the two tab
 * labels, the refresh/load-more layout and the withdraw button, then loads page 1 of the current
 * type. Both tabs share one list, one adapter and one page counter. loadData picks the request by
 * type, and each successful response either replaces the list (page 1) or appends to it. Each
 * callback drops its reply when type no longer matches its own request.
 */
package com.dorromex.rumu.mine.share

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_my_earnings.*

class MyEarningsActivity : AppCompatActivity() {
    private var type: Int = 1 // 1:收益明细 2：提现明细
    private var page: Int = 1 // 页码
    // Bound to the RecyclerView in setUpRecyclerView and handed the accumulated list after every
    // successful page.
    private var adapter : EarningAdapter = EarningAdapter()
    // Shared by both tabs and cleared only when a page-1 reply is handled, so after a tab switch
    // the previous tab's rows stay visible until the new tab's first page arrives.
    private var earningList = arrayListOf<EarningBean>()
    private var today_earnings = 0.0
    private var total_earnings = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_earnings)
        getIntentData()
        setUpListener()
        setUpRecyclerView()
        loadData()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener { finish() }
        tv_enrning_enrningdetail.setOnClickListener {
            tv_enrning_enrningdetail.setTextColor(Color.parseColor("#1498F2"))
            tv_enrning_cashdetail.setTextColor(Color.parseColor("#999999"))
            // Restarting at page 1 makes the reply replace the other tab's rows instead of
            // appending to them.
            page = 1
            type = 1
            loadData()
        }
        tv_enrning_cashdetail.setOnClickListener {
            tv_enrning_enrningdetail.setTextColor(Color.parseColor("#999999"))
            tv_enrning_cashdetail.setTextColor(Color.parseColor("#1498F2"))
            page = 1
            type = 2
            loadData()
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Keeps the current type; only page resets, so the reply replaces the list.
                page = 1
                loadData()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Page is bumped before the request and rolled back on error or a non-1 status,
                // so a failed load-more asks for the same page next time.
                page += 1
                loadData()
            }
        })
        tv_enrning_cash.setOnClickListener { startActivity(Intent(this,WithDrawalActivity::class.java)) }
    }

    // The callbacks read type and page when the reply arrives, not when the request was sent, so
    // both must be set before this call and left alone while it is in flight.
    private fun loadData(){
        if(type == 1){
            getEarningList()
        }else{
            getCashList()
        }
    }

    private fun getIntentData(){
        // Missing extras fall back to 0.0, and the labels then show "¥ 0.0".
        today_earnings = intent.getDoubleExtra("today_earnings",0.0)
        total_earnings = intent.getDoubleExtra("total_earnings",0.0)
        tv_enrning_total.text = "¥ ${total_earnings}"
        tv_enrning_today.text = "今日收益：¥ ${today_earnings}"
    }

    private fun setUpRecyclerView(){
        rv_enrning_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        rv_enrning_list.adapter = adapter
    }

    private fun getEarningList(){
        EasyHttp
            .post("api/UserInvite/getUserInviteCommissionLogList")
            .params("p","${page}")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    // The tab switched while this was in flight: that tab's own request fills the list.
                    if (type != 1) return
                    // Both finish calls run on every handled reply, so the spinner stops whichever
                    // gesture started the load.
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    var result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        var arrayList: List<EarningBean> = JSON.parseArray(result.data
                            .toString(), EarningBean::class.java)
                        // Example: a refresh sets page 1 and the list is replaced; a load-more at
                        // page 3 appends the third page to the rows already shown.
                        if(page == 1){
                            earningList.clear()
                        }
                        earningList.addAll(arrayList)
                        // The whole accumulated list is passed, not only this page.
                        adapter.setNewData(earningList)
                    }else{
                        // Example: a rejected load-more at page 3 drops page back to 2; page never
                        // goes below 1.
                        if (page > 1) page--
                        Toast.makeText(this@MyEarningsActivity,result.info,Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onError(e: ApiException) {
                    if (type != 1) return
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    if (page > 1) page--
                    Toast.makeText(this@MyEarningsActivity,e.message,Toast.LENGTH_SHORT).show()
                }
            })
    }

    // Mirrors getEarningList for withdrawal records, which are parsed as EarningBean too; its
    // guard is type == 1, so any other type counts as this tab.
    private fun getCashList(){
        EasyHttp
            .post("api/UserWithdrawal/getUserWithdrawalList")
            .params("p","${page}")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    if (type == 1) return
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    var result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        var arrayList: List<EarningBean> = JSON.parseArray(result.data
                            .toString(), EarningBean::class.java)
                        if(page == 1){
                            earningList.clear()
                        }
                        earningList.addAll(arrayList)
                        adapter.setNewData(earningList)
                    }else{
                        if (page > 1) page--
                        Toast.makeText(this@MyEarningsActivity,result.info, Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onError(e: ApiException) {
                    if (type == 1) return
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    if (page > 1) page--
                    Toast.makeText(this@MyEarningsActivity,e.message,Toast.LENGTH_SHORT).show()
                }
            })
    }
}
