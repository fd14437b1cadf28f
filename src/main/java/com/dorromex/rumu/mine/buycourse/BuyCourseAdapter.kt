/*
 * Binds each BuyCourseBean to one item_buy_course row with its title and labelled order number,
 * time and price; a null item makes the labelled fields read null.
 */
package com.dorromex.rumu.mine.buycourse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class BuyCourseAdapter : BaseQuickAdapter<BuyCourseBean, BaseViewHolder>(R.layout.item_buy_course) {
    override fun convert(helper: BaseViewHolder?, item: BuyCourseBean?) {
        helper?.setText(R.id.tv_course_title, item?.title)
        helper?.setText(R.id.tv_course_number, "订单编号:${item?.order_sn}")
        helper?.setText(R.id.tv_course_time, "时间:${item?.create_time}")
        helper?.setText(R.id.tv_course_price, "¥:${item?.goods_price}")
    }

}
