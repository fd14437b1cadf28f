/*
 * Holds one VIP price option; isSelect drives the adapter's highlight.
 */
package com.dorromex.rumu.mine.vip

class VIPPayBean {
    var isSelect = false
    var id = 0
    var name = ""
    var level = 0
    var vip_time = 0
    var original_price = ""
    var price = ""
}
