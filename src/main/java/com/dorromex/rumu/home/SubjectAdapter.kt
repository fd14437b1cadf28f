/*
 * Binds each ChooseSubjectActivity.Subject to item_subject, showing its name and its exam count
 * followed by 题.
 */
package com.dorromex.rumu.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class SubjectAdapter : BaseQuickAdapter<ChooseSubjectActivity.Subject, BaseViewHolder>(R.layout.item_subject) {
    override fun convert(helper: BaseViewHolder?, item: ChooseSubjectActivity.Subject?) {
        helper?.setText(R.id.tv_subject_title, item?.subject_name)
        helper?.setText(R.id.tv_subject_count, "${item?.exam_count}题")
    }
}
