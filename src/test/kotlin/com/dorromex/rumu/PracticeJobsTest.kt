/*
 * Covers daily practice, the VIP question bank's sale, comment and payment pages, bank practice,
 * mock exams and the wrong-question set, all using the seeded user. home() logs in, optionally
 * buys the bank, and launches MainActivity. Each test then follows taps through next() into the
 * screens they start. Answers are entered with pick(), which taps rows of the rv_board list by
 * adapter position (row 0 shows as A, row 3 as D). Results are checked on screen and through
 * direct API calls with the stored token. Several tests stop the backend partway through and check
 * that screens report the failure through toldOffline() and that taps on unloaded screens start
 * nothing.
 */
package com.dorromex.rumu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.rumu.simulate.STListActivity
import com.dorromex.rumu.wrongset.WSStatisticsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J14-J19: daily practice, the VIP bank (sale page, practice), mock exams and the wrong-question set. */
class PracticeJobsTest : AppTest() {
    /**
     * Set by home() or directly by a test; it is used by every direct API call that checks
     * server-side state.
     */
    private lateinit var token: String

    /** The home page of the seeded user (category 初级会计实务), after buying its VIP bank if [bought]. */
    private fun home(bought: Boolean = false): Activity {
        token = login().token
        // The purchase happens before MainActivity starts, so the home page loads already showing
        // the bought state.
        if (bought) buyBank(token)
        return launch(MainActivity::class.java)
    }

    /** The test's own purchase of VIP bank 1, then the payment provider's notice. */
    private fun buyBank(t: String) {
        call("api/Order/submitOrder", "token" to t, "c_id" to "3", "goods_type" to "1", "goods_id" to "1",
            "pay_type" to "1", "money" to "99.00")
        // Pays whichever order was submitted last, which is the one just placed on the line above.
        backend.notifyPaid(backend.lastOrderSn())
    }

