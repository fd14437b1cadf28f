/*
 * Robolectric tests that drive the screens opened from the 我的 tab, against the test backend. Each
 * test logs in, launches MainActivity, taps a row and checks the views of the activity that tap
 * started. Server state is prepared either with call, which posts straight to the API, or with
 * order, which submits an order and can mark it paid. Asynchronous results are awaited with settle
 * or by polling for a toast. offline and backend.stop make requests fail, to check how each screen
 * behaves afterwards.
 */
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J27-J32: the screens the rows of 我的 (MyFragment) open. */
class AccountJobsTest : AppTest() {
    /**
     * Set by tapMy, so later checks can read views on the 我的 tab, such as the unpaid count or the
     * VIP name.
     */
    private lateinit var main: MainActivity

    /** Logs in as user 1, opens the 我的 tab, taps the row [id] and returns the screen it opened. */
    private fun fromMy(id: Int): Activity {
        login()
        return tapMy(id)
    }

    private fun tapMy(id: Int): Activity {
        main = launch(MainActivity::class.java)
        // Selects tab 2, the 我的 tab, before the row id is looked up in main.
        tap(main.findViewById<TabLayout>(R.id.bottomtab).getTabAt(2)!!.view)
        tap(main.findViewById(id))
        // Tests cast the result to the screen they expect, so a row that opens a different screen
        // fails with a cast error.
        return next(main)
    }

    private fun rows(a: Activity, rv: Int): List<View> {
        // Layout is forced first because a RecyclerView has children only after it has been
        // measured and laid out. rows returns only the attached children, not every adapter item,
        // which is why paging checks use count instead.
        layout(a)
        val r = a.findViewById<RecyclerView>(rv)
        return (0 until r.childCount).map { r.getChildAt(it) }
    }

