/*
 * Binds each ExamBean to a list row, putting its title and click_count into two text views.
 */
package com.dorromex.rumu.home.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.home.bean.ExamBean

class ExamListAdapter: BaseQuickAdapter<ExamBean, BaseViewHolder>(R.layout.exam_list_item_layout){
    override fun convert(holder: BaseViewHolder, item: ExamBean) {
        holder.getView<TextView>(R.id.title).text = item.title
        holder.getView<TextView>(R.id.readcount).text = item.click_count
    }
}
