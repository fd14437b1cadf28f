package com.dorromex.rumu.mine.share

class ShareFriendBean{
    var today_earnings = 0.00 // 今日收益
    /**
     * Invitations made today.
     */
    var today_invitation_count = 0 // 邀请好友数量
    var total_earnings = 0.00 // 累计收益
    /**
     * Invitations made in total.
     */
    var total_invitation_count = 0  // 邀请好友数量
    var invite_code = "" // 邀请码
    var commission_description = "" // 协议
}
