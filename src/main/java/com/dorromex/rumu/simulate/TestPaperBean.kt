/*
 * Holds one test paper's fields as plain properties, each defaulting to 0 or an empty string, with
 * no behaviour of its own.
 */
package com.dorromex.rumu.simulate

class TestPaperBean {
    var id : Int = 0
    var c_id : Int = 0
    var exam_subject_name : String = ""
    var name : String = ""
    var description : String = ""
    var status : Int = 0
    var exam_time : Int = 0
    var difficulty : String = ""
    var total_score : Int = 0
    var nick_name : String = ""
    var is_member : Int = 0
    var vip_exam_subject_count : Int = 0
    var vip_exam_count : Int = 0
    var today_surplus_times : Int = 0
}
