/*
 * Binds each feedback entry's title, type, content and time into an item_feedback_list row, and
 * makes the row's delete icon a child click target for the hosting screen.
 */
package com.dorromex.rumu.mine.setting

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

/**
 * list显示页Adapter
 */

class FeedBackAdapter : BaseQuickAdapter<FeedBackBean, BaseViewHolder>(R.layout.item_feedback_list) {

    override fun convert(helper: BaseViewHolder?, item: FeedBackBean?) {

        helper?.setText(R.id.tv_feed_title,item?.title)
        helper?.setText(R.id.tv_feed_type,item?.type)
        helper?.setText(R.id.tv_feed_content,item?.content)
        helper?.setText(R.id.tv_feed_time,item?.add_time)
        // The hosting screen's child click listener fires for the delete icon because of this
        // call.
        helper?.addOnClickListener(R.id.iv_delete)

    }
}
