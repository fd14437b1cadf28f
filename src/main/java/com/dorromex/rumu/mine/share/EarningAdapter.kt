/*
 * Binds each EarningBean to an item_earning row, setting title, time and amount text and colouring
 * the amount by the is_add flag.
 */
package com.dorromex.rumu.mine.share

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class EarningAdapter : BaseQuickAdapter<EarningBean, BaseViewHolder>(R.layout.item_earning) {
    override fun convert(helper: BaseViewHolder?, item: EarningBean?) {
        val view = helper?.getView<TextView>(R.id.tv_earning_detail)
        helper?.setText(R.id.tv_earning_name,item?.title)
        helper?.setText(R.id.tv_earning_time,item?.create_time)
        helper?.setText(R.id.tv_earning_detail,item?.money)
        // Only is_add equal to 1 gets the blue colour; 0 or any other value gets red.
        if (item!!.is_add ==1){
            view?.setTextColor(Color.parseColor("#1498F2"))
        }else{
            view?.setTextColor(Color.parseColor("#FF6363"))
        }
    }
}
