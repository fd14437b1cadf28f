package com.dorromex.rumu.mine.setting

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class SortAdapter : BaseQuickAdapter<SortBean, BaseViewHolder>(R.layout.item_select_sort) {
    override fun convert(helper: BaseViewHolder, item: SortBean) {
        helper.setText(R.id.tv_text,item.name)
        val view = helper.getView<TextView>(R.id.tv_text)
        if(item.select){
            view.setTextColor(Color.parseColor("#0063B9"))
        }else{
            view.setTextColor(Color.parseColor("#333333"))

        }
    }
}
