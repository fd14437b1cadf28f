/*
 * Binds each help entry's name into an item_help row and registers rl_click, so taps on it reach
 * the host activity's item-child click listener.
 */
package com.dorromex.rumu.mine.help

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class HelpAdapter :
    BaseQuickAdapter<HelpListActivity.HelpBean, BaseViewHolder>(R.layout.item_help) {
    override fun convert(helper: BaseViewHolder?, item: HelpListActivity.HelpBean?) {
        helper?.setText(R.id.tv_help_title, item?.name)

        helper?.addOnClickListener(R.id.rl_click)
    }
}
