/*
 * Summary counts and correct rate parsed from the data field, all as strings.
 */
package com.dorromex.rumu.answerquestion

class AnswerCompleteBean {
    var answers_count = ""
    var correct_count = ""
    var error_count = ""
    var correct_rate = ""
}
