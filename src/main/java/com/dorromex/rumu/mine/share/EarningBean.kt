package com.dorromex.rumu.mine.share

/**
 * A commission or withdrawal row; is_add 1 marks money coming in.
 */
class EarningBean {
    var title: String = ""
    var create_time: String = ""
    var money: String = ""
    /**
     * Defaults to 0 when absent, so such a row is not treated as incoming.
     */
    var is_add: Int = 0
}
