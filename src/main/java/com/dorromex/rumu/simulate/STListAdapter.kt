/*
 * Fills an item_stlist row with the subject name and, when present, this attempt's score.
 */
package com.dorromex.rumu.simulate

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class STListAdapter: BaseQuickAdapter<STListBean.Result, BaseViewHolder>(R.layout.item_stlist){
    override fun convert(helper: BaseViewHolder?, item: STListBean.Result?) {
        val exam_subject_name = helper!!.getView<TextView>(R.id.exam_subject_name)
        val hint = helper.getView<TextView>(R.id.tv_stlist_hint)
        val score = helper.getView<TextView>(R.id.tv_stlist_score)

        exam_subject_name.text = item!!.exam_subject_name


        // A negative this_score means no score. -1 shows "暂无成绩" and hides the score view, while 0
        // shows "0分".
        if (item.this_score < 0) {
            hint.text = "暂无成绩"
            score.visibility = View.GONE
        }else{
            hint.text = "本次成绩为："
            score.visibility = View.VISIBLE
            score.text = "${item.this_score}分"
        }

    }
}
