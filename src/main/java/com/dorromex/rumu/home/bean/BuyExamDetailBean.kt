package com.dorromex.rumu.home.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Implements Serializable so it can be passed whole; every nested type it holds, like Comment,
 * must stay Serializable too or serialization fails.
 */
class BuyExamDetailBean : Serializable {
    var id = ""// 套卷id
    var c_id = ""// 大类id
    var exam_title = ""// 套卷标题
    var image = ""// 套卷图片
    var content = ""// 套卷内容
    var price = ""// 套卷价格
    var favorable_price = ""// 套卷优惠价
    var create_time = ""// 套卷创建时间
    var update_time = ""// 套卷更新时间
    var is_buy = ""// 是否购买
    var comment_count = "" // 评论数量
    var comment_list = ArrayList<Comment>()// 评论列表

    class Comment : Serializable {
        var id = ""// 评论id
        var content = ""// 评论内容
        var nick_name = ""// 用户昵称
        var thumb_img = ""// 用户头像
    }
}
