/*
 * Holds one feedback record, filled by fastjson from the feedback list response.
 */
package com.dorromex.rumu.mine.setting

/**
 * list显示页实体
 */

class FeedBackBean {
    var id : Int = 0
    var user_id : Int = 0
    var title : String = ""
    var type : String = ""
    var content : String = ""
    var image : String = ""
    var add_time : String = ""
}
