/*
 * Holds one user's account fields as plain mutable properties, each defaulting to an empty string,
 * zero or false, so a parsed object has no nulls when keys are absent.
 */
package com.dorromex.rumu.login.bean

import com.alibaba.fastjson.annotation.JSONField

class UserBean {
    var id: String = ""
    var password: String = ""
    var nick_name: String = ""
    var mobile: String = ""
    var status: String = ""
    var oauth_type: String = ""
    var open_id: String = ""
    var head_pic: String = ""
    var membership_expires: String = ""
    var grade: String = ""
    /**
     * Fastjson reads and writes this property under the key isMember, not under its Kotlin name.
     */
    @JSONField(name = "isMember")
    var is_member: String = ""
    var memberGrade: String = ""
    var expirationDate: String = ""
    var surplus: String = ""
    var company_name: String = ""
    var user_birthday: String = ""
    var invite_code: String = ""
    var inviter_id: String = ""
    var inviter_count: String = ""
    var token: String = ""
    var order_count: Int = 0
    var is_show_invitat: Boolean = false
}
