package com.dorromex.rumu.home.bean

/**
 * Same id and price fields as ExamBean but without content, images or is_buy, and not
 * Serializable.
 */
class ReadBean {
    var id = ""// 套卷id
    var c_id = ""// 大类id
    var title = ""// 套卷标题
    var material_category_id = ""// 子栏目id
    var describe = ""// 套卷简介
    var price = ""// 套卷价格
    var favorable_price = ""// 套卷优惠价
    var click_count = "" // 点击数量
    var update_time = ""// 更新时间
}
