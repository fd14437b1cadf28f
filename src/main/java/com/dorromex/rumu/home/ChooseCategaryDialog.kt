/*
 * Drives a bottom popup in which the user picks a category through up to four levels, each level a
 * page of a ViewPager2 with a title slot above it. A pick on a page's left list sets pid, asks the
 * server for that category's children and writes the pick into the title row. The reply fills the
 * current page's right side and the next page's left side. A pick on the right list moves the
 * pager one page on, and a final pick reports the chosen bean with the ids collected from the
 * title slots, then closes the popup. These callbacks read and change shared state in turn:
 * currentIndex, currentFragment, pid and the title tags.
 */
package com.dorromex.rumu.home

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.lxj.xpopup.core.BottomPopupView
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class ChooseCategaryDialog(context: Context, val delegate: ChooseCategaryDelegate) : BottomPopupView(context), CategaryListFragment.CategoryListFragmentDelegate {

    /**
     * Parent id sent with each category request; 0 for the first load, then the id of the latest
     * left-side pick.
     */
    private var pid = 0

    /**
     * Null until the first left-side pick, which is how setFragmentData tells the first load from
     * later ones.
     */
    private var currentFragment: CategaryListFragment? = null

    /**
     * Index of the page shown, kept in step with the pager's currentItem by title clicks and
     * rightItemChoosed.
     */
    private var currentIndex = 0

    /**
     * Four pages, one per title slot: slot N pairs with fragments[N - 1] when lastTitleHide clears
     * deeper levels.
     */
    private val fragments = ArrayList<CategaryListFragment>()

    /**
     * The pages must exist before getCategory can fill page 0, so setup runs first.
     */
    override fun initPopupContent() {
        super.initPopupContent()
        setUpViewPage()
        getCategory()
    }

    private fun setUpViewPage() {

        // The constructor's first argument alternates 0 and 1 across the four pages.
        fragments.add(CategaryListFragment(0, this))
        fragments.add(CategaryListFragment(1, this))
        fragments.add(CategaryListFragment(0, this))
        fragments.add(CategaryListFragment(1, this))

        // The popup must be built with an AppCompatActivity context; any other context makes this
        // cast throw.
        val activity = context as AppCompatActivity
        val pageAdapter = ViewPagerAdapter(
            activity.supportFragmentManager,
            activity.lifecycle,
            fragments
        )
        findViewById<ViewPager2>(R.id.view_page).adapter = pageAdapter
        // Swiping is off, so the page changes only through title clicks and rightItemChoosed.
        findViewById<ViewPager2>(R.id.view_page).isUserInputEnabled = false
        setUpListener()
    }

    private fun getCategory() {
        // Fetches the children of pid. On status 1, data.list is parsed and handed to
        // setFragmentData; any other status shows the server's info text. onError does nothing, so
        // a failed call leaves the lists as they were.
        EasyHttp.post("api/Exam/getExamCategoryList")
            .params("pid", "$pid")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    val rsp = JSON.parseObject(t)
                    val info = rsp.getString("info")
                    val status = rsp.getIntValue("status")
                    if (status == 1) {
                        val data = rsp.getJSONObject("data")
                        val listJson = data.getString("list")
                        val categaryList = JSON.parseArray(listJson, CaregaryBean::class.java)
                        setFragmentData(categaryList)
                    } else {
                        Toast.makeText(context, info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(e: ApiException?) {
                }

            })
    }

    /**
     * Slot views are looked up by name, rl_title_1 to rl_title_4, so the layout must define all
     * four ids.
     */
    private fun setUpListener() {
        (1..4).forEach { index ->
            findViewById<RelativeLayout>(
                context.resources.getIdentifier(
                    "rl_title_$index",
                    "id",
                    context.packageName
                )
            )
                .setOnClickListener { titleLayoutClick(index) }
        }
    }

    /**
     * Highlights the tapped slot and dims the other three before switching the page.
     */
    private fun titleLayoutClick(index: Int) {
        titleHighlight(index)

        otherTitleNormal(index)

        // Titles 1 and 2 both show page 0. Any higher title N shows page N - 2, and currentIndex
        // follows the page shown.
        if (index == 1 || index == 2) {
            findViewById<ViewPager2>(R.id.view_page).currentItem = 0
            currentIndex = 0
        } else {
            findViewById<ViewPager2>(R.id.view_page).currentItem = index - 2
            currentIndex = index - 2
        }
    }

    /**
     * Dims slots 1 to 4 except index; only their indicator and colour change, not whether their
     * rows are shown.
     */
    private fun otherTitleNormal(index: Int) {
        var loop = 1
        while (loop != 5) {
            if (loop != index) titleNomal(loop)
            loop++
        }
    }

    /**
     * Opens a slot as an empty placeholder: shown, highlighted, with the default title text and
     * tag 0, which getReturnIds skips.
     */
    private fun nextTitleShow(index: Int) {
        val textView = titleHighlight(index)
        textView.text = context.getString(R.string.category_title)
        textView.tag = 0
    }

    /**
     * Shows the slot's row and indicator and turns its text blue, then returns the text view so
     * callers can set its text and tag.
     */
    private fun titleHighlight(index: Int): TextView {
        findViewById<RelativeLayout>(
            context.resources.getIdentifier(
                "rl_title_$index",
                "id",
                context.packageName
            )
        )
            .visibility = View.VISIBLE

        findViewById<FrameLayout>(
            context.resources.getIdentifier(
                "fl_indicator_$index",
                "id",
                context.packageName
            )
        )
            .visibility = View.VISIBLE

        val textView = findViewById<TextView>(
            context.resources.getIdentifier(
                "tv_categary_$index",
                "id",
                context.packageName
            )
        )
        textView.setTextColor(Color.parseColor("#1497F2"))

        return textView
    }

    /**
     * Hides the indicator and greys the text but leaves the row shown.
     */
    private fun titleNomal(index: Int): TextView {
        findViewById<FrameLayout>(
            context.resources.getIdentifier(
                "fl_indicator_$index",
                "id",
                context.packageName
            )
        )
            .visibility = View.GONE

        val textView = findViewById<TextView>(
            context.resources.getIdentifier(
                "tv_categary_$index",
                "id",
                context.packageName
            )
        )
        textView.setTextColor(Color.parseColor("#333333"))

        return textView
    }

    /**
     * Hides slots from index up to 4, resets their tags to 0 and clears their pages; an index
     * above 4 does nothing. For index 3, slots 3 and 4 are reset along with fragments[2] and
     * fragments[3].
     */
    private fun lastTitleHide(index: Int) {
        if (index <= 4) {
            var loop = index
            while (loop != 5) {
                findViewById<RelativeLayout>(
                    context.resources.getIdentifier(
                        "rl_title_$loop",
                        "id",
                        context.packageName
                    )
                )
                    .visibility = View.GONE

                val textView = findViewById<TextView>(
                    context.resources.getIdentifier(
                        "tv_categary_$loop",
                        "id",
                        context.packageName
                    )
                )
                textView.tag = 0
                fragments[loop - 1].clearData()
                loop++
            }
        }
    }

    /**
     * Order matters here: write the pick into the current slot, open the next slot, then drop any
     * deeper slots left from an earlier path. A pick in slot 4 has no next slot to open.
     */
    private fun titleLayoutBusiness(bean: CaregaryBean) {
        // With currentIndex 1: slot 2 gets the name and id, slot 3 opens as a placeholder,
        // lastTitleHide(4) resets slot 4, and slot 1 is dimmed. With currentIndex 3: slot 4 is
        // written and the next two steps do nothing.
        val textView = titleNomal(currentIndex + 1)
        textView.text = bean.category_name
        textView.tag = bean.id

        if (currentIndex + 2 <= 4) nextTitleShow(currentIndex + 2)

        lastTitleHide(currentIndex + 3)

        if (currentIndex > 0) titleNomal(currentIndex)
    }

    /**
     * Before any pick the result fills page 0. After a pick it fills the current page's right side
     * and the next page's left side; the last page has no next page, so only its right side is
     * filled.
     */
    private fun setFragmentData(list: List<CaregaryBean>) {
        if (currentFragment == null) {
            fragments[0].setLeftData(list)
        } else {
            currentFragment?.setRightData(list)
            if (currentIndex + 1 < fragments.size) fragments[currentIndex + 1].setLeftData(list)
        }
    }

    /**
     * Joins the tags of slots 1 to 4 in order, each followed by a comma, skipping tags equal to 0;
     * tags 12, 34, 0, 0 give "12,34,".
     */
    private fun getReturnIds(): String {
        var loop = 1
        var ids = ""
        while (loop != 5) {
            val tv = findViewById<TextView>(
                context.resources.getIdentifier(
                    "tv_categary_$loop",
                    "id",
                    context.packageName
                )
            )
            if (tv.tag != 0) {
                ids += "${tv.tag},"
            }
            loop++
        }
        return ids
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_categary
    }

    /**
     * currentFragment is set before the request so that setFragmentData sends the reply to this
     * page's right side rather than to page 0.
     */
    override fun leftItemChoosed(bean: CaregaryBean, fragment: CategaryListFragment) {
        pid = bean.id
        currentFragment = fragment
        getCategory()

        titleLayoutBusiness(bean)
    }

    /**
     * Moves one page on and tells that page which left item to mark, passing the position from the
     * right list.
     */
    override fun rightItemChoosed(index: Int) {
        currentIndex += 1

        fragments[currentIndex].leftDataChoosed(index)
        findViewById<ViewPager2>(R.id.view_page).currentItem = currentIndex
    }

    override fun lastDataChoosed(bean: CaregaryBean) {
        // The ids string ends with the final bean's id: "12,34," with bean id 56 gives "12,34,56".
        delegate.onChoosed(bean, getReturnIds() + "${bean.id}")
        dismiss()
    }

    /**
     * Receives the final choice; ids holds the picked category ids from the top level down,
     * separated by commas.
     */
    interface ChooseCategaryDelegate {
        fun onChoosed(bean: CaregaryBean, ids: String)
    }
}
