/*
 * Shows the user's orders as a paged list filtered by order_status: all, "1" or "2". Every load
 * goes through getOrderList, which posts the current page and filter to api/user/getOrderList.
 * Pull-to-refresh, a filter tap and an "evaluate" event reset page to 1 first, while load-more
 * increments it. A page-1 reply replaces orderList and a later page appends to it, and the adapter
 * is given that same list so click positions index it. A row's action button opens
 * GoodsPayActivity or OrderEvaluateActivity depending on its label.
 */
package com.dorromex.rumu.mine.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.pay.GoodsPayActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : AppCompatActivity() {
    // Page number sent as p; it starts at 1, and only load-more raises it.
    private var page = 1

    private var adapter = OrderListAdapter()
    // An empty string is sent when no filter is chosen; the wait and already tabs set "1" and "2".
    private var order_status = ""
    private var orderList = ArrayList<OrderListBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        head_title_tv.text = "订单"
        tv_right.setText("帮助")
        setUpListener()
        setUpRecyclerView()
        getOrderList()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener {
            finish()
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes the reply replace the list instead of appending to
                // it.
                page = 1
                getOrderList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: after page 2 has loaded, load-more sends p=3; if that request fails,
                // page steps back to 2.
                page += 1
                getOrderList()
            }

        })
        // Each filter tap highlights its own label, dims the other two, and reloads from page 1
        // under the new status.
        bt_order_all.setOnClickListener {
            order_status = ""
            page = 1
            tv_order_all.setTextColor(Color.parseColor("#1497F2"))
            tv_order_wait.setTextColor(Color.parseColor("#666666"))
            tv_order_already.setTextColor(Color.parseColor("#666666"))
            getOrderList()
        }
        bt_order_wait.setOnClickListener {
            order_status = "1"
            page = 1
            tv_order_all.setTextColor(Color.parseColor("#666666"))
            tv_order_wait.setTextColor(Color.parseColor("#1497F2"))
            tv_order_already.setTextColor(Color.parseColor("#666666"))
            getOrderList()
        }
        bt_order_already.setOnClickListener {
            order_status = "2"
            page = 1
            tv_order_all.setTextColor(Color.parseColor("#666666"))
            tv_order_wait.setTextColor(Color.parseColor("#666666"))
            tv_order_already.setTextColor(Color.parseColor("#1497F2"))
            getOrderList()
        }
        tv_right.setOnClickListener {
            startActivity(Intent(this, HelpListActivity::class.java))
        }
        // Bound to this activity's lifecycle; when OrderEvaluateActivity submits successfully, the
        // list is fetched again from page 1.
        LiveEventBus.get<String>("evaluate").observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                page = 1
                getOrderList()
            }
        })
    }

    private fun setUpRecyclerView() {
        rv_order_list.layoutManager = LinearLayoutManager(this)
        rv_order_list.adapter = adapter
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_order_oprate -> {

                    // Position indexes orderList, the same list handed to the adapter in
                    // onSuccess.
                    var bean = orderList[position]
                    // The action is chosen by the button's visible text, so the row labels must
                    // match these strings exactly; any other label does nothing.
                    if ((view as TextView).text == "立即付款") {
                        // Hands the whole order to the payment screen under "bean", along with
                        // fixed cid and type extras.
                        startActivity(
                            Intent(this, GoodsPayActivity::class.java)
                                .putExtra("cid", "").putExtra("type", 3)
                                .putExtra("bean", bean)
                        )
                    } else if (view.text == "去评价") {
                        var intent = Intent(this, OrderEvaluateActivity::class.java)
                        intent.putExtra("bean", bean)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun getOrderList() {
        // The page and filter this request is sent with; a reply to an older request is not shown.
        val p = page
        val status = order_status
        EasyHttp.post("api/user/getOrderList")
            .params("order_status", order_status)
            .params("p", page.toString())
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    // Both finish calls run on every reply, because the request may have come from
                    // either a refresh or a load-more.
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    // A failed load-more steps back, so the next one asks for the same page.
                    if (p == page && page > 1) page--
                }

                override fun onSuccess(t: String?) {
                    refresh_layout.finishLoadMore()
                    refresh_layout.finishRefresh()
                    // Example: tapping a filter while page 3 is loading resets page to 1, so the
                    // late page-3 reply is dropped here instead of being appended.
                    if (p != page || status != order_status) return
                    var result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        val list = JSON.parseArray(
                            result.data.toString(),
                            OrderListBean::class.java
                        )
                        // Example: page 1 returns 10 orders and page 2 returns 10 more, so
                        // orderList holds 20; a later refresh clears it back to the page-1 rows.
                        if (page == 1) {
                            orderList.clear()
                        }
                        orderList.addAll(list)
                        adapter.setNewData(orderList)
                    } else {
                        // A rejected load-more steps back like onError, so the next load-more asks
                        // for the same page again.
                        if (page > 1) page--
                        Toast.makeText(this@OrderListActivity, result.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

            })
    }
}
