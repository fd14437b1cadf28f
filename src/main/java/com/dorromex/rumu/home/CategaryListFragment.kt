/*
 * Runs a two-pane category picker, with parent categories on the left and their children on the
 * right, while a delegate supplies the data. A left tap goes through leftDataChoosed, which marks
 * the row and calls leftItemChoosed so the delegate can load children into setRightData. A right
 * tap either asks for a further level through rightItemChoosed or reports a leaf through
 * lastDataChoosed. Selection is kept both in each bean's isSelect and in
 * leftSelectBean/rightSelectBean, and setLeftData resets both panes.
 */
package com.dorromex.rumu.home

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorromex.rumu.R

/**
 * 左右两级分类选择列表
 * The defaults give the no-argument constructor that the fragment manager uses to re-create a page
 * after a rotation or a process restore; a page re-created that way has no delegate.
 */
class CategaryListFragment(val type: Int = 0, val delegate: CategoryListFragmentDelegate? = null) : Fragment() {
    /**
     * The adapters are created with the fragment, so data can be set before onCreateView, and the
     * lists pick it up once they are attached.
     */
    private val leftAdapter = CategaryAdapter()
    private val rightAdapter = CategaryAdapter()
    /**
     * These copies let click positions be mapped back to beans.
     */
    private val leftData = ArrayList<CaregaryBean>()
    private val rightData = ArrayList<CaregaryBean>()
    /**
     * Assigned in onCreateView; setUpRecyclerView dereferences them with !!, so it must run after
     * that.
     */
    private var rv_left: RecyclerView? = null
    private var rv_right: RecyclerView? = null
    /**
     * The currently selected bean on each side, used to ignore a repeat tap and to clear the old
     * row's isSelect.
     */
    private var leftSelectBean: CaregaryBean? = null
    private var rightSelectBean: CaregaryBean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is not attached here; the view pager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_categary_list, container, false)
        rv_left = view.findViewById(R.id.rv_left)
        rv_right = view.findViewById(R.id.rv_right)
        val ll_left = view.findViewById<LinearLayout>(R.id.ll_left)
        val ll_right = view.findViewById<LinearLayout>(R.id.ll_right)
        // A type of 0 makes the left pane white and the right pane grey; any other value swaps the
        // two.
        if (type == 0) {
            ll_left.setBackgroundColor(Color.parseColor("#FFFFFF"))
            ll_right.setBackgroundColor(Color.parseColor("#F6F6F6"))
            rv_left!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
            rv_right!!.setBackgroundColor(Color.parseColor("#F6F6F6"))
        } else {
            ll_right.setBackgroundColor(Color.parseColor("#FFFFFF"))
            ll_left.setBackgroundColor(Color.parseColor("#F6F6F6"))
            rv_right!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
            rv_left!!.setBackgroundColor(Color.parseColor("#F6F6F6"))
        }
        setUpRecyclerView()
        return view
    }

    /**
     * 初始化左右两侧的RecyclerView
     */
    private fun setUpRecyclerView() {
        rv_left!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_left!!.clearFocus()
        rv_left!!.setFocusable(false)
        rv_left!!.adapter = leftAdapter
        // Left taps go through leftDataChoosed, so a tap and a programmatic selection behave the
        // same way.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            leftDataChoosed(position)
        }
        rv_right!!.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_right!!.clearFocus()
        rv_right!!.setFocusable(false)
        rv_right!!.adapter = rightAdapter
        rightAdapter.setOnItemClickListener { adapter, view, position ->
            val data = rightData[position]
            //如果点击的和上次一样，终止方法向下执行
            if (data == rightSelectBean) {
                return@setOnItemClickListener
            }
            //取消上次的选中状态，并更新选中状态
            rightSelectBean?.isSelect = false
            data.isSelect = true
            rightSelectBean = data
            // A full rebind restyles both the previously selected row and the newly selected one.
            rightAdapter.notifyDataSetChanged()
            if (data.hasNext) {
                //如果点击的项还有下一级，通知代理去获取下一级的数据
                delegate?.rightItemChoosed(position)
            } else {
                //如果点击的项已经是叶子节点，通知代理选择已完成
                delegate?.lastDataChoosed(data)
            }
        }
    }

    /**
     * 初始化左侧列表数据，并清空右侧列表
     */
    fun setLeftData(list: List<CaregaryBean>) {
        // The adapter gets the caller's list while leftData keeps its own copy; the right pane is
        // emptied and both selections are reset, so the next tap on any row counts as new.
        leftData.clear()
        leftData.addAll(list)
        leftAdapter.setNewData(list)
        rightData.clear()
        rightAdapter.setNewData(rightData)
        leftSelectBean = null
        rightSelectBean = null
    }

    /**
     * 初始化右侧列表数据
     */
    fun setRightData(list: List<CaregaryBean>) {
        // Only the right selection is reset, so the chosen left row stays highlighted.
        rightData.clear()
        rightData.addAll(list)
        rightAdapter.setNewData(list)
        rightSelectBean = null
    }


    /**
     * 选中左侧列表的第index项
     */
    fun leftDataChoosed(index: Int) {
        // The index must lie within leftData. Example: with row 0 selected, choosing 2 unmarks row
        // 0, marks row 2 and calls leftItemChoosed(row 2, this).
        val data = leftData[index]
        //如果点击的和上次一样，终止方法向下执行
        if (leftSelectBean == data) {
            return
        }
        //取消上次的选中状态，并更新选中状态
        leftSelectBean?.isSelect = false
        data.isSelect = true
        leftSelectBean = data
        leftAdapter.notifyDataSetChanged()
        //通知代理左侧选中项已改变
        delegate?.leftItemChoosed(data, this)
    }

    /**
     * 清空左右两侧的数据
     */
    fun clearData() {
        // The selection references are left as they are here; setLeftData resets them.
        rightData.clear()
        rightAdapter.setNewData(rightData)
        leftData.clear()
        leftAdapter.setNewData(leftData)
    }

    /**
     * Implemented by the host. Each of the three callbacks fires only from a selection, and none
     * fires when delegate is null.
     */
    interface CategoryListFragmentDelegate {
        /**
         * 用户选择了最后一级数据
         */
        fun lastDataChoosed(bean: CaregaryBean)

        /**
         * 父级数据有改变，要去更新子级数据了
         */
        fun leftItemChoosed(bean: CaregaryBean, fragment: CategaryListFragment)

        /**
         * 右侧选中了还有下一级的项
         */
        fun rightItemChoosed(index: Int)
    }
}
