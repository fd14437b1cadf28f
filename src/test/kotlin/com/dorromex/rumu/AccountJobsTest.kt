package com.dorromex.rumu

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.rumu.mine.about.AboutUsActivity
import com.dorromex.rumu.mine.buycourse.BuyCourseActivity
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.mine.order.OrderEvaluateActivity
import com.dorromex.rumu.mine.order.OrderListActivity
import com.dorromex.rumu.mine.setting.ContentDetailActivity
import com.dorromex.rumu.mine.share.*
import com.dorromex.rumu.mine.vip.OpenVIPActivity
import com.dorromex.rumu.mine.vip.VIPPayActivity
import com.dorromex.rumu.pay.GoodsPayActivity
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J27-J32: the screens the rows of 我的 (MyFragment) open. */
class AccountJobsTest : AppTest() {
    private lateinit var main: MainActivity

    /** Logs in as user 1, opens the 我的 tab, taps the row [id] and returns the screen it opened. */
    private fun fromMy(id: Int): Activity {
        login()
        main = launch(MainActivity::class.java)
        tap(main.findViewById<TabLayout>(R.id.bottomtab).getTabAt(2)!!.view)
        tap(main.findViewById(id))
        return next(main)
    }

    private fun rows(a: Activity, rv: Int): List<View> {
        layout(a)
        val r = a.findViewById<RecyclerView>(rv)
        return (0 until r.childCount).map { r.getChildAt(it) }
    }

    private fun t(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun edit(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /** Buys goods as the user of [token] by the server calls the app makes; paid only if [pay]. */
    private fun order(token: String, type: String, id: String, money: String, pay: Boolean = true) {
        assertEquals(1, call("api/Order/submitOrder", "token" to token, "c_id" to "", "goods_type" to type,
            "goods_id" to id, "pay_type" to "1", "money" to money).getIntValue("status"))
        if (pay) backend.notifyPaid(backend.lastOrderSn())
    }

    @Test
    fun helpCenterListsOpenArticles() {
        val help = fromMy(R.id.rlhelp) as HelpListActivity
        assertEquals("帮助中心", text(help, R.id.head_title_tv))
        assertEquals(listOf("如何修改登录密码？", "如何开通VIP会员？"), rows(help, R.id.rv_help_guess).map { t(it, R.id.tv_help_title) })
        val common = rows(help, R.id.rv_help_nomal)
        assertEquals(listOf("购买的资料在哪里查看？", "如何提现邀请收益？"), common.map { t(it, R.id.tv_help_title) })
        tap(common[1].findViewById(R.id.rl_click))
        val d = next(help) as ContentDetailActivity
        assertEquals("如何提现邀请收益？", text(d, R.id.tv_detail_title))
        assertTrue(text(d, R.id.tv_detail_content).contains("分享-明细-提现"))
        tap(rows(help, R.id.rv_help_guess)[0].findViewById(R.id.rl_click))
        assertEquals("如何修改登录密码？", text(next(help), R.id.tv_detail_title))
    }

    @Test
    fun aboutUsShowsNameIconAndContent() {
        val a = fromMy(R.id.rlabout) as AboutUsActivity
        assertEquals("关于我们", text(a, R.id.tv_about_name))
        assertTrue(text(a, R.id.tv_about_content).startsWith("一款职业考试备考应用"))
        val icon = a.findViewById<ImageView>(R.id.iv_about_icon)
        for (i in 0..50) if (icon.drawable !is BitmapDrawable) settle(100)
        assertTrue(icon.drawable is BitmapDrawable)
    }

    @Test
    fun boughtCoursesListOnlyPaidOrders() {
        val token = login().token
        order(token, "1", "1", "99.00")
        order(token, "2", "101", "19.90", pay = false)
        order(token, "2", "102", "9.90")
        val c = fromMy(R.id.rlclass) as BuyCourseActivity
        val r = rows(c, R.id.rv_course_list)
        assertEquals(listOf("第二章 会计要素与会计等式", "初级会计实务VIP题库"), r.map { t(it, R.id.tv_course_title) })
        assertEquals("¥:99.00", t(r[1], R.id.tv_course_price))
        c.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore(); settle()
        assertEquals(2, rows(c, R.id.rv_course_list).size)
    }
}
