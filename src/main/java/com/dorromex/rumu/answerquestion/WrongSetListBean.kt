/*
 * Holds one page of wrong-answer rows and the two counts shown above them.
 */
package com.dorromex.rumu.answerquestion

class WrongSetListBean {
    var total_number=0
    var wrong_number=0
    var list=ArrayList<AnswerBean>()
}
