/*
 * Holds one message record parsed from the message list response.
 */
package com.dorromex.rumu.mine.setting

/**
 * 消息Bean
 */
class MessageBean {
    var id = 0
    var is_see = false
    var is_user = 0
    var message_type = 0
    var title = ""
    var message = ""
    var add_time = ""
}
