/*
 * Covers the user's own page, profile editing, settings, messages, feedback, phone change and
 * password change, each test against its own backend. Every test first calls fresh() to register
 * and log in a user, then opens MainActivity's tab at index 2 and moves from screen to screen by
 * tapping views and taking the activity they start. Results are checked in two places: on screen
 * (texts, visibility, toasts, finishing state) and on the server, through direct API calls with
 * the stored token such as me() and logsIn(). Most helpers combine a tap with a read: open() and
 * settings() return the started activity, and toastOn() returns the toast.
 */
package com.dorromex.rumu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.rumu.login.LoginActivity
import com.dorromex.rumu.mine.about.AboutUsActivity
import com.dorromex.rumu.mine.buycourse.BuyCourseActivity
import com.dorromex.rumu.mine.ferfect.InputActivity
import com.dorromex.rumu.mine.ferfect.PerfectUserInfoActivity
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.mine.order.OrderListActivity
import com.dorromex.rumu.mine.setting.*
import com.dorromex.rumu.mine.share.ShareFriendActivity
import com.dorromex.rumu.mine.vip.OpenVIPActivity
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J20-J26: my page, profile, settings and logout, messages, feedback, change phone, change password. */
class MineJobsTest : AppTest() {
    /**
     * Set only by fresh(). Because it is lateinit, calling me() or any direct API call before
     * fresh() throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    /** A fresh registered user (each test has its own backend), logged in; returns the phone. */
    private fun fresh(): String {
        // The last four digits, p.substring(7) = "0001", make up the default display name that j20
        // expects, "用户0001".
        val p = "13910000001"
        register(p)
        // Tests reuse this token for direct API calls, so the server-side checks act as the same
        // user the app logged in.
        token = login(p).token
        return p
    }

