/*
 * Binds comment items from BuyExamDetailBean into list rows. Glide loads the avatar from thumb_img
 * as a bitmap, and the nickname and content go into two text views.
 */
package com.dorromex.rumu.home.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.home.bean.BuyExamDetailBean

class CommendListAdapter(context: Context) :
    BaseQuickAdapter<BuyExamDetailBean.Comment, BaseViewHolder>(R.layout.commend_list_item_layout) {
    /**
     * Kept so Glide can be started with it in convert.
     */
    var context:Context = context
    override fun convert(helper: BaseViewHolder?, item: BuyExamDetailBean.Comment?) {
        // Both item and helper are asserted non-null here.
        Glide.with(context).asBitmap().load(item!!.thumb_img).into(helper!!.getView<ImageView>(R.id.head))
        helper.getView<TextView>(R.id.nickname).text = item.nick_name
        helper.getView<TextView>(R.id.content).text = item.content
    }
}
