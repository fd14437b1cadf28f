/*
 * Binds each AnswerBean to item_wrong_set, showing its type converted to text by AnswerUtil and
 * its exam title.
 */
package com.dorromex.rumu.answerquestion

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.util.AnswerUtil

class WrongSetListAdapter:BaseQuickAdapter<AnswerBean,BaseViewHolder>(R.layout.item_wrong_set) {
    override fun convert(helper: BaseViewHolder?, item: AnswerBean?) {
        helper!!.setText(R.id.tv_set_type, AnswerUtil.typeToString(item!!.type))
        helper.setText(R.id.tv_set_question,item.exam_title)
    }
}
