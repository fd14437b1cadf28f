/*
 * Fills each item_friend_list row with a friend's nick_name and create_time, and loads their
 * head_pic into the round avatar view through ImageLoader.
 */
package com.dorromex.rumu.mine.share

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.util.ImageLoader

import org.raphets.roundimageview.RoundImageView

class FriendListAdapter : BaseQuickAdapter<FriendListActivity.FriendListBean, BaseViewHolder>(R.layout.item_friend_list){
    override fun convert(helper: BaseViewHolder?, item: FriendListActivity.FriendListBean?) {
        val view = helper?.getView<RoundImageView>(R.id.riv_friend_icon)
        helper?.setText(R.id.tv_friend_name,item?.nick_name)
        helper?.setText(R.id.tv_friend_time,item?.create_time)
        ImageLoader.loadImage(mContext,view,item?.head_pic)
    }
}
