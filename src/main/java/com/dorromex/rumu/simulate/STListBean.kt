/*
 * Receives the parsed exam-list data: a title plus rows with ids, subject name and this_score.
 */
package com.dorromex.rumu.simulate

import java.util.ArrayList

class STListBean {

     var title: String = ""
     var list: ArrayList<Result> = arrayListOf()

    class Result {

        var exam_subject_id: Int = 0
        var id: Int = 0
        var this_score: Int = 0
        var exam_subject_name: String = ""
        var name: String = ""

    }
}
