/*
 * Drives the main screen, the home page, the exam-category chooser dialog, the reading-material
 * detail with its purchase flow, and the materials tab through Robolectric against the backend
 * replacement. Each test logs in first, changes server state with the test's own calls or backend
 * hooks, then taps views, settles the looper and checks texts, tab names, bound list rows, tab
 * icons and toasts. The row helpers depend on a layout pass, because RecyclerView binds no holders
 * until it is measured. Tests that later pause, resume, recreate or destroy a screen keep its
 * ActivityController instead of the bare activity.
 */
package com.dorromex.rumu

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Backend
import com.dorromex.rumu.fragment.MeterialFragment
import com.dorromex.rumu.home.ReadExamDetailActivity
import com.dorromex.rumu.mine.share.ShareFriendActivity
import com.dorromex.rumu.pay.GoodsPayActivity
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.time.Duration

/** J9-J13: main tabs, home, choosing the exam category, reading-material detail and purchase, the 资料 tab. */
class HomeJobsTest : AppTest() {
    /**
     * Filled by main, mainCtl or the direct login in J10 and sent as "token" in the test's own
     * calls, so server-side changes apply to the logged-in user; it stays empty until one of these
     * runs.
     */
    private var token = ""
    /**
     * Logs in before MainActivity starts, so the saved token is in place when its pages load.
     */
    private fun main() = login().let { token = it.token; launch(MainActivity::class.java) }
    /**
     * Same as main, but returns the controller for tests that later recreate, pause or destroy the
     * screen.
     */
    private fun mainCtl() = login().let { token = it.token; Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() } }
    /** The test's own categories (id, pid, name), put into the backend replacement's tree. */
    private fun addCats(vararg c: Triple<Int, Int, String>) {
        // Reaches the backend's private store and its cats map, keyed by category id, by
        // reflection; a category whose id is already present is replaced.
        val store = Backend::class.java.getDeclaredField("store").apply { isAccessible = true }.get(backend)
        @Suppress("UNCHECKED_CAST")
        val cats = store.javaClass.getDeclaredField("cats").apply { isAccessible = true }.get(store) as MutableMap<Int, Any>
        // Each Store$Cat is built with its no-argument constructor, then its public id, pid and
        // name are set one by one; pid names the parent, e.g. 92 hangs under 91.
        val cls = Class.forName("backend.Store\$Cat")
        c.forEach { (id, pid, name) -> cats[id] = cls.getDeclaredConstructor().newInstance().also {
            cls.getField("id").setInt(it, id); cls.getField("pid").setInt(it, pid); cls.getField("name").set(it, name) } }
    }
    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    private fun MainActivity.page(i: Int) = fragments[i].requireView()
    private fun View.tv(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.vis(id: Int) = findViewById<View>(id).visibility
    /**
     * Tab texts in order, from index 0 up to tabCount - 1.
     */
    private fun tabNames(v: View, id: Int) = v.findViewById<TabLayout>(id).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Settling after the select lets requests started by the tab change finish before the caller
     * asserts.
     */
    private fun selectTab(v: View, id: Int, i: Int) { v.findViewById<TabLayout>(id).getTabAt(i)!!.select(); settle() }
    /** The bound rows of list [id] under [v], after laying out screen [a] (a dialog lays itself out). */
    private fun rows(a: Activity?, v: View, id: Int): List<View> {
        // The layout pass at phone size makes the list bind its rows; a null screen skips it.
        a?.let { layout(it) }
        val rv = v.findViewById<RecyclerView>(id)
        // Every adapter position must have a bound holder: a row left unbound returns null and the
        // !! throws, so the lists checked here must fit on one screen.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    /**
     * Reads view row (the title by default) from each bound row, so the same helper returns read
     * counts or category names when given another id.
     */
    private fun titles(a: Activity?, v: View, id: Int, row: Int = R.id.title) = rows(a, v, id).map { it.tv(row) }
    /**
     * More asks for the next page, otherwise the list reloads; either way settle waits for the
     * requests it starts.
     */
    private fun refresh(v: View, id: Int, more: Boolean = false) =
        v.findViewById<SmartRefreshLayout>(id).run { if (more) autoLoadMore() else autoRefresh(); settle() }
    /** Waits for a toast posted from a payment thread. */
    private fun awaitToast(text: String) {
        // Polls up to 100 times at 20 ms (about 2 s), idling the main looper each time so a toast
        // posted from another thread gets shown; if it never matches, the last assertion reports
        // the latest toast.
        repeat(100) { if (toast() == text) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(text, toast())
    }
    /** The screen [from] started last, kept with its controller so it can be paused and resumed. */
    private fun nextCtl(from: Activity): ActivityController<ReadExamDetailActivity> =
        Robolectric.buildActivity(ReadExamDetailActivity::class.java, shadowOf(from).nextStartedActivity).setup().also { settle() }
    /**
     * The resource each of the three bottom tabs' icons was created from; in the checks below, the
     * picked tab uses the name without the trailing 1.
     */
    private fun icons(m: MainActivity) = (0..2).map {
        shadowOf(m.findViewById<TabLayout>(R.id.bottomtab).getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.tab_icon).drawable).createdFromResId
    }

    /**
     * J9 checks that a bottom-tab pick moves the pager, swaps the icons and reloads the picked
     * page after the server-side category change.
     */
    @Test // J9
    fun mainTabsSwitchPagesIconsAndReload() {
        val m = main()
        val pager = m.findViewById<com.dorromex.rumu.wedgt.NoSlideViewPager>(R.id.pager)
        assertEquals(listOf(R.mipmap.icon_home, R.mipmap.icon_read1, R.mipmap.icon_my1), icons(m))
        // Before the change, the home title is the seed user's first category.
        assertEquals("初级会计实务", m.page(0).tv(R.id.title))
        // the user's category changes on the server; each page reloads when its tab is picked
        call("api/index/saveUserExamCategoryIds", "token" to token, "exam_category_ids" to "1,2,4")
        selectTab(m.window.decorView, R.id.bottomtab, 1)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(R.mipmap.icon_home1, R.mipmap.icon_read, R.mipmap.icon_my1), icons(m))
        // The materials page reloaded with the new ids shows a single tab.
        assertEquals(listOf("考点速记"), tabNames(m.page(1), R.id.tabs_))
        selectTab(m.window.decorView, R.id.bottomtab, 2)
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(R.mipmap.icon_home1, R.mipmap.icon_read1, R.mipmap.icon_my), icons(m))
        assertEquals("测试学员", m.page(2).tv(R.id.tv_my_name))
        selectTab(m.window.decorView, R.id.bottomtab, 0)
        assertEquals(0, pager.currentItem)
        // Returning to tab 0 reloads home, so its title now follows the saved ids 1,2,4.
        assertEquals("经济法基础", m.page(0).tv(R.id.title))
        assertEquals(listOf("考点速记"), tabNames(m.page(0), R.id.tabs))
    }

    @Test // J10
    fun homeShowsCategoryStatisticsBankAndMaterials() {
        // Logs in without launching, so the answer below is recorded before the home page loads
        // its statistics.
        login().let { token = it.token }
        // one wrong daily answer, so the statistics have something to show
        val q = call("api/DailyPractice/getDailyPracticeList", "token" to token).getJSONArray("data").getJSONObject(0)
        call("api/DailyPractice/makeDailyPractice", "token" to token, "id" to q.getString("id"), "user_answer" to "4")
        val m = launch(MainActivity::class.java)
        val h = m.page(0)
        // Ids are paired in order with the expected texts: title, answered count, correct and
        // wrong percent, wrong-set label, VIP bank title and question count.
        assertEquals(listOf("初级会计实务", "1", "0%", "100%", "错题集(1)", "初级会计实务VIP题库", "题数：5"),
            listOf(R.id.title, R.id.allnum, R.id.correct_percent, R.id.wrong_percent, R.id.wrong_num, R.id.vip_exam_tile, R.id.vip_exam_count).map { h.tv(it) })
        assertEquals(listOf("教材精讲", "历年真题"), tabNames(h, R.id.tabs))
        assertEquals(listOf("第一章 会计概述精讲", "第二章 会计要素与会计等式"), titles(m, h, R.id.bottomlist))
        // The first row's read count is the seed value, before any read in this test.
        assertEquals("12", rows(m, h, R.id.bottomlist)[0].tv(R.id.readcount))
        selectTab(h, R.id.tabs, 1)
        assertEquals(listOf("初级会计实务历年真题解析"), titles(m, h, R.id.bottomlist))
        // refresh shows the server's new read count of the visible tab; load more appends the (empty) page 2
        call("api/ReadMaterial/getReadMaterialInfo", "token" to token, "material_id" to "103")
        refresh(h, R.id.smartrefresh)
        assertEquals(listOf("31"), titles(m, h, R.id.bottomlist, R.id.readcount))
        // Load more appends nothing, so the same single row remains.
        refresh(h, R.id.smartrefresh, more = true)
        assertEquals(listOf("初级会计实务历年真题解析"), titles(m, h, R.id.bottomlist))
        // Tapping a row starts the detail screen; next() launches it from the recorded intent.
        tap(rows(m, h, R.id.bottomlist)[0])
        assertEquals("初级会计实务历年真题解析", text(next(m) as ReadExamDetailActivity, R.id.dtitle))
        // The share box opens ShareFriendActivity.
        tap(h.findViewById(R.id.click_share))
        assertEquals(ShareFriendActivity::class.java, next(m).javaClass)
    }

    @Test // J10 rules: the gates of the home boxes, and the offline title
    fun homeGatesAndOfflineTitle() {
        val m = main()
        val h = m.page(0)
        // Sleeping before each tap means consecutive gates need no other wait; the check reads
        // only the latest toast.
        fun gate(id: Int, says: String) { Thread.sleep(1600); tap(h.findViewById(id)); assertEquals(says, toast()) } // ToastUtils drops toasts <1.5 s apart
        // The seed user has bought no VIP bank, so both boxes refuse with the same toast.
        gate(R.id.click_simulate, "请先购买vip题库")
        gate(R.id.click_wrongset, "请先购买vip题库")
        // a category without VIP bank and mock exam (建设工程经济); the home reloads on its tab
        call("api/index/saveUserExamCategoryIds", "token" to token, "exam_category_ids" to "5,6,7")
        // Leaving tab 0 and coming back reloads home with the new ids.
        selectTab(m.window.decorView, R.id.bottomtab, 1)
        selectTab(m.window.decorView, R.id.bottomtab, 0)
        assertEquals("建设工程经济", h.tv(R.id.title))
        gate(R.id.vipexambox, "暂未添加VIP题库，请添加后重试！")
        gate(R.id.click_simulate, "本科目暂未添加模拟考试，请添加后重试！")
        // None of the refused taps started a screen.
        assertEquals(null, shadowOf(m).nextStartedActivity)
        // offline: no network and no server; the title is the one saved last
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // ServerSocket(0) takes a free port and closes it at once, so the app's requests go to a
        // port with nothing listening.
        System.setProperty("rumu.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        app.easy_http_init()
        // A fresh MainActivity, unable to load, still shows the title from the last successful
        // load.
        assertEquals("建设工程经济", launch(MainActivity::class.java).page(0).tv(R.id.title))
    }

    @Test // J11
    fun chooseCategoryReloadsHome() {
        val c = mainCtl()
        val m = c.get()
        // Adds the chain 91, 92, 93, 94, each under the one before, with 91 under category 1.
        addCats(Triple(91, 1, "中级会计职称"), Triple(92, 91, "中级会计实务"), Triple(93, 92, "第一篇"), Triple(94, 93, "第一章"))
        tap(m.page(0).findViewById(R.id.title))
        // Tapping the home title shows the chooser; the latest dialog is the one checked.
        val d = ShadowDialog.getLatestDialog()
        val root = d.window!!.decorView
        settle()
        val vp = d.findViewById<ViewPager2>(R.id.view_page)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the holder at
        // currentItem is the visible page.
        fun page() = (vp.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(vp.currentItem)!!.itemView
        // Taps the row of the side list whose name matches, then moves the looper clock 1 s so the
        // pager's scroll finishes before the next page is read.
        fun pick(side: Int, name: String) = page().let { p -> tap(rows(null, p, side).first { it.tv(R.id.tv_categary) == name }); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); settle() } // the pager scrolls
        // Taps a breadcrumb title to go back to that level, with the same wait for the pager.
        fun title(id: Int) { tap(root.findViewById(id)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); settle() }
        assertEquals(listOf("财会类", "建筑类"), titles(null, page(), R.id.rv_left, R.id.tv_categary))
        // a five-level branch; its title 4 tapped on the third page, then a fourth level with children
        pick(R.id.rv_left, "财会类")
        pick(R.id.rv_right, "中级会计职称")
        pick(R.id.rv_right, "中级会计实务")
        title(R.id.rl_title_4)
        pick(R.id.rv_right, "第一篇")
        // After going back through title 4 and picking the next level, the pager is on index 3.
        assertEquals(3, vp.currentItem)
        assertEquals(listOf("财会类", "中级会计职称", "中级会计实务", "第一篇"), listOf(R.id.tv_categary_1, R.id.tv_categary_2, R.id.tv_categary_3, R.id.tv_categary_4).map { root.tv(it) })
        assertEquals(listOf("第一章"), titles(null, page(), R.id.rv_right, R.id.tv_categary))
        // Going back to title 1 and picking another root replaces level 1 and lists that root's
        // children.
        title(R.id.rl_title_1)
        pick(R.id.rv_left, "建筑类")
        assertEquals("建筑类", root.tv(R.id.tv_categary_1))
        assertEquals(listOf("一级建造师"), titles(null, page(), R.id.rv_right, R.id.tv_categary))
        pick(R.id.rv_right, "一级建造师")
        assertEquals(1, vp.currentItem)
        assertEquals("一级建造师", root.tv(R.id.tv_categary_2))
        // Picking a leaf closes the dialog, and home reloads with the new category and its
        // material tabs.
        pick(R.id.rv_right, "建设工程经济")
        assertFalse(d.isShowing)
        assertEquals("建设工程经济", m.page(0).tv(R.id.title))
        assertEquals(listOf("备考指南", "真题汇编"), tabNames(m.page(0), R.id.tabs))
        c.recreate(); settle() // a rotation re-creates the dialog's pages with the screen's fragments
    }

    @Test // J12
    fun readMaterialDetailPurchaseUnpaidThenBought() {
        val m = main()
        tap(rows(m, m.page(0), R.id.bottomlist)[0])
        val c = nextCtl(m)
        val d = c.get()
        val root = d.window.decorView
        // Title, current price, original price and read count, as shown for the first home
        // material.
        assertEquals(listOf("第一章 会计概述精讲", "￥19.90", "￥30.00", "14"), listOf(R.id.dtitle, R.id.dprice, R.id.dyprice, R.id.readnum).map { text(d, it) })
        // not bought: the content is cut, the buy bar shows
        assertTrue(text(d, R.id.content_1).contains("第一节"))
        assertFalse(text(d, R.id.content_1).contains("第三节"))
        // The buy bar is visible while the material is unbought.
        assertEquals(View.VISIBLE, root.vis(R.id.paycheckview))
        val related = listOf("第二章 会计要素与会计等式")
        assertEquals(related, titles(d, root, R.id.readlist))
        // Refresh and load more both keep the single related row.
        refresh(root, R.id.refreshlist)
        assertEquals(related, titles(d, root, R.id.readlist))
        refresh(root, R.id.refreshlist, more = true)
        assertEquals(related, titles(d, root, R.id.readlist))
        tap(d.findViewById(R.id.rightImg)) // share (stand-in)
        tap(d.findViewById(R.id.paycheckview))
        // pd is read again after the dialog is reopened, so it is the same dialog shown again.
        val pd = d.payDiakog!!.window!!.decorView
        // closed by back and opened again: the first countdown stops
        val first = d.timerTask!!
        d.payDiakog!!.onBackPressed()
        tap(d.findViewById(R.id.paycheckview))
        val at = first.scheduledExecutionTime()
        Thread.sleep(1100); settle()
        // An unchanged scheduledExecutionTime after 1.1 s shows the first countdown no longer
        // runs.
        assertEquals(at, first.scheduledExecutionTime())
        assertEquals(listOf("第一章 会计概述精讲", "￥19.90", "￥30.00"), listOf(R.id.title, R.id.all_price, R.id.y_price).map { pd.tv(it) })
        // The countdown reads 46 or 47 hours with minutes and seconds; the message argument shows
        // the actual text on failure.
        assertTrue(pd.tv(R.id.time), pd.tv(R.id.time).matches(Regex("4[67]:[0-5]\\d:[0-5]\\d")))
        tap(pd.findViewById(R.id.go_pay))
        val g = next(d) as GoodsPayActivity
        assertEquals(listOf("第一章 会计概述精讲", "￥19.90"), listOf(R.id.paytitle, R.id.sjprice).map { text(g, it) })
        // Paying with the default method fails here, and the order stays in status 1 (unpaid).
        tap(g.findViewById(R.id.pay))
        awaitToast("支付失败")
        val unpaid = call("api/user/getOrderList", "token" to token, "order_status" to "1", "p" to "1").getJSONArray("data")
        assertEquals(1, unpaid.size)
        assertEquals("第一章 会计概述精讲", unpaid.getJSONObject(0).getString("title"))
        // the payment provider's notice (the test's own), then back on the detail: full content
        backend.notifyPaid(unpaid.getJSONObject(0).getString("order_sn"))
        // Pausing and resuming reloads the detail, so the paid state shows.
        c.pause().resume(); settle()
        assertEquals(View.GONE, root.vis(R.id.paycheckview))
        assertEquals(View.VISIBLE, root.vis(R.id.titlebox))
        assertTrue(text(d, R.id.content_1).contains("第三节"))
        // another related row opens in place
        tap(rows(d, root, R.id.readlist)[0])
        assertEquals("第二章 会计要素与会计等式", text(d, R.id.dtitle))
        // The related list now holds the material left behind.
        assertEquals(listOf("第一章 会计概述精讲"), titles(d, root, R.id.readlist))
        c.pause().resume(); settle()
        // A resume keeps the material that was opened in place.
        assertEquals("第二章 会计要素与会计等式", text(d, R.id.dtitle))
        // no server: a failed load-more takes its page back and ends, a failed refresh ends
        backend.stop()
        val list = root.findViewById<SmartRefreshLayout>(R.id.refreshlist)
        refresh(root, R.id.refreshlist, more = true)
        // The failed load-more puts the page counter back to 1.
        assertEquals(1, d.p)
        // autoLoadMore returning true again shows the failed load ended.
        assertTrue(list.autoLoadMore()); settle()
        refresh(root, R.id.refreshlist)
        assertFalse(list.isRefreshing)
        c.destroy()
    }

    @Test // J12 rules: a past discount shows no countdown, cancel closes; WeChat pay is unpaid too
    fun payDialogPastDiscountAndWeChatUnpaid() {
        val m = main()
        // The second home material, whose discount has already passed.
        tap(rows(m, m.page(0), R.id.bottomlist)[1])
        val c = nextCtl(m)
        val d = c.get()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.paycheckview).visibility)
        assertTrue(text(d, R.id.content_1).contains("资产=负债+所有者权益")) // short content in full
        tap(d.findViewById(R.id.paycheckview))
        val pd = d.payDiakog!!.window!!.decorView
        // With the discount over, both the countdown and its hint are hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.time, R.id.timehint).map { pd.vis(it) })
        tap(pd.findViewById(R.id.cancel))
        assertFalse(d.payDiakog!!.isShowing)
        tap(d.findViewById(R.id.paycheckview))
        tap(pd.findViewById(R.id.go_pay))
        val g = next(d) as GoodsPayActivity
        // Picking WeChat selects its mark and clears the Alipay one.
        tap(g.findViewById(R.id.rlwx))
        assertTrue(g.findViewById<View>(R.id.wxcheck).isSelected)
        assertFalse(g.findViewById<View>(R.id.aliycheck).isSelected)
        tap(g.findViewById(R.id.pay))
        awaitToast("支付失败")
        // The backend starts fresh for each test, so exactly one unpaid order exists.
        assertEquals(1, call("api/user/getOrderList", "token" to token, "order_status" to "1", "p" to "1").getJSONArray("data").size)
        c.destroy()
    }

    @Test // J13
    fun materialsTabListsAndOpensDetail() {
        val c = mainCtl()
        val m = c.get()
        val root = m.window.decorView
        selectTab(root, R.id.bottomtab, 1)
        val v = m.page(1)
        assertEquals(listOf("教材精讲", "历年真题"), tabNames(v, R.id.tabs_))
        assertEquals(listOf("第一章 会计概述精讲", "第二章 会计要素与会计等式"), titles(m, v, R.id.readlist))
        // The no-data hint stays hidden while the list has rows.
        assertEquals(View.GONE, v.vis(R.id.tv_nodate))
        selectTab(v, R.id.tabs_, 1)
        assertEquals(listOf("初级会计实务历年真题解析"), titles(m, v, R.id.readlist))
        // Loading more on the single-row tab appends nothing.
        refresh(v, R.id.smartrefresh_, more = true)
        assertEquals(listOf("初级会计实务历年真题解析"), titles(m, v, R.id.readlist))
        tap(rows(m, v, R.id.readlist)[0])
        assertEquals("初级会计实务历年真题解析", text(next(m) as ReadExamDetailActivity, R.id.dtitle))
        // another category, reloaded when the tab is picked again; its second category has no materials yet
        call("api/index/saveUserExamCategoryIds", "token" to token, "exam_category_ids" to "5,6,7")
        // Going to another tab and back reloads the materials page with the new ids.
        selectTab(root, R.id.bottomtab, 0)
        selectTab(root, R.id.bottomtab, 1)
        assertEquals(listOf("备考指南", "真题汇编"), tabNames(v, R.id.tabs_))
        assertEquals(listOf("一建经济备考指南"), titles(m, v, R.id.readlist))
        selectTab(v, R.id.tabs_, 1)
        // An empty category shows the no-data hint and no rows.
        assertEquals(View.VISIBLE, v.vis(R.id.tv_nodate))
        assertEquals(emptyList<String>(), titles(m, v, R.id.readlist))
        // no server: a failed load-more takes its page back and ends, a failed refresh ends
        val list = v.findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
        // offline points the app at a port where nothing answers and restores the backend address
        // afterwards.
        offline {
            refresh(v, R.id.smartrefresh_, more = true)
            // The failed load-more puts the fragment's page counter back to 1.
            assertEquals(1, (m.fragments[1] as MeterialFragment).p)
            assertTrue(list.autoLoadMore()); settle()
            refresh(v, R.id.smartrefresh_)
            assertFalse(list.isRefreshing)
        }
        // the screen closed while a refresh is out: the late answer is dropped
        list.autoRefresh()
        // Settling after the full teardown lets the pending answer arrive while the screen is
        // gone.
        c.pause().stop().destroy(); settle()
    }
}