    private fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))
    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility
    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).also { layout(a) }
    /**
     * Counts every adapter item, including rows not laid out on screen.
     */
    private fun count(a: Activity, id: Int) = rv(a, id).adapter!!.itemCount
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, and the `!!` then
     * fails the test.
     */
    private fun row(a: Activity, id: Int, i: Int) = rv(a, id).findViewHolderForAdapterPosition(i)!!.itemView

    /** Taps answer rows [i] of the screen's answer board, as a user chooses options. */
    private fun pick(a: Activity, vararg i: Int) = i.forEach { tap(row(a, R.id.rv_board, it)) }

    /**
     * Depth-first search for the first TextView whose text equals t exactly. It returns null if
     * there is none, so dialogTap's `!!` fails on a missing button.
     */
    private fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }

    private fun dialogTap(t: String) = tap(find(ShadowDialog.getLatestDialog().window!!.decorView, t)!!)
    /**
     * Reads the HTML last loaded into the knowledge dialog's WebView, not text drawn on screen.
     */
    private fun knowledge() = shadowOf(ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.tv_knowledge_content))
        .lastLoadDataWithBaseURL.data

    /** The screen said its request failed (the backend is stopped); the toasts are cleared for the next check. */
    private fun toldOffline() = assertTrue(toast()!!.startsWith("Failed to connect")).also { ShadowToast.reset() }

    @Test
    fun dailyPracticeToWrongReview() {
        val main = home()
        tap(main, R.id.rl_home_practice)
        val p = next(main)
        // "/3" means this practice has three questions, and the counter starts at "1".
        assertEquals(listOf("每日一练", "初级会计实务", "1", "/3", "【单选】"),
            listOf(R.id.head_title_tv, R.id.tv_practice_title, R.id.tv_practice_index, R.id.tv_practice_count, R.id.tv_board_type).map { text(p, it) })
        pick(p, 0); tap(p, R.id.bt_practice_next)                 // q1 right
        assertEquals("2" to "【多选】", text(p, R.id.tv_practice_index) to text(p, R.id.tv_board_type))
        pick(p, 0, 3); tap(p, R.id.bt_practice_next)              // q2 "1,4" wrong
        // On the last question a confirm button is shown, and it ends the practice.
        assertEquals(View.VISIBLE, vis(p, R.id.bt_practice_confirm))
        pick(p, 0); tap(p, R.id.bt_practice_confirm)              // q3 (image options) "1" wrong
        val done = next(p)
        // One right out of three: 1/3 = 33.3%, shown as "33%".
        assertEquals(listOf("提交答卷", "33%", "3题", "1题", "2题"), listOf(R.id.head_title_tv, R.id.tv_complete_process,
            R.id.tv_complete_count, R.id.tv_complete_correct, R.id.tv_complete_wrong).map { text(done, it) })
        tap(done, R.id.click_wrongset)
        val list = next(done)
        // "3" questions done, "2" wrong. The multiple-choice question is listed first.
        assertEquals(listOf("3", "2", "下列各项中，属于会计要素的有（ ）。"), listOf(text(list, R.id.tv_wrong_count),
            text(list, R.id.tv_wrong_wrong), row(list, R.id.rv_wrong, 0).findViewById<TextView>(R.id.tv_set_question).text.toString()))
        assertEquals(2, count(list, R.id.rv_wrong))
        tap(row(list, R.id.rv_wrong, 0))
        val show = next(list)
        // Chosen rows 0 and 3 show as "A,D" against the correct "A,B,C".
        assertEquals("A,B,C" to "A,D", text(show, R.id.tv_board_correct) to text(show, R.id.tv_board_choose))
        assertEquals(View.VISIBLE, vis(show, R.id.ll_wrong_knowledge))
        tap(row(list, R.id.rv_wrong, 1))                           // the image-option question
        val pic = next(list)
        layout(pic)
        assertEquals("B" to "A", text(pic, R.id.tv_board_correct) to text(pic, R.id.tv_board_choose))
        // The home index now counts the two wrong answers.
        assertEquals("2", call("api/index/index", "token" to token).getJSONObject("data").getString("wrong_question_count"))
    }

    @Test
    fun practiceBoardRules() {
        val main = home()
        tap(main, R.id.rl_home_practice)
        val p = next(main)
        // With nothing chosen, the question does not advance.
        tap(p, R.id.bt_practice_next)                              // nothing chosen: the server refuses, same question
        assertEquals("请选择答案" to "1", toast() to text(p, R.id.tv_practice_index))
        // Tapping the same single-choice option twice leaves it chosen, so the answer is accepted.
        pick(p, 1, 1)                                              // single choice: a second tap keeps it chosen
        tap(p, R.id.bt_practice_next)
        assertEquals("2", text(p, R.id.tv_practice_index))
        // Tapping the same multiple-choice option twice clears it, so the answer is refused.
        pick(p, 2, 2)                                              // multiple choice: a second tap unchooses
        tap(p, R.id.bt_practice_next)
        assertEquals("请选择答案" to "2", toast() to text(p, R.id.tv_practice_index))
        backend.stop()                                             // offline: the list cannot load
        tap(main, R.id.rl_home_practice)
        val off = next(main)
        toldOffline()
        tap(off, R.id.bt_practice_next)                            // nothing loaded: the tap does nothing
        tap(off, R.id.bt_practice_confirm)
        // The next button stays enabled even though nothing loaded. The taps above just have no
        // effect.
        assertEquals(true, off.findViewById<View>(R.id.bt_practice_next).isEnabled)
    }

    @Test
    fun vipBankPurchasePageEndsUnpaid() {
        // Nine buyers, with phones "13900091000" to "13900091008", each add one comment. The
        // expected total of 11 means the backend already holds two.
        for (i in 0..8) {                                          // nine other buyers comment: 11 comments, two pages
            val phone = "1390009100$i"
            register(phone)
            val t = call("api/user/login", "mobile" to phone, "login_type" to "1", "password" to "123456")
                .getJSONObject("data").getString("token")
            buyBank(t)
            // The buyer's first paid order ("order_status" "2"); its id ties the comment to the
            // purchase.
            val order = call("api/user/getOrderList", "token" to t, "order_status" to "2").getJSONArray("data").getJSONObject(0)
            call("api/ExamQuestion/setExamQuestionComment", "token" to t, "order_id" to order.getString("id"), "content" to "好题$i")
        }
        val main = home()
        tap(main, R.id.vipexambox)
        val buy = next(main)
        assertEquals(listOf("初级会计实务VIP题库", "￥99.00", "￥199.00", "已购评价(11)"),
            listOf(R.id.title_, R.id.price, R.id.yhprice, R.id.commentnum).map { text(buy, it) })
        // The sale page previews three comments.
        assertEquals(3, count(buy, R.id.commendlist))
        tap(buy, R.id.tocommentlist)
        val comments = next(buy)
        val refresh = comments.findViewById<SmartRefreshLayout>(R.id.smrefresh)
        // The first page of the comment list holds 10. Loading more brings all 11, and a refresh
        // drops back to the first page of 10.
        assertEquals("已购评价(11)" to 10, text(comments, R.id.commentnum) to count(comments, R.id.commendlist))
        refresh.autoLoadMore(); settle()
        assertEquals(11, count(comments, R.id.commendlist))
        refresh.autoRefresh(); settle()
        assertEquals(10, count(comments, R.id.commendlist))
        tap(buy, R.id.tobuy)
        val pay = next(buy)
        assertEquals(listOf("确认支付", "初级会计实务VIP题库", "￥99.00"),
            listOf(R.id.centerTitle, R.id.paytitle, R.id.sjprice).map { text(pay, it) })
        tap(pay, R.id.pay)
        Thread.sleep(500); settle()                                // the payment stand-in answers on its own thread
        assertEquals("支付失败", toast())
        // The failed payment leaves one order in the unpaid list, and the bank is still not
        // bought.
        assertEquals(1, call("api/user/getOrderList", "token" to token, "order_status" to "1").getJSONArray("data").size)
        assertEquals(false, call("api/index/index", "token" to token).getJSONObject("data").getJSONObject("vip_exam").getBoolean("is_buy"))
        // no server: the page opens without its detail, and its comment and buy taps do nothing
        backend.stop()
        tap(main, R.id.vipexambox)
        val empty = next(main)
        tap(empty, R.id.tocommentlist)
        tap(empty, R.id.tobuy)
        assertNull(shadowOf(empty).nextStartedActivity)
    }

    @Test
    fun vipBankPracticeBehindPurchase() {
        val main = home(bought = true)
        tap(main, R.id.vipexambox)
        val papers = next(main)
        // Three papers; the third has no questions and must not open.
        assertEquals(3, count(papers, R.id.rv_feedback_list))
        tap(row(papers, R.id.rv_feedback_list, 2))                  // 第三章 has no questions
        assertEquals("试卷题目为空!", toast())
        assertNull(shadowOf(papers).nextStartedActivity)
        tap(row(papers, R.id.rv_feedback_list, 0))
        val ans = next(papers)
        assertEquals(listOf("Vip题库", "第一章 会计概述", "1", "/3"),
            listOf(R.id.head_title_tv, R.id.tv_answer_title, R.id.tv_answer_do, R.id.tv_answer_all).map { text(ans, it) })
        // A single-choice answer is submitted by one tap, and the result panel appears without any
        // confirm.
        pick(ans, 1)                                               // single choice: one tap submits, wrong
        assertEquals(View.VISIBLE, vis(ans, R.id.ll_answer_result))
        assertEquals("A" to "B", text(ans, R.id.tv_board_correct) to text(ans, R.id.tv_board_choose))
        tap(ans, R.id.tv_answer_knowledge)
        assertTrue(knowledge().contains("会计的基本职能是核算和监督"))
        tap(ans, R.id.bt_answer_next)
        pick(ans, 0, 1, 2); tap(ans, R.id.bt_board_confirm)        // multiple choice, right
        assertEquals("A,B,C" to "A,B,C", text(ans, R.id.tv_board_correct) to text(ans, R.id.tv_board_choose))
        tap(ans, R.id.bt_answer_next)
        // On the last question the next button becomes "结束答题" and finishes the paper.
        assertEquals("3" to "结束答题", text(ans, R.id.tv_answer_do) to text(ans, R.id.bt_answer_next))
        pick(ans, 1)                                               // image options, right
        tap(ans, R.id.bt_answer_next)
        val done = next(ans)
        // Two right out of three: 2/3 = 66.7%, shown as "67%".
        assertEquals(listOf("错题解析", "67%", "3题", "2题", "1题"), listOf(R.id.head_title_tv, R.id.tv_complete_process,
            R.id.tv_complete_count, R.id.tv_complete_correct, R.id.tv_complete_wrong).map { text(done, it) })
        tap(done, R.id.click_wrongset)
        val list = next(done)
        assertEquals(listOf("3", "1"), listOf(text(list, R.id.tv_wrong_count), text(list, R.id.tv_wrong_wrong)))
        assertEquals(1, count(list, R.id.rv_wrong))
    }

    @Test
    fun mockExamBehindPurchase() {
        val main = home(bought = true)
        tap(main, R.id.click_simulate)
        val room = next(main)
        // The last field is today's remaining tries, "3" before any exam.
        assertEquals(listOf("全真模拟卷（一）", "总分:100分 时间60分钟", "考试科目：初级会计实务", "3"),
            listOf(R.id.tv_room_title, R.id.tv_room_score, R.id.tv_room_kemu, R.id.tv_room_count).map { text(room, it) })
        tap(room, R.id.bt_room_start)
        val exam = next(room)
        assertEquals("全真模拟卷（一）" to "/4", text(exam, R.id.tv_test_title) to text(exam, R.id.tv_test_all))
        // Moves the clock 3 seconds. Both "00:59:56" and "00:59:57" are accepted, because when the
        // timer ticks against the start is not fixed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(text(exam, R.id.tv_test_time) in setOf("00:59:56", "00:59:57"))
        pick(exam, 0); tap(exam, R.id.bt_practice_next)            // right
        pick(exam, 0, 1, 2); tap(exam, R.id.bt_practice_next)      // right
        pick(exam, 1); tap(exam, R.id.bt_practice_next)            // wrong
        assertEquals("4" to View.VISIBLE, text(exam, R.id.tv_test_do) to vis(exam, R.id.bt_practice_confirm))
        pick(exam, 0)                                              // wrong ("1" of "1,2")
        tap(exam, R.id.bt_practice_confirm)
        dialogTap("确认")
        val done = next(exam)
        // Questions 1 and 2 right, 3 and 4 wrong: "4题", "2题", "2题".
        assertEquals(listOf("4题", "2题", "2题"),
            listOf(R.id.tv_complete_count, R.id.tv_complete_correct, R.id.tv_complete_wrong).map { text(done, it) })
        assertTrue(text(done, R.id.tv_complete_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        // One row per wrong answer. Row 1 is question 4, chosen "A" against "A,B".
        assertEquals(2, count(done, R.id.rv_relevant))
        tap(row(done, R.id.rv_relevant, 1))
        assertEquals("A,B" to "A", next(done).let { text(it, R.id.tv_board_correct) to text(it, R.id.tv_board_choose) })
        tap(done, R.id.click_wrongset)
        val list = next(done)
        assertEquals(listOf("4", "2"), listOf(text(list, R.id.tv_wrong_count), text(list, R.id.tv_wrong_wrong)))
        // One started exam leaves 2 of today's 3 tries.
        assertEquals(2, call("api/SimulationExam/getSimulationExamPaperInfo", "token" to token, "exam_paper_id" to "11")
            .getJSONObject("data").getIntValue("today_surplus_times"))
        tap(main, R.id.click_simulate)
        val again = next(main)
        backend.stop()                                             // offline from here: the exam cannot start
        tap(again, R.id.bt_room_start)
        val off = next(again)
        toldOffline()
        tap(off, R.id.bt_practice_next)                            // no question: the tap does nothing
        // Advancing 60 minutes runs out the exam time. The time-up dialog is confirmed, and the
        // submit also fails offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60)); settle()
        dialogTap("确认")
        next(off)                                                  // the paper cannot be submitted
        toldOffline()
        tap(main, R.id.click_simulate)
        // With the backend stopped the room has no paper info, so start must open nothing.
        val shut = next(main)                                      // no paper info: start does nothing
        toldOffline()
        tap(shut, R.id.bt_room_start)
        assertNull(shadowOf(shut).nextStartedActivity)
    }

    @Test
    fun mockExamTimeUpAndNoTriesLeft() {
        val main = home(bought = true)
        tap(main, R.id.click_simulate)
        val first = next(main)
        tap(first, R.id.bt_room_start)
        val exam = next(first)
        pick(exam, 0)                                              // chosen but never sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60)); settle()
        dialogTap("确认")                                          // 考试时间已到
        val done = next(exam)
        // The answer picked was never sent, so all four questions count as wrong.
        assertEquals(listOf("4题", "0题", "4题"),
            listOf(R.id.tv_complete_count, R.id.tv_complete_correct, R.id.tv_complete_wrong).map { text(done, it) })
        // Two more starts through the API use up the tries: 3 − 1 − 2 = 0.
        repeat(2) { call("api/SimulationExam/getSimulationExamStart", "token" to token, "exam_paper_id" to "11") }
        tap(main, R.id.click_simulate)
        val room = next(main)
        assertEquals("0", text(room, R.id.tv_room_count))
        tap(room, R.id.bt_room_start)
        assertEquals("今天剩余考试次数不足", toast())
        assertNull(shadowOf(room).nextStartedActivity)
    }

    @Test
    fun mockExamListShowsScoreAndOpensRoom() {
        token = login().token
        buyBank(token)
        val list = launch(STListActivity::class.java)
        // Reads a text from the first row of the mock-exam list.
        fun hint(a: Activity, id: Int) = row(a, R.id.rv_stlist, 0).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("初级会计实务", "初级会计实务", "暂无成绩"),
            listOf(text(list, R.id.tv_stlist_title), hint(list, R.id.exam_subject_name), hint(list, R.id.tv_stlist_hint)))
        call("api/SimulationExam/getSimulationExamStart", "token" to token, "exam_paper_id" to "11")
        call("api/SimulationExam/getSimulationExamNext", "token" to token, "exam_paper_id" to "11", "current_number" to "1", "user_answer" to "1")
        // One right answer submitted gives "25分", which matches the paper's 100 points spread over
        // four questions.
        call("api/SimulationExam/submitTestPaper", "token" to token, "exam_paper_id" to "11", "answer_time" to "00:01:00")
        val again = launch(STListActivity::class.java)
        assertEquals("本次成绩为：" to "25分", hint(again, R.id.tv_stlist_hint) to hint(again, R.id.tv_stlist_score))
        // Tapping a row of the list opens that paper's exam room.
        tap(row(again, R.id.rv_stlist, 0))
        assertEquals("全真模拟卷（一）", text(next(again), R.id.tv_room_title))
    }

    @Test
    fun wrongSetBehindPurchase() {
        val t = login().token
        buyBank(t)
        // Today's practice list is fetched first, then questions 1 and 2 are answered wrongly.
        call("api/DailyPractice/getDailyPracticeList", "token" to t)      // two wrong answers today: q1, then q2
        call("api/DailyPractice/makeDailyPractice", "token" to t, "id" to "1", "user_answer" to "2")
        call("api/DailyPractice/makeDailyPractice", "token" to t, "id" to "2", "user_answer" to "1")
        val main = launch(MainActivity::class.java)
        tap(main, R.id.click_wrongset)
        // Built through a controller so the statistics screen can be paused and resumed after
        // practice.
        val stats = Robolectric.buildActivity(WSStatisticsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        settle()
        val s = stats.get()
        // No wrong question redone yet: "0" of "/2)", both for today and overall.
        assertEquals(listOf("0", "/2)", "0", "/2)"),
            listOf(R.id.tv_do_today, R.id.tv_all_today, R.id.tv_do_all, R.id.tv_all_all).map { text(s, it) })
        tap(s, R.id.click_today)
        val ans = next(s)
        // Today's set opens on the multiple-choice question, the first of two.
        assertEquals(listOf("今日错题集", "1", "/2", "【多选】"),
            listOf(R.id.head_title_tv, R.id.tv_answer_do, R.id.tv_answer_all, R.id.tv_board_type).map { text(ans, it) })
        pick(ans, 0, 1, 2); tap(ans, R.id.bt_board_confirm)
        assertEquals(View.VISIBLE, vis(ans, R.id.ll_answer_result))
        assertEquals("A,B,C" to "A,B,C", text(ans, R.id.tv_board_correct) to text(ans, R.id.tv_board_choose))
        tap(ans, R.id.tv_answer_knowledge)
        assertTrue(knowledge().contains("会计要素"))
        tap(ans, R.id.bt_answer_next)
        // Moving on hides the previous answer's result panel.
        assertEquals("2" to View.GONE, text(ans, R.id.tv_answer_do) to vis(ans, R.id.ll_answer_result))
        pick(ans, 1)
        assertEquals("A" to "B", text(ans, R.id.tv_board_correct) to text(ans, R.id.tv_board_choose))
        tap(ans, R.id.bt_answer_next)
        // Tapping next on the last question shows a toast instead of leaving the screen.
        assertEquals("已经是最后一题了!", toast())
        stats.pause().resume(); settle()                           // back on the statistics screen
        // After resuming, both done counters read "2", and the continue button for today is shown.
        assertEquals(listOf("2", "/2)", "2"), listOf(R.id.tv_do_today, R.id.tv_all_today, R.id.tv_do_all).map { text(s, it) })
        assertEquals(View.VISIBLE, vis(s, R.id.tv_continue_today))
    }
}