    /** MainActivity with the 我的 tab tapped. */
    private fun myTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        // The `!!` fails the test outright if the bottom bar has fewer than three tabs.
        tap(main.findViewById<TabLayout>(R.id.bottomtab).getTabAt(2)!!.view)
        return main
    }

    /**
     * The cast fails the test if tapping rlset starts any activity other than SettingActivity.
     */
    private fun settings(main: MainActivity) = main.also { tap(it.findViewById(R.id.rlset)) }.let { next(it) as SettingActivity }
    private fun open(a: Activity, id: Int) = a.also { tap(it.findViewById(id)) }.let { next(it) }
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Returns the latest toast after the tap, or null if none was shown.
     */
    private fun toastOn(a: Activity, id: Int): String? = a.also { tap(it.findViewById(id)) }.let { toast() }
    /**
     * Reads the server's profile "data" object, so edits can be checked where they are stored and
     * not only on screen.
     */
    private fun me() = call("api/user/getBasicInfo", "token" to token).getJSONObject("data")
    /**
     * A password login; it is true only when the reply's status is 1. It is used to show that old
     * credentials stop working and new ones start working.
     */
    private fun logsIn(p: String, pw: String) = call("api/user/login", "mobile" to p, "login_type" to "1", "password" to pw).getIntValue("status") == 1
    /**
     * Lays the activity out before returning, so getChildAt on the list finds bound rows.
     */
    private fun rows(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).also { layout(a) }
    /**
     * findViewsWithText matches text that contains s, ignoring case. The first { } step keeps only
     * an exact match and throws NoSuchElementException if the latest dialog has none.
     */
    private fun dialogText(s: String) = ArrayList<View>().also {
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, s, View.FIND_VIEWS_WITH_TEXT)
    }.first { (it as TextView).text == s }

    @Test
    fun j20MyPageShowsUserOrdersVipAndTakesInviteCode() {
        val p = fresh()
        // An unpaid order placed before the tab opens, so the order counter reads "1".
        call("api/Order/submitOrder", "token" to token, "goods_type" to "2", "goods_id" to "101", "money" to "19.90", "pay_type" to "1")
        val main = myTab()
        assertEquals("用户" + p.substring(7), text(main, R.id.tv_my_name))
        assertEquals("1", text(main, R.id.tv_order_count))
        assertEquals("立即开通", text(main, R.id.tv_vip_name))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_my_code).visibility)
        // a membership bought meanwhile shows up when the valid code reloads the profile
        call("api/MemberBuy/pay_vip", "token" to token, "user_vip_type_id" to "1", "money" to "38.00", "pay_type" to "1")
        // Marks the VIP purchase just made as paid. This must happen before the invite code is
        // sent, so the profile reload triggered by a valid code picks up "月度会员".
        backend.notifyPaid(backend.lastOrderSn())
        type(main, R.id.invitecode, "YQ1001")
        tap(main.findViewById(R.id.invite_submit))
        // Server-side proof that the code was accepted and an inviter was recorded.
        assertEquals("1", me().getString("inviter_id"))
        assertEquals(View.GONE, main.findViewById<View>(R.id.rl_my_code).visibility)
        assertEquals("月度会员", text(main, R.id.tv_vip_name))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_vip).visibility)
        // nextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent from its own click.
        mapOf(R.id.rlset to SettingActivity::class, R.id.rlabout to AboutUsActivity::class, R.id.tv_perfect to PerfectUserInfoActivity::class,
            R.id.rlhelp to HelpListActivity::class, R.id.rlclass to BuyCourseActivity::class, R.id.rlorder to OrderListActivity::class,
            R.id.tv_my_continue to OpenVIPActivity::class, R.id.rlshare to ShareFriendActivity::class).forEach { (id, cls) ->
            main.findViewById<View>(id).performClick()
            assertEquals(cls.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun j20InviteCodeErrors() {
        fresh()
        val main = myTab()
        // The empty field is refused before any invite code is sent.
        assertEquals("请输入邀请码", toastOn(main, R.id.invite_submit))
        type(main, R.id.invitecode, "YQ9999")
        assertEquals("邀请码不存在", toastOn(main, R.id.invite_submit))
        // The user's own code is read from the server, so the refusal tested here is the
        // self-invite rule, not an unknown code.
        type(main, R.id.invitecode, me().getString("invite_code"))
        assertEquals("不能填写自己的邀请码", toastOn(main, R.id.invite_submit))
        // After the three refusals the invite row must still be shown.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_my_code).visibility)
        // 立即开通 opens the VIP screen
        main.findViewById<View>(R.id.tv_vip_name).performClick()
        assertEquals(OpenVIPActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun j21ProfileSavesAvatarNameCompanyBirthday() {
        fresh()
        val info = open(myTab(), R.id.tv_perfect) as PerfectUserInfoActivity
        // avatar: the picker's answer is a PictureSelector result with a real image file
        val png = File.createTempFile("avatar", ".png").apply {
            // Writes the bytes of the Base64 literal into the temp file, so the upload sends real
            // content. Flag 0 is Base64.DEFAULT.
            writeBytes(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0))
        }
        // Both fields name the same file.
        val media = LocalMedia().apply { path = png.path; androidQToPath = png.path }
        fun pick() {
            tap(info.findViewById(R.id.iv_perfect_edit))
            // The screen must ask for the picker with request code 400. receiveResult then hands
            // the picked media back to that request.
            val asked = shadowOf(info).nextStartedActivityForResult
            assertEquals(400, asked.requestCode)
            shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
            settle()
        }
        // The first attempt runs with the backend unreachable. The second, after the pause, must
        // succeed.
        offline { pick() }
        assertNotNull(toast()) // a failed upload is told, not dropped
        Thread.sleep(800) // the picker ignores a second open within 800 ms
        pick()
        assertEquals("修改头像成功", toast())
        // The stored avatar must now point at an uploaded file.
        assertTrue(me().getString("head_pic").contains("/upload/"))
        // nickname and company via InputActivity
        var input = open(info, R.id.rl_perfect_nickname) as InputActivity
        type(input, R.id.et_input_content, "小明")
        assertEquals("修改昵称成功", toastOn(input, R.id.bt_input_confirm))
        // A successful save closes InputActivity, and the value reappears on the profile screen.
        assertTrue(input.isFinishing)
        assertEquals("小明", text(info, R.id.tv_perfect_nickname))
        input = open(info, R.id.rl_perfect_work) as InputActivity
        type(input, R.id.et_input_content, "某会计事务所")
        assertEquals("修改工作单位成功", toastOn(input, R.id.bt_input_confirm))
        assertEquals("某会计事务所", text(info, R.id.tv_perfect_work))
        // birthday via the date picker
        tap(info.findViewById(R.id.ll_perfect_birthday))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (1995, 5, 20) is June 20, shown and stored as
        // "1995-06-20".
        picker.updateDate(1995, 5, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("1995-06-20", text(info, R.id.tv_perfect_birthday))
        me().let {
            assertEquals("小明", it.getString("nick_name"))
            assertEquals("某会计事务所", it.getString("company_name"))
            assertEquals("1995-06-20", it.getString("user_birthday"))
        }
    }

    @Test
    fun j21InputRefusesEmpty() {
        fresh()
        val info = open(myTab(), R.id.tv_perfect)
        val nick = open(info, R.id.rl_perfect_nickname)
        // An explicitly empty nickname must be refused.
        type(nick, R.id.et_input_content, "")
        assertEquals("请输入昵称", toastOn(nick, R.id.bt_input_confirm))
        // The work field is opened and confirmed without typing, so its starting empty value is
        // refused too.
        assertEquals("请输入工作单位", toastOn(open(info, R.id.rl_perfect_work), R.id.bt_input_confirm))
        // No request changed the company; the server still holds the empty string.
        assertEquals("", me().getString("company_name"))
    }

    @Test
    fun j22SettingsShowsUnreadCountAndLogsOut() {
        fresh()
        val main = myTab()
        // the page is left before its profile reply and shown again: no crash, and one logout handler
        val tabs = main.findViewById<TabLayout>(R.id.bottomtab)
        // Switching away and back without settling leaves the page before its profile reply
        // arrives. The settle() afterwards delivers that late reply.
        listOf(0, 2, 0).forEach { tabs.getTabAt(it)!!.view.performClick() }
        settle()
        tap(tabs.getTabAt(2)!!.view)
        val set = settings(main)
        // A fresh user starts with one unread message. j23 shows the count rising to 2 after a
        // paid order.
        assertEquals("1", text(set, R.id.tv_setting_count))
        tap(set.findViewById(R.id.bt_setting_logout))
        // Logout writes an empty token rather than removing the key; with the key removed, the
        // read would return the null default.
        assertEquals("", Config.sharedPreferences!!.getString("token", null))
        assertTrue(set.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A second LoginActivity start here would mean the logout handler ran more than once.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.isFinishing)
    }

    @Test
    fun j23MessagesOpenDetailAndTurnRead() {
        fresh()
        call("api/Order/submitOrder", "token" to token, "goods_type" to "2", "goods_id" to "102", "money" to "9.90", "pay_type" to "1")
        val sn = backend.lastOrderSn()
        // The payment notice adds an order message, which raises the unread count from 1 to 2.
        backend.notifyPaid(sn)
        val set = settings(myTab())
        assertEquals("2", text(set, R.id.tv_setting_count))
        set.findViewById<View>(R.id.rl_setting_message).performClick()
        // Built through a controller so the list can later be paused and resumed like a user
        // returning from the detail screen.
        val c = Robolectric.buildActivity(MessageListActivity::class.java, shadowOf(set).nextStartedActivity).setup()
        settle()
        val list = c.get()
        // row() lays the list out again on each call, so checks after the resume see refreshed
        // rows.
        fun row(i: Int) = rows(list, R.id.rv_message_list).getChildAt(i)
        fun unread(i: Int) = row(i).findViewById<View>(R.id.fl_meslist_hint).visibility == View.VISIBLE
        assertEquals("订单消息", row(0).findViewById<TextView>(R.id.tv_meslist_title).text)
        assertEquals("系统消息", row(1).findViewById<TextView>(R.id.tv_meslist_title).text)
        assertTrue(unread(0) && unread(1))
        tap(row(0))
        val detail = next(list) as ContentDetailActivity
        assertEquals("支付成功", text(detail, R.id.tv_detail_title))
        // The order message names the order by its serial number.
        assertTrue(text(detail, R.id.tv_detail_content).contains(sn))
        // Returning to the list reloads it. Only the opened order message turns read; the system
        // message stays unread.
        c.pause().resume()
        settle()
        assertFalse(unread(0))
        assertTrue(unread(1))
    }

    @Test
    fun j24FeedbackSubmitListsAndDeletes() {
        fresh()
        val fb = open(settings(myTab()), R.id.click_feedback) as FeedBackActivity
        assertEquals("0/200", text(fb, R.id.tv_feedback_count))
        val types = rows(fb, R.id.rv_feedback_type)
        // Four feedback types. Row 1 is the one that later shows as "内容纠错" in the list.
        assertEquals(4, types.childCount)
        tap(types.getChildAt(1))
        // Fills exactly 200 characters, places the cursor at the end and tries to insert one more.
        // The field must refuse it, leaving the cursor at 200 and the counter at "200/200".
        fb.findViewById<EditText>(R.id.et_feedback_content).apply { setText("题".repeat(200)); setSelection(200); text.insert(200, "x") }
        assertEquals(200, fb.findViewById<EditText>(R.id.et_feedback_content).selectionStart)
        assertEquals("200/200", text(fb, R.id.tv_feedback_count))
        // setText replaces the text. The new 7 characters give "7/200".
        type(fb, R.id.et_feedback_content, "第三题答案有误")
        assertEquals("7/200", text(fb, R.id.tv_feedback_count))
        assertEquals("提交成功，感谢您的反馈", toastOn(fb, R.id.bt_feedback_submit))
        // A successful submit opens the user's own feedback list.
        val mine = next(fb) as MYFeedBackActivity
        val row = rows(mine, R.id.rv_feedback_list).getChildAt(0)
        assertEquals("内容纠错", row.findViewById<TextView>(R.id.tv_feed_type).text)
        assertEquals("第三题答案有误", row.findViewById<TextView>(R.id.tv_feed_content).text)
        tap(row.findViewById(R.id.iv_delete))
        // Confirms the delete in its dialog. The toast, the empty list and the empty server list
        // must all agree.
        tap(dialogText("确认"))
        assertEquals("反馈删除成功", toast())
        assertEquals(0, rows(mine, R.id.rv_feedback_list).childCount)
        assertTrue(call("api/user/getFeedBackList", "token" to token).getJSONArray("data").isEmpty())
    }

    @Test
    fun j24FeedbackRefusesEmptyAndOpensMyFeedback() {
        fresh()
        val fb = open(settings(myTab()), R.id.click_feedback)
        // Whitespace-only content counts as empty, and nothing reaches the server.
        type(fb, R.id.et_feedback_content, "   ")
        assertEquals("请输入反馈内容", toastOn(fb, R.id.bt_feedback_submit))
        assertTrue(call("api/user/getFeedBackList", "token" to token).getJSONArray("data").isEmpty())
        // The header's right-hand button opens the user's own feedback page.
        assertEquals("我的反馈", text(open(fb, R.id.tv_right), R.id.head_title_tv))
    }

    @Test
    fun j25ChangePhoneThenNewNumberLogsIn() {
        val old = fresh()
        // Swaps the fourth digit: "13910000001" becomes "1392" + "0000001" = "13920000001".
        val new = "1392" + old.substring(4)
        val mp = open(settings(myTab()), R.id.click_modify_phone) as ModifyPhoneActivity
        assertEquals(old, text(mp, R.id.tv_phone_old))
        // A code must be requested for the old number before backend.lastSmsCode(old) has one to
        // return.
        tap(mp.findViewById(R.id.tv_phone_oldcode))
        type(mp, R.id.et_phone_oldcode, backend.lastSmsCode(old))
        type(mp, R.id.et_phone_newphone, new)
        tap(mp.findViewById(R.id.tv_phone_newcode))
        type(mp, R.id.et_phone_newcode, backend.lastSmsCode(new))
        tap(mp.findViewById(R.id.bt_phone_confirm))
        assertEquals("修改手机号成功", toast())
        assertTrue(mp.isFinishing)
        assertEquals(new, me().getString("mobile"))
        // The unchanged password now logs in with the new number and is refused for the old one.
        assertTrue(logsIn(new, "123456"))
        assertFalse(logsIn(old, "123456"))
    }

    @Test
    fun j25ChangePhoneChecksEachField() {
        val old = fresh()
        val mp = open(settings(myTab()), R.id.click_modify_phone)
        // Asking for a new-number code with no number typed is refused.
        assertEquals("请输入新手机号", toastOn(mp, R.id.tv_phone_newcode))
        // The confirm button names the first missing field in order: old code, new number, new
        // code.
        assertEquals("请输入旧手机验证码", toastOn(mp, R.id.bt_phone_confirm))
        type(mp, R.id.et_phone_oldcode, "000000")
        assertEquals("请输入新手机号", toastOn(mp, R.id.bt_phone_confirm))
        type(mp, R.id.et_phone_newphone, "1392" + old.substring(4))
        assertEquals("请输入新手机验证码", toastOn(mp, R.id.bt_phone_confirm))
        // A real code is sent to the old number, so the mismatch with "12345" is checked against
        // an issued code.
        tap(mp.findViewById(R.id.tv_phone_oldcode))
        type(mp, R.id.et_phone_oldcode, "12345") // a wrong code
        type(mp, R.id.et_phone_newcode, "12345")
        assertEquals("原手机号验证码错误", toastOn(mp, R.id.bt_phone_confirm))
        assertFalse(mp.isFinishing)
        // The refused change leaves the stored number untouched.
        assertEquals(old, me().getString("mobile"))
    }

    @Test
    fun j26ChangePasswordThenNewPasswordLogsIn() {
        val p = fresh()
        val mp = open(settings(myTab()), R.id.click_modify_password)
        type(mp, R.id.tv_reset_old, "123456")
        type(mp, R.id.tv_reset_new, "654321")
        type(mp, R.id.tv_reset_again, "654321")
        assertEquals("修改密码成功", toastOn(mp, R.id.bt_reset_confirm))
        assertTrue(mp.isFinishing)
        assertTrue(logsIn(p, "654321"))
        assertFalse(logsIn(p, "123456"))
    }

    @Test
    fun j26ChangePasswordChecksEachField() {
        val p = fresh()
        val mp = open(settings(myTab()), R.id.click_modify_password)
        // Each toast names the first problem with the fields entered so far. A wrong old password
        // is reported from the server, and a mismatched repeat is checked once the old password is
        // right.
        assertEquals("请输入原密码", toastOn(mp, R.id.bt_reset_confirm))
        type(mp, R.id.tv_reset_old, "000000")
        assertEquals("请输入新密码", toastOn(mp, R.id.bt_reset_confirm))
        type(mp, R.id.tv_reset_new, "654321")
        assertEquals("请再次输入新密码", toastOn(mp, R.id.bt_reset_confirm))
        type(mp, R.id.tv_reset_again, "654321")
        assertEquals("原密码错误", toastOn(mp, R.id.bt_reset_confirm))
        type(mp, R.id.tv_reset_old, "123456")
        type(mp, R.id.tv_reset_again, "654320")
        assertEquals("两次输入的新密码不一致", toastOn(mp, R.id.bt_reset_confirm))
        assertFalse(mp.isFinishing)
        // After all the refusals, the original password still works.
        assertTrue(logsIn(p, "123456"))
    }
}
