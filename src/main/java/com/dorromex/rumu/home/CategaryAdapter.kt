/*
 * Binds each CaregaryBean to a category row. The arrow icon is visible only when hasNext is true.
 * A selected item gets blue text and a selected icon, and any other item gets grey text and a
 * right-arrow icon. Selection lives on the beans, so callers change isSelect and then notify the
 * adapter to restyle the rows.
 */
package com.dorromex.rumu.home

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R

class CategaryAdapter : BaseQuickAdapter<CaregaryBean, BaseViewHolder>(R.layout.item_categary) {
    override fun convert(holder: BaseViewHolder, item: CaregaryBean) {
        holder.setText(R.id.tv_categary, item.category_name)
        val tvCategary = holder.getView<TextView>(R.id.tv_categary)
        val ivCategary = holder.getView<ImageView>(R.id.iv_categary)
        if (item.hasNext) {
            ivCategary.visibility = View.VISIBLE
        } else {
            ivCategary.visibility = View.GONE
        }
        // Both branches set the colour and the icon, because a recycled holder would otherwise
        // keep the previous item's styling.
        if (item.isSelect) {
            tvCategary.setTextColor(Color.parseColor("#1497F2"))
            ivCategary.setImageResource(R.mipmap.home_icon_xz)
        } else {
            tvCategary.setTextColor(Color.parseColor("#333333"))
            ivCategary.setImageResource(R.mipmap.home_icon_right)
        }
    }
}
