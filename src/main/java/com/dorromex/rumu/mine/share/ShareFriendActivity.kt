/*
 * Loads the user's invite summary and fills the screen with earnings, invitation counts, the
 * invite code and an HTML description. onCreate wires the click handlers first, then starts the
 * request. The detail and copy handlers check shareBean, so they stay inert until setUpData has
 * run. The detail button forwards today's and total earnings to MyEarningsActivity, each of the
 * three invite labels calls share, and the friends label opens FriendListActivity.
 */
package com.dorromex.rumu.mine.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.MImageGetter
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.luck.picture.lib.tools.ToastUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_share_friend.*

/**
 * 分享朋友得现金
 */

class ShareFriendActivity : Activity() {

    // Set only after getInviteIndex succeeds; the detail and copy buttons read it, so they do
    // nothing until that response arrives.
    private lateinit var shareBean: ShareFriendBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_friend)
        setUpListener()
        getShareInfo()
    }

    private fun setUpListener() {
        tv_share_invite_1.setOnClickListener {  }
        tv_share_invite_2.setOnClickListener {  }
        tv_share_invite_3.setOnClickListener {  }
        tv_share_friends.setOnClickListener { startActivity(Intent(this,FriendListActivity::class.java)) }
        tv_share_detail.setOnClickListener {
            if (!::shareBean.isInitialized) return@setOnClickListener
            // The extra names must match the keys MyEarningsActivity.getIntentData reads; the
            // values are Doubles, which getDoubleExtra needs.
            var intent = Intent(this,MyEarningsActivity::class.java)
            intent.putExtra("today_earnings",shareBean.today_earnings)
            intent.putExtra("total_earnings",shareBean.total_earnings)
            startActivity(intent)
        }

        // These replace the empty listeners set above, since a view keeps only its last click
        // listener.
        tv_share_invite_1.setOnClickListener { share() }
        tv_share_invite_2.setOnClickListener { share() }
        tv_share_invite_3.setOnClickListener { share() }

        copy_btn.setOnClickListener {
            if (!::shareBean.isInitialized) return@setOnClickListener
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The invite code is used as both the clip label and the copied text.
            val mClipData = ClipData.newPlainText(shareBean.invite_code, shareBean.invite_code)
            cm.setPrimaryClip(mClipData)
            ToastUtils.s(this, "已复制")
        }
    }

    fun share() {

        // Targets PlatformType.WEIXIN with a logo bitmap decoded from resources on each call; the
        // first callback logs its argument as JSON, the second logs its message argument, and the
        // third does nothing.
        Social.share(this,
            PlatformType.WEIXIN,
            BitmapFactory.decodeResource(resources, R.mipmap.main_logo),
            "邀好友 得现金",
            null,
            null,
            null,
            null,
            "http://share.example/mobile/index",
            null,
            null,
            null,
            "邀请好友得现金 多邀多得",
            null,
            null,
            {
                Log.e("--",JSON.toJSONString(it))
            },
            { _, _, msg -> Log.e("--",msg) },
            {  })
    }

    private fun getShareInfo(){
        EasyHttp
            .post("api/UserInvite/getInviteIndex")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    // Status 1 is the only success case; any other status shows info as a toast
                    // and leaves shareBean unset, so the guarded buttons stay inert.
                    var result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        // shareBean must be assigned before setUpData, which reads it without
                        // checking.
                        shareBean = JSON.parseObject(result.data.toString(),ShareFriendBean::class.java)
                        setUpData()
                    }else{
                        Toast.makeText(this@ShareFriendActivity,result.info,Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onError(e: ApiException) {
                    Toast.makeText(this@ShareFriendActivity,e.message,Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun setUpData(){
        // Values go through string templates, so a Double such as 12.5 prints as "12.5" with no
        // currency sign, unlike the labels on the earnings screen.
        tv_share_today_money.text = "${shareBean.today_earnings}"
        tv_share_all_money.text = "${shareBean.total_earnings}"
        tv_share_today_invite.text = "${shareBean.today_invitation_count}"
        tv_share_all_invite.text = "${shareBean.total_invitation_count}"
        tv_share_invate_code.text = shareBean.invite_code
        // commission_description is rendered as HTML; MImageGetter supplies images for img tags,
        // and no tag handler is passed.
        tv_share_law.text = Html.fromHtml(shareBean.commission_description, MImageGetter(tv_share_law,this),null)
    }
}
