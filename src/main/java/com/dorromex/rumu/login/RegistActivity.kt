/*
 * Runs the sign-up screen. getcode asks the server to text a code to the phone number and, on
 * status 1, starts a countdown on the button. regist posts the phone, code, both passwords and an
 * invite code, and closes the screen when the status is 1. The countdown runs on a Timer thread
 * and shares count and codeTimer with the main thread, so every view change is posted through
 * runOnUiThread. A failure of either request only shows a toast.
 */
package com.dorromex.rumu.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_regist.*
import java.util.Timer
import java.util.TimerTask

class RegistActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regist)

        back.setOnClickListener { finish() }

        getcode.setOnClickListener(this)
        regist.setOnClickListener(this)
        topasswdlogin.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == getcode) {
            // The number is trimmed but not checked, so an empty one is still posted and the
            // server's info text reports the problem.
            var phone = phone_.text.toString().trim()
            getcode(phone)
        } else if (v == regist) {
            var phone = phone_.text.toString().trim()
            var code = code_.text.toString().trim()
            var passwd = passwd_.text.toString().trim()
            var passwd1 = passwdconfirm_.text.toString().trim()
            var invitecode = invitecode_.text.toString().trim()
            regist(phone, code, passwd, passwd1, invitecode)
        } else if (v == topasswdlogin) {
            startActivity(Intent(this, PasswdLoginActivity::class.java))
            finish()
        }
    }

    /**
     * This holds the seconds left on the resend countdown. It is a field, so the timer task can
     * change it, and it goes back to 60 when the countdown ends or a new one replaces it.
     */
    var count = 60
    /**
     * This is null until the first successful send. Afterwards it keeps the last Timer even once
     * that Timer has cancelled itself; cancelling a Timer again has no effect.
     */
    var codeTimer: Timer? = null
    fun getcode(phone: String) {
        EasyHttp.post("api/user/sendSmsCode")
            .params("mobile", phone)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    // This is parsed as a plain JSONObject; getIntValue gives 0 when status is
                    // missing, so such a reply is treated as a failure.
                    var data = JSON.parseObject(t)
                    var info = data.getString("info")

                    if (data.getIntValue("status") == 1) {
                        // Count down once a second on the button, then restore it; a countdown
                        // still running is cancelled first, and onDestroy cancels the last one.
                        codeTimer?.cancel()
                        count = 60
                        // The task cancels this local timer and not codeTimer, because a newer
                        // send may already have replaced codeTimer.
                        val timer = Timer()
                        codeTimer = timer
                        // With a delay of 0 the first run is immediate: count goes from 60 to 59
                        // and the button shows 59s, then 58s a second later, down to 1s after 58
                        // seconds. The next tick brings count to 0, so the button comes back about
                        // 59 seconds after the send.
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                count--
                                if (count > 0) {
                                    // TimerTask.run is called on the Timer's own thread, so the
                                    // button may only be changed on the main thread.
                                    this@RegistActivity.runOnUiThread {
                                        getcode.text = "${count}s"
                                        getcode.isEnabled = false
                                    }
                                } else {
                                    this@RegistActivity.runOnUiThread {
                                        getcode.text = "发送验证码"
                                        getcode.isEnabled = true
                                        count = 60
                                        // cancel stops this task and timer.cancel ends the Timer's
                                        // thread, so no tick runs after the button is restored.
                                        cancel()
                                        timer.cancel()
                                    }
                                }
                            }
                        }, 0, 1000)
                    } else {
                        Toast.makeText(this@RegistActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException) {
                    Toast.makeText(this@RegistActivity, e.message, Toast.LENGTH_SHORT).show()
                }
            })
    }


    fun regist(
        phone: String,
        code: String,
        passwd: String,
        passwd1: String,
        invitecode: String
    ) {
        // The two passwords are not compared here; both are sent, as password and enter_password,
        // and an empty invite code is sent as it is.
        EasyHttp.post("api/user/register")
            .params("mobile", phone)
            .params("code", code)
            .params("password", passwd)
            .params("enter_password", passwd1)
            .params("inviter_code", invitecode)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    var data = JSON.parseObject(t, HttpResult::class.java)
                    if (data.status == 1) {
                        Toast.makeText(this@RegistActivity, data.info, Toast.LENGTH_SHORT).show()
                        // On success the screen closes and the user goes back to the screen that
                        // opened it; no login happens here.
                        finish()
                    } else {
                        Toast.makeText(this@RegistActivity, data.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException) {
                    Toast.makeText(this@RegistActivity, e.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    override fun onDestroy() {
        // Cancelling before super stops a running countdown from posting further updates to this
        // screen's button.
        codeTimer?.cancel()
        super.onDestroy()
    }
}
