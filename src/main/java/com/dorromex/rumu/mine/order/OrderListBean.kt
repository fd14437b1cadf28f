package com.dorromex.rumu.mine.order

import java.io.Serializable

/**
 * An order of getOrderList. order_status 1 = unpaid, 2 = paid (the same codes as the list filter);
 * is_comment is true once the order has been evaluated.
 */
class OrderListBean : Serializable {
    var id: Int = 0
    var order_sn: String = ""
    var goods_id: Int = 0
    var goods_type: Int = 0
    var title: String = ""
    /**
     * The list shows this price, after "¥:".
     */
    var favorable_price: String = ""
    var total_price: String = ""
    var image: String = ""
    var create_time: String = ""
    /**
     * 0 when absent, which the list shows as no status.
     */
    var order_status: Int = 0
    var is_comment: Boolean = false
}
