/*
 * Serializable model of one exam question with its option list; each nested Answer option also
 * keeps references to its own views and the question and display modes from BaseAnswerBoard.
 */
package com.dorromex.rumu.answerquestion

import android.widget.RelativeLayout
import android.widget.TextView

import java.io.Serializable

class AnswerBean:Serializable {
    var id: Int = 0
    var type = 0
    var exam_title = ""
    var right_key = ""
    var exam_answer = ""
    var exam_paper_id = 0
    var current_number = 0
    var total_number = 0
    var difficulty = 0
    var knowledge_point = ""
    var analysis = ""
    /**
     * Options of the question in list order; starts empty rather than null.
     */
    var answer = arrayListOf<Answer>()
    var img_src = ""
    var exam_id = 0
    var status = 0

    class Answer:Serializable {
        var type = 0
        var title = ""
        var img_src = ""
        var sort = 0
        var isCorrect = false
        var isSelect = false  //选项是否已经被选择
        var rl_answer_circle: RelativeLayout? = null
        var tv_answer_index: TextView? = null
        /**
         * Each option defaults to single-choice questions shown in answer mode.
         */
        var questionType: BaseAnswerBoard.QuestionType = BaseAnswerBoard.QuestionType.QUESTION_SINGLE
        var showType: BaseAnswerBoard.ItemShowType = BaseAnswerBoard.ItemShowType.ITEMSHOW_ANSWER

    }

    class ImageSrc:Serializable{
        var img_url = ""

    }
}
