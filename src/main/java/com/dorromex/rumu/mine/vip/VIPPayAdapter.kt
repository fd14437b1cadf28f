/*
 * Binds each VIPPayBean to an item_vip_price row, showing name, price and a struck-through
 * original price prefixed with ¥. The look depends only on isSelect: selected rows get the blue
 * filled background and blue text, others a grey outline with grey name and red prices. Both
 * branches set every colour, so a recycled row carries nothing over.
 */
package com.dorromex.rumu.mine.vip

import android.graphics.Color
import android.graphics.Paint
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class VIPPayAdapter(): BaseQuickAdapter<VIPPayBean, BaseViewHolder>(R.layout.item_vip_price) {
    override fun convert(helper: BaseViewHolder?, item: VIPPayBean?) {

        val ll_vip_background = helper?.getView<LinearLayout>(R.id.ll_vip_background)
        val tv_vip_name = helper?.getView<TextView>(R.id.tv_vip_name)
        val tv_vip_rmb = helper?.getView<TextView>(R.id.tv_vip_rmb)
        val tv_vip_price = helper?.getView<TextView>(R.id.tv_vip_price)
        val tv_vip_yuanjia = helper?.getView<TextView>(R.id.tv_vip_yuanjia)
        helper?.setText(R.id.tv_vip_yuanjia,"¥"+item?.original_price)
        helper?.setText(R.id.tv_vip_name,item?.name)
        helper?.setText(R.id.tv_vip_price,item?.price)
        // Assigning flags replaces any paint flags the view had with strike-through alone.
        tv_vip_yuanjia?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        if (item?.isSelect == true){
            ll_vip_background?.setBackgroundResource(R.drawable.fill_6_e9f6ff_round_1498f2)
            tv_vip_name?.setTextColor(Color.parseColor("#1498F2"))
            tv_vip_rmb?.setTextColor(Color.parseColor("#1498F2"))
            tv_vip_price?.setTextColor(Color.parseColor("#1498F2"))
            tv_vip_yuanjia?.setTextColor(Color.parseColor("#1498F2"))
        }else{
            ll_vip_background?.setBackgroundResource(R.drawable.round_6_dedede)
            tv_vip_name?.setTextColor(Color.parseColor("#999999"))
            tv_vip_rmb?.setTextColor(Color.parseColor("#FF6363"))
            tv_vip_price?.setTextColor(Color.parseColor("#FF6363"))
            tv_vip_yuanjia?.setTextColor(Color.parseColor("#999999"))
        }

    }

}
