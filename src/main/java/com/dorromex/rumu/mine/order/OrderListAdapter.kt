/*
 * Binds each OrderListBean into an item_order_list row: title, order number, time and price, then
 * a status label and an action button chosen from order_status. The button's click is registered
 * with the adapter, so the list screen receives it through BaseQuickAdapter's child-click listener
 * rather than the row click.
 */
package com.dorromex.rumu.mine.order

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class OrderListAdapter : BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_order_list) {
    /**
     * The button text is what OrderListActivity acts on: "立即付款" for an unpaid order, "去评价"
     * for a paid one not yet evaluated; otherwise the button is hidden.
     */
    override fun convert(helper: BaseViewHolder?, item: OrderListBean?) {
        helper?.setText(R.id.tv_order_title, item?.title)
        helper?.setText(R.id.tv_order_number, "订单编号:${item?.order_sn}")
        helper?.setText(R.id.tv_order_time, "时间:${item?.create_time}")
        helper?.setText(R.id.tv_order_price, "¥:${item?.favorable_price}")
        val status = helper?.getView<TextView>(R.id.tv_order_status)
        val oprate = helper?.getView<TextView>(R.id.tv_order_oprate)
        // A status other than 1 or 2, including a null item, clears both texts and hides the
        // button. Rows are recycled, so every branch must set each of these views again, or an old
        // row's label and button would show through.
        when (item?.order_status) {
            1 -> {
                status?.text = "待付款"
                status?.setTextColor(Color.parseColor("#FF6363"))
                oprate?.text = "立即付款"
                oprate?.visibility = View.VISIBLE
            }
            2 -> {
                status?.text = "已付款"
                status?.setTextColor(Color.parseColor("#28C445"))
                oprate?.text = "去评价"
                // A paid order keeps the 去评价 button only until is_comment turns true, so an
                // evaluated order shows 已付款 with no button.
                oprate?.visibility = if (item.is_comment) View.GONE else View.VISIBLE
            }
            else -> {
                status?.text = ""
                oprate?.text = ""
                oprate?.visibility = View.GONE
            }
        }
        helper?.addOnClickListener(R.id.tv_order_oprate)
    }
}
