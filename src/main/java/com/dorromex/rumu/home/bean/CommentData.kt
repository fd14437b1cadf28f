/*
 * Holds a comment count and a comment list of BuyExamDetailBean.Comment entries.
 */
package com.dorromex.rumu.home.bean

import java.util.ArrayList

class CommentData {
    var comment_count = ""// 评论数量
    var comment_list = ArrayList<BuyExamDetailBean.Comment>()// 评论列表
}
