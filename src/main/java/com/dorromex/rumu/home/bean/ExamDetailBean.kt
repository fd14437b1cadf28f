package com.dorromex.rumu.home.bean

import java.io.Serializable

class ExamDetailBean : Serializable {
    var id = ""// 套卷id
    var c_id = ""// 大类id
    var title = ""// 套卷标题
    var material_category_id = ""// 子栏目id
    var describe = ""// 套卷简介
    var content = ""// 套卷内容
    var price = ""// 套卷价格
    var favorable_price = ""// 套卷优惠价
    var click_count = "" // 点击数量
    var update_time = ""// 更新时间
    var images = "" // 图片
    /**
     * Boolean here, unlike the String is_buy in ExamBean, so a parser must receive a JSON boolean
     * for this field.
     */
    var is_buy = false // 是否购买 true 已购买 false 未购买
    var discount_time = "" // 优惠剩余时间
}
