/*
 * Turns numeric answer data into display text: question type codes into bracketed labels, a second
 * count into a clock string, and option numbers 1 to 4 into the letters A to D; unknown codes give
 * an empty string.
 */
package com.dorromex.rumu.util

object AnswerUtil {

    fun typeToString(type: Int): String {
        var typeString = ""
        when (type) {
            2 -> typeString = "【单选】"
            3 -> typeString = "【多选】"
        }
        return typeString
    }

    /**
     * Hours are not capped at 24: 3725 gives hour 1, remainder 125, minute 2, second 5, so
     * "01:02:05".
     */
    fun secondToString(second: Long): String {
        var second = second
        val hour = second / 60 / 60
        second %= 60 * 60
        val minute = second / 60
        return String.format("%02d:%02d:%02d", hour, minute, second % 60)
    }

    fun sortToString(sort: Int): String {
        var sortString = ""
        when (sort) {
            1 -> sortString = "A"
            2 -> sortString = "B"
            3 -> sortString = "C"
            4 -> sortString = "D"
        }
        return sortString
    }

    /**
     * Maps a comma list of option numbers to letters, so "1,3" becomes "A,C"; a non-numeric entry
     * makes toInt throw.
     */
    public fun sortStringToString(sort: String): String {
        if (sort.isEmpty()) {
            return sort
        }
//        "answer":"1,2,3,4"
        val sorts = sort.split(",")
        var sortString = ""
        for (sortStr in sorts) {
            sortString += sortToString(sortStr.toInt()) + ","
        }
        // Cuts the trailing comma left by the loop.
        sortString = sortString.substring(0, sortString.length - 1);
        return sortString
    }
}