    private fun t(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun edit(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /** Buys goods as the user of [token] by the server calls the app makes; paid only if [pay]. */
    private fun order(token: String, type: String, id: String, money: String, pay: Boolean = true) {
        // The server must accept each order with status 1. Paying goes through backend.notifyPaid
        // with the latest order number, in the same way a provider's notice would.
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
        // Opens an article from the common list, then one from the guess list, to show that both
        // lists lead to ContentDetailActivity with the matching article.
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
        // The icon arrives asynchronously, so the test settles repeatedly, at most 51 times, until
        // the drawable is a bitmap.
        for (i in 0..50) if (icon.drawable !is BitmapDrawable) settle(100)
        assertTrue(icon.drawable is BitmapDrawable)
    }

    @Test
    fun boughtCoursesListOnlyPaidOrders() {
        val token = login().token
        // Three orders: goods 1 paid, goods 101 unpaid and goods 102 paid. Only the two paid ones
        // must be listed, with the newer one first.
        order(token, "1", "1", "99.00")
        order(token, "2", "101", "19.90", pay = false)
        order(token, "2", "102", "9.90")
        val c = fromMy(R.id.rlclass) as BuyCourseActivity
        val r = rows(c, R.id.rv_course_list)
        assertEquals(listOf("第二章 会计要素与会计等式", "初级会计实务VIP题库"), r.map { t(it, R.id.tv_course_title) })
        assertEquals("¥:99.00", t(r[1], R.id.tv_course_price))
        // Load-more on a list shorter than a page must neither add nor repeat rows.
        c.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore(); settle()
        assertEquals(2, rows(c, R.id.rv_course_list).size)
    }

    private fun count(a: Activity, rv: Int) = a.findViewById<RecyclerView>(rv).adapter!!.itemCount
    private fun more(a: Activity) { a.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore(); settle() }

    /** Taps [v] and waits for the toast a payment thread posts back to the main thread. */
    private fun payTap(v: View): String? {
        ShadowToast.reset()
        tap(v)
        // Polls because the payment result comes back from a worker thread through the main
        // looper, not during the tap itself.
        for (i in 0..50) if (toast() == null) settle(100)
        return toast()
    }

    @Test
    fun ordersTabsPagingContinuePayAndEvaluate() {
        val token = login().token
        order(token, "1", "1", "99.00")
        // One paid and 11 unpaid orders make 12 under the all filter. At 10 per page, the second
        // page brings the remaining 2.
        repeat(11) { order(token, "2", "101", "19.90", pay = false) }
        val o = fromMy(R.id.rlorder) as OrderListActivity
        // The 我的 tab's order count equals the number of unpaid orders.
        assertEquals("11", text(main, R.id.tv_order_count))
        val first = rows(o, R.id.rv_order_list)[0]
        assertEquals(listOf("待付款", "立即付款"), listOf(t(first, R.id.tv_order_status), t(first, R.id.tv_order_oprate)))
        assertEquals(10, count(o, R.id.rv_order_list))
        more(o)
        assertEquals(12, count(o, R.id.rv_order_list))
        // Switching to the unpaid filter reloads from page 1, which shows 10 of the 11 unpaid
        // orders.
        tap(o.findViewById(R.id.bt_order_wait))
        assertEquals(10, count(o, R.id.rv_order_list))
        offline { more(o) } // a failed load-more asks for the same page again next time
        more(o)
        // The retried page 2 brings the eleventh unpaid order.
        assertEquals(11, count(o, R.id.rv_order_list))
        tap(o.findViewById(R.id.bt_order_already))
        var paid = rows(o, R.id.rv_order_list)
        // The only paid order, the VIP question bank bought first, offers 去评价.
        assertEquals(listOf("初级会计实务VIP题库", "已付款", "去评价"), listOf(R.id.tv_order_title, R.id.tv_order_status, R.id.tv_order_oprate).map { t(paid[0], it) })
        tap(paid[0].findViewById(R.id.tv_order_oprate))
        val e = next(o) as OrderEvaluateActivity
        assertEquals("¥:99.00", text(e, R.id.tv_order_price))
        tap(e.findViewById(R.id.bt_back_confirm))
        assertEquals("请输入评价内容", toast())
        edit(e, R.id.et_back_content, "题目很全")
        tap(e.findViewById(R.id.bt_back_confirm))
        assertEquals("评价成功", toast())
        assertTrue(e.isFinishing)
        paid = rows(o, R.id.rv_order_list)
        // After returning, the evaluated order hides its button, as is_comment now requires.
        assertEquals(View.GONE, paid[0].findViewById<View>(R.id.tv_order_oprate).visibility)
        // The evaluation is stored as a comment on exam question 1, where the server API can read
        // it back.
        assertTrue(call("api/ExamQuestion/getExamQuestionCommentList", "token" to token, "exam_question_id" to "1").toString().contains("题目很全"))
        tap(o.findViewById(R.id.bt_order_wait))
        tap(rows(o, R.id.rv_order_list)[0].findViewById(R.id.tv_order_oprate))
        val pay = next(o) as GoodsPayActivity
        assertEquals("第一章 会计概述精讲", text(pay, R.id.paytitle))
        assertEquals("￥19.90", text(pay, R.id.sjprice))
        val sn = backend.lastOrderSn()
        // Payment ends in 支付失败 both with the default method and after choosing WeChat through
        // rlwx.
        assertEquals("支付失败", payTap(pay.findViewById(R.id.pay)))
        tap(pay.findViewById(R.id.rlwx))
        assertEquals("支付失败", payTap(pay.findViewById(R.id.pay)))
        assertEquals(sn, backend.lastOrderSn()) // no new order, the old one still unpaid
        // The unpaid order still exists: page 2 of the unpaid list holds exactly one order.
        assertEquals(1, call("api/user/getOrderList", "token" to token, "order_status" to "1", "p" to "2").getJSONArray("data").size)
    }

    @Test
    fun openVipPlansSelectionAndUnpaidPayment() {
        var v = fromMy(R.id.tv_vip_name) as OpenVIPActivity
        var plans = rows(v, R.id.rv_vip)
        assertEquals(listOf("月度会员", "季度会员", "年度会员"), plans.map { t(it, R.id.tv_vip_name) })
        // Before a choice is made, the first plan's price shows, the header shows the user's name,
        // and the expiry line is hidden for a non-member.
        assertEquals(listOf("38.00", "测试学员", View.GONE), listOf(text(v, R.id.tv_vip_rice), text(v, R.id.tv_vip_name), v.findViewById<View>(R.id.tv_vip_time).visibility))
        tap(plans[1])
        plans = rows(v, R.id.rv_vip)
        // After the second plan is tapped, its name takes a colour different from the first
        // plan's, and the price follows the new plan.
        assertEquals(listOf(0xFF999999.toInt(), 0xFF1498F2.toInt()), plans.take(2).map { it.findViewById<TextView>(R.id.tv_vip_name).currentTextColor })
        assertEquals("98.00", text(v, R.id.tv_vip_rice))
        tap(v.findViewById(R.id.tv_vip_confirm))
        val pay = next(v) as VIPPayActivity
        assertEquals("98.00", text(pay, R.id.tv_vip_price))
        assertEquals("支付失败", payTap(pay.findViewById(R.id.bt_vip_confirm)))
        tap(pay.findViewById(R.id.rlwx))
        assertEquals("支付失败", payTap(pay.findViewById(R.id.bt_vip_confirm)))
        val token = login().token
        // The failed payments leave the user a non-member until the backend is told the order is
        // paid.
        assertEquals("0", call("api/user/getBasicInfo", "token" to token).getJSONObject("data").getString("is_member"))
        backend.notifyPaid(backend.lastOrderSn()) // the provider's notice: the member branch of 我的 and OpenVIP
        // Relaunching 我的 now shows the member branch. Its continue row opens OpenVIPActivity with
        // the bought plan and an expiry date of the form yyyy-MM-dd.
        v = tapMy(R.id.tv_my_continue) as OpenVIPActivity
        assertEquals(listOf("季度会员", "季度会员"), listOf(text(main, R.id.tv_vip_name), text(main, R.id.viptype)))
        assertTrue(text(v, R.id.tv_vip_time).matches(Regex("您的会员将于\\d{4}-\\d\\d-\\d\\d到期")))
    }

    /** Taps [v] whose answer is a picture-selector ToastUtils toast, which drops toasts < 1.5 s apart. */
    private fun tapU(v: View): String? {
        // Sleeps past the 1.5 s window so this tap's toast is not dropped after an earlier one.
        Thread.sleep(1600)
        ShadowToast.reset()
        tap(v)
        return toast()
    }

    @Test
    fun inviteEarningsAndWithdrawal() {
        // User 2 logs in directly. Their purchase for 99.00 earns user 1, the inviter, 10%, which
        // is 9.9.
        val friend = call("api/user/login", "mobile" to "13800000002", "login_type" to "1", "password" to "123456")
            .getJSONObject("data").getString("token")
        order(friend, "1", "1", "99.00") // user 1 invited user 2: 10% commission
        val s = fromMy(R.id.rlshare) as ShareFriendActivity
        // Checks today's and total earnings, today's and total invites, and user 1's invite code.
        assertEquals(listOf("9.9", "9.9", "1", "1", "YQ1001"), listOf(R.id.tv_share_today_money, R.id.tv_share_all_money,
            R.id.tv_share_today_invite, R.id.tv_share_all_invite, R.id.tv_share_invate_code).map { text(s, it) })
        assertTrue(text(s, R.id.tv_share_law).contains("10%"))
        assertEquals("已复制", tapU(s.findViewById(R.id.copy_btn)))
        assertEquals("YQ1001", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        tap(s.findViewById(R.id.tv_share_invite_2))
        tap(s.findViewById(R.id.tv_share_friends))
        // The friends list shows the invited user on its first row.
        assertEquals("学员二号", t(rows(next(s), R.id.rv_feedback_list)[0], R.id.tv_friend_name))
        tap(s.findViewById(R.id.tv_share_detail))
        val e = next(s) as MyEarningsActivity
        assertEquals(listOf("¥ 9.9", "今日收益：¥ 9.9"), listOf(text(e, R.id.tv_enrning_total), text(e, R.id.tv_enrning_today)))
        var row = rows(e, R.id.rv_enrning_list).single()
        assertEquals(listOf("好友学员二号购买《初级会计实务VIP题库》佣金", "+9.90"), listOf(t(row, R.id.tv_earning_name), t(row, R.id.tv_earning_detail)))
        assertEquals(0xFF1498F2.toInt(), row.findViewById<TextView>(R.id.tv_earning_detail).currentTextColor)
        more(e)
        // There is only one earning record, so load-more adds nothing.
        assertEquals(1, count(e, R.id.rv_enrning_list))
        tap(e.findViewById(R.id.tv_enrning_cash))
        val w = next(e) as WithDrawalActivity
        assertEquals("¥ 9.90", text(w, R.id.tv_drawal_price))
        val ok = w.findViewById<View>(R.id.bt_drawal_confirm)
        tap(ok); assertEquals("请输入提现金额", toast())
        tap(w.findViewById(R.id.et_drawal_cash))
        // Tapping et_drawal_cash fills the price field with the whole balance of 9.90.
        assertEquals("9.90", text(w, R.id.et_drawal_price))
        tap(ok); assertEquals("请选择提现方式", toast())
        // Alipay cannot be chosen until an account is bound, and a method must be chosen before
        // submitting.
        tap(w.findViewById(R.id.aliycheck)); assertEquals("请绑定支付宝", toast())
        tap(w.findViewById(R.id.et_drawal_ali_gobind))
        val b = next(w) as CashBindingActivity
        assertEquals("绑定支付宝", text(b, R.id.head_title_tv))
        tap(b.findViewById(R.id.bt_bind_confirm)); assertEquals("输入支付宝姓名", toast())
        edit(b, R.id.et_bind_name, "张三")
        tap(b.findViewById(R.id.bt_bind_confirm)); assertEquals("输入支付宝账号", toast())
        edit(b, R.id.et_bind_acount, "zs@example.com")
        tap(b.findViewById(R.id.bt_bind_confirm)); assertEquals("绑定成功", toast())
        assertTrue(b.isFinishing)
        // After binding, the withdrawal screen shows Alipay as bound, and choosing Alipay now
        // succeeds.
        assertEquals("已绑定", text(w, R.id.et_drawal_ali_bind))
        tap(w.findViewById(R.id.aliycheck))
        edit(w, R.id.et_drawal_price, "100")
        // 100 exceeds the balance of 9.90 and is refused. 5 is accepted and leaves 4.90.
        tap(ok); assertEquals("可提现余额不足", toast())
        edit(w, R.id.et_drawal_price, "5")
        tap(ok); assertEquals("提现申请已提交", toast())
        assertEquals("¥ 4.90", text(w, R.id.tv_drawal_price))
        // The detail list switches to withdrawals, where the 5.00 shows with a minus sign in a
        // colour other than the earnings'. It then switches back to earnings.
        tap(e.findViewById(R.id.tv_enrning_cashdetail))
        row = rows(e, R.id.rv_enrning_list).single()
        assertEquals(listOf("提现到支付宝", "-5.00"), listOf(t(row, R.id.tv_earning_name), t(row, R.id.tv_earning_detail)))
        assertEquals(0xFFFF6363.toInt(), row.findViewById<TextView>(R.id.tv_earning_detail).currentTextColor)
        tap(e.findViewById(R.id.tv_enrning_enrningdetail))
        assertEquals("+9.90", t(rows(e, R.id.rv_enrning_list).single(), R.id.tv_earning_detail))
        // a failed load-more asks for the same page again; a failed withdrawal says so
        val me = call("api/user/login", "mobile" to "13800000001", "login_type" to "1", "password" to "123456")
            .getJSONObject("data").getString("token")
        // Ten more withdrawals of 0.10 make 11 in the withdrawal list, one more than a page.
        repeat(10) { call("api/UserWithdrawal/applyUserWithdrawal", "token" to me, "money" to "0.10", "type" to "1") }
        tap(e.findViewById(R.id.tv_enrning_cashdetail))
        assertEquals(10, count(e, R.id.rv_enrning_list))
        offline { more(e) }
        more(e)
        assertEquals(11, count(e, R.id.rv_enrning_list))
        // With the server stopped, a withdrawal tap must still answer with some toast.
        backend.stop()
        ShadowToast.reset()
        tap(ok); assertNotNull(toast())
        // taps before the invite info or the balance arrive do nothing
        tap(main.findViewById(R.id.rlshare))
        val s2 = next(main)
        tap(s2.findViewById(R.id.tv_share_detail)); tap(s2.findViewById(R.id.copy_btn))
        assertNull(shadowOf(s2).nextStartedActivity)
        tap(e.findViewById(R.id.tv_enrning_cash))
        val w2 = next(e)
        listOf(R.id.aliycheck, R.id.wxcheck, R.id.et_drawal_cash).forEach { tap(w2.findViewById(it)) }
        // Nothing became selected, and the price field stayed empty.
        assertEquals(listOf(false, ""), listOf(w2.findViewById<View>(R.id.aliycheck).isSelected, text(w2, R.id.et_drawal_price)))
    }

    @Test
    fun wechatBindingNeedsNameAndAuthorization() {
        // Reaches the withdrawal screen through share, then earnings detail, for a user with no
        // earnings yet.
        val w = fromMy(R.id.rlshare).let { tap(it.findViewById(R.id.tv_share_detail)); next(it) }
            .let { tap(it.findViewById(R.id.tv_enrning_cash)); next(it) }
        assertEquals("¥ 0.00", text(w, R.id.tv_drawal_price))
        tap(w.findViewById(R.id.wxcheck)); assertEquals("请绑定微信", toast())
        tap(w.findViewById(R.id.et_drawal_wx_gobind))
        val b = next(w) as CashBindingActivity
        assertEquals("绑定微信", text(b, R.id.head_title_tv))
        val ok = b.findViewById<View>(R.id.bt_bind_confirm)
        // Each step on this screen answers with a throttled toast, hence tapU for every tap.
        assertEquals("请输入微信名称", tapU(ok))
        edit(b, R.id.et_bind_name, "张三")
        assertEquals("请先完成微信授权", tapU(ok))
        assertEquals("授权成功", tapU(b.findViewById(R.id.click_shouquan)))
        assertEquals("绑定成功", tapU(ok))
        assertTrue(b.isFinishing)
        assertEquals("已绑定", text(w, R.id.et_drawal_wx_bind))
        val token = login().token
        // The server now records the WeChat binding for user 1.
        assertEquals(true, call("api/UserInvite/getUserInviteCommission", "token" to token).getJSONObject("data").getBoolean("is_bind_weixin"))
    }
}
