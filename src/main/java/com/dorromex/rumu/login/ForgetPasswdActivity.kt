/*
 * Lets a user reset a password with a phone number and an SMS code. A tap on the code button calls
 * getcode, which posts the number and, when the JSON reply has status 1, runs a once-per-second
 * countdown on that button. A tap on submit checks that all four fields are filled before submit
 * posts them, and the screen closes on status 1. Server info messages are shown as toasts, and
 * codeTimer is the state that getcode and onDestroy share.
 */
package com.dorromex.rumu.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.util.Timer
import java.util.TimerTask

class ForgetPasswdActivity : AppCompatActivity(),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_passwd)

        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener {
            finish()
        })
        // Both buttons share onClick, which tells them apart by comparing the clicked view with a
        // fresh lookup of each id.
        findViewById<TextView>(R.id.getcode).setOnClickListener(this)
        findViewById<TextView>(R.id.submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v==findViewById<TextView>(R.id.getcode)){
            // The number goes out with no local check, so the server's reply decides what is
            // shown.
            getcode(findViewById<EditText>(R.id.phone).text.toString().trim())
        }else if (v==findViewById<TextView>(R.id.submit)){
            // Fields are checked in order, and only the first empty one gets a toast; a field
            // holding only spaces passes but is sent trimmed to empty.
            if (findViewById<EditText>(R.id.phone).text.isNullOrEmpty()){
                Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show()
            }else if (findViewById<EditText>(R.id.code).text.isNullOrEmpty()){
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show()
            }else if (findViewById<EditText>(R.id.newpasswd).text.isNullOrEmpty()){
                Toast.makeText(this,"请输入新密码",Toast.LENGTH_SHORT).show()
            }else if (findViewById<EditText>(R.id.passwdconfirm).text.isNullOrEmpty()){
                Toast.makeText(this,"请再次输入新密码",Toast.LENGTH_SHORT).show()
            }else{
                // Values go in the order phone, code, new password, confirmation, which submit
                // sends as mobile, code, password and repwd.
                submit(findViewById<EditText>(R.id.phone).text.toString().trim(),findViewById<EditText>(R.id.code).text.toString().trim(),findViewById<EditText>(R.id.newpasswd).text.toString().trim(),findViewById<EditText>(R.id.passwdconfirm).text.toString().trim())
            }
        }
    }

    /**
     * Seconds left in the resend countdown. It is reset to 60 when a countdown finishes or a new
     * one replaces it.
     */
    var count:Int=60
    var codeTimer: Timer? = null

    fun getcode(phone:String){
        EasyHttp.post("api/user/sendSmsCode")
            .params("mobile", phone)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val jo= JSON.parseObject(t)
                    val info=jo.getString("info")
                    // Only status 1 starts a countdown; any other status just shows info.
                    if (jo.getIntValue("status")==1) {
                        // Counts down once per second, then re-enables the button; a countdown
                        // still running is cancelled first, and onDestroy cancels the last one.
                        codeTimer?.cancel()
                        count = 60
                        val timer = Timer()
                        codeTimer = timer
                        val tamertask = object : TimerTask() {
                            override fun run() {
                                // run executes on the Timer's own thread, so view changes go
                                // through runOnUiThread. With a zero initial delay the first tick
                                // runs at once and shows "59s", and the 60th tick, where count
                                // reaches 0, restores the button.
                                count--
                                if (count > 0) {
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.getcode).text =
                                            "$count" + "s"
                                        findViewById<TextView>(R.id.getcode).isEnabled = false
                                    }
                                } else {
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.getcode).setText("发送验证码")
                                        findViewById<TextView>(R.id.getcode).isEnabled = true
                                        count = 60
                                        // Cancelling both the task and its timer stops further
                                        // ticks; codeTimer still holds the cancelled timer, and
                                        // cancelling it again has no effect.
                                        this.cancel()
                                        timer.cancel()
                                    }
                                }
                            }

                        }
                        timer.schedule(tamertask, 0, 1000)
                    }else{
                        Toast.makeText(this@ForgetPasswdActivity,info,Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@ForgetPasswdActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun submit(phone: String, code:String, passwd:String, repwd:String){
        EasyHttp.post("api/user/setRetrieve")
            .params("mobile", phone)
            .params("code",code)
            .params("password",passwd)
            .params("repwd",repwd)
            .execute(object :SimpleCallBack<String>(){
                override fun onSuccess(t: String) {
                    // Both branches show info, and only status 1 also closes the screen.
                    val hr=JSON.parseObject(t,HttpResult::class.java)
                    if (hr.status==1){
                        Toast.makeText(this@ForgetPasswdActivity,hr.info,Toast.LENGTH_SHORT).show()
                        finish()
                    }else{
                        Toast.makeText(this@ForgetPasswdActivity,hr.info,Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@ForgetPasswdActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onDestroy() {
        // This stops a running countdown from posting to a destroyed activity, and does nothing if
        // no code was requested.
        codeTimer?.cancel()
        super.onDestroy()
    }
}
