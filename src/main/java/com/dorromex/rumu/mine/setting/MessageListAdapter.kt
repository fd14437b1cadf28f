/*
 * Draws one message row. The unread hint is visible only while is_see is false, and the title
 * label depends on message_type.
 */
package com.dorromex.rumu.mine.setting

import android.view.View
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

/**
 *  消息列表Adapter
 */

class MessageListAdapter : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message_list){
    override fun convert(helper: BaseViewHolder?, item: MessageBean?) {
        val flReadMes = helper?.getView<FrameLayout>(R.id.fl_meslist_hint)
        if (item!!.is_see){
            flReadMes?.visibility = View.GONE
        }else{
            flReadMes?.visibility = View.VISIBLE
        }
        // Only type 1 is labelled 系统消息; any other value, such as 2 or 0, falls through to 订单消息.
        if (item.message_type == 1){
            helper?.setText(R.id.tv_meslist_title,"系统消息")
        }else{
            helper?.setText(R.id.tv_meslist_title,"订单消息")
        }

    }

}
