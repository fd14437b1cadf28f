/*
 * Binds each question image into an item_question_image row by passing the row's ImageView and the
 * item's img_url to ImageLoader.loadImageLocal; both are nullable here and are passed on
 * unchecked.
 */
package com.dorromex.rumu.answerquestion

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.util.ImageLoader

class BoardQusImageAdapter: BaseQuickAdapter<AnswerBean.ImageSrc, BaseViewHolder>(R.layout.item_question_image) {
    override fun convert(helper: BaseViewHolder?, item: AnswerBean.ImageSrc?) {
        val imageView = helper?.getView<ImageView>(R.id.iv_question)
        ImageLoader.loadImageLocal(mContext, imageView, item?.img_url)
    }
}
