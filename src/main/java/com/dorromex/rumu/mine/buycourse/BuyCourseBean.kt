/*
 * Holds one purchased-course order as parsed from the order list reply.
 */
package com.dorromex.rumu.mine.buycourse

class BuyCourseBean {

    var id: Int = 0
    var order_sn: String = ""
    var goods_id: Int = 0
    var goods_type: Int = 0
    var goods_price: String = ""
    var create_time: String = ""
    var title: String = ""
}
