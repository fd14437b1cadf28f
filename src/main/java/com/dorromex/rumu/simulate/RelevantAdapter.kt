/*
 * Binds each AnswerBean to an item_relevant row, showing only its exam_title in tv_set_question; a
 * null holder or item throws.
 */
package com.dorromex.rumu.simulate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.AnswerBean

class RelevantAdapter : BaseQuickAdapter<AnswerBean,BaseViewHolder>(R.layout.item_relevant)
{
    override fun convert(helper: BaseViewHolder?, item: AnswerBean?)
    {
        helper!!.setText(R.id.tv_set_question,item!!.exam_title)
    }
}
