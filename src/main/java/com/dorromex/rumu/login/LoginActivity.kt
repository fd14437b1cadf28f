/*
 * Runs the phone-number login screen. The user can request an SMS code, log in with phone and
 * code, or sign in through WeChat, and on a status of 1 each login path stores the token and user
 * JSON and opens MainActivity. Every tap goes through onClick, which checks the agreement checkbox
 * before either login path. getcode starts a one-second Timer, held in codeTimer, that counts the
 * send button down, and onDestroy cancels it. login and wxlogin share the same success steps, so a
 * change to what is stored after login must be made in both.
 */
package com.dorromex.rumu.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.Config
import com.dorromex.rumu.MainActivity
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.web.WebActivity
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.util.Timer
import java.util.TimerTask

/**
 * Set as the click listener for every tappable view in onCreate, so all taps arrive at onClick.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    //验证码倒计时
    var count = 60
    /**
     * Holds the latest countdown Timer so getcode can cancel it before a new send and onDestroy
     * can stop it. It is null until the first successful send.
     */
    var codeTimer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Each of these seven views sends its clicks to onClick, which tells them apart by
        // comparing the clicked view with findViewById results.
        findViewById<TextView>(R.id.getcode).setOnClickListener(this)
        findViewById<TextView>(R.id.topasswdlogin).setOnClickListener(this)
        findViewById<TextView>(R.id.toregist).setOnClickListener(this)
        findViewById<TextView>(R.id.towxlogin).setOnClickListener(this)
        findViewById<TextView>(R.id.loginbtn).setOnClickListener(this)
        findViewById<TextView>(R.id.private_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.service_agree).setOnClickListener(this)
        // A WeChat code handed on by PasswdLoginActivity.
        intent.getStringExtra("code")?.let { wxlogin(it) }
    }

    override fun onClick(v: View?) {
        // Views are matched by reference, so a view that isn't one of the seven falls through
        // every branch and does nothing.
        if (v == findViewById<TextView>(R.id.getcode)) {
            getcode(findViewById<EditText>(R.id.edit_phone).text.toString().trim())
        } else if (v == findViewById<TextView>(R.id.topasswdlogin)) {
            // Switching to password login finishes this screen. Registration at toregist opens on
            // top and leaves this screen on the back stack.
            startActivity(Intent(this, PasswdLoginActivity::class.java))
            finish()
        } else if (v == findViewById<TextView>(R.id.toregist)) {
            startActivity(Intent(this, RegistActivity::class.java))
        } else if (v == findViewById<TextView>(R.id.loginbtn)) {
            // Code login is blocked until the agreement checkbox is ticked; sending the SMS code
            // is not.
            if (!findViewById<CheckBox>(R.id.check).isChecked) {
                Toast.makeText(
                    this@LoginActivity,
                    "请阅读并同意《隐私协议》与《平台会员服务协议》",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Login type "2" is passed along with the trimmed phone and code from the two fields.
            login(
                findViewById<EditText>(R.id.edit_phone).text.toString().trim(),
                "2",
                findViewById<EditText>(R.id.edit_code).text.toString().trim()
            )
        } else if (v == findViewById<TextView>(R.id.towxlogin)) {
            // This is the same checkbox gate as code login. Once it passes, Social.auth hands the
            // "code" entry from its result map to wxlogin, while errors are only logged and a
            // cancel does nothing.
            if (!findViewById<CheckBox>(R.id.check).isChecked) {
                Toast.makeText(
                    this@LoginActivity,
                    "请阅读并同意《隐私协议》与《平台会员服务协议》",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            //微信授权登录
            Social.auth(
                this,
                PlatformType.WEIXIN,
                onSuccess = { platformType: PlatformType, bundle: Map<String, String>? ->
                    val code = bundle!!["code"].toString()
                    wxlogin(code)
                },
                onError = { platformType: PlatformType, i: Int, s: String? ->
                    Log.e("--", s)
                },
                onCancel = { platformType: PlatformType -> }
            )

        }else if (v == findViewById<TextView>(R.id.private_agree)) {
            // Both agreement links open WebActivity with a title, a type (1 here, 2 for the
            // service agreement) and a relative API path as url.
            startActivity(
                Intent(
                    this,
                    WebActivity::class.java
                ).putExtra("title", "隐私协议").putExtra("type", 1).putExtra(
                    "url",
                    "api/Article/getPrivacyAgreement"
                )
            )
        }else if (v == findViewById<TextView>(R.id.service_agree)) {
            startActivity(
                Intent(
                    this,
                    WebActivity::class.java
                ).putExtra("title", "平台会员服务协议").putExtra("type", 2).putExtra(
                    "url",
                    "api/Article/getServiceAgreement"
                )
            )
        }

    }

    //发送验证码
    fun getcode(phone: String) {
        // Posts the phone as mobile; the reply is parsed by hand with fastjson rather than into
        // HttpResult.
        EasyHttp.post("api/user/sendSmsCode").params(
            "mobile",
            phone
        ).execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?) {
                // On a failed request no countdown starts, so the send button keeps its current
                // state.
                Toast.makeText(this@LoginActivity, e!!.message, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(t: String) {
                val obj = JSON.parseObject(t)
                val info = obj.getString("info")
                // getIntValue yields 0 when status is missing, so such a reply takes the else
                // branch and shows info.
                if (obj.getIntValue("status") == 1) {
                    // A new Timer is created on each successful send; one still running from an
                    // earlier send is cancelled first, so only one timer decrements count, and
                    // onDestroy cancels the last one.
                    codeTimer?.cancel()
                    count = 60
                    val timer = Timer()
                    codeTimer = timer
                    // With a delay of 0 and a period of 1000 ms, the first tick runs at once and
                    // takes count from 60 to 59, showing "59s". The tick at about 59 s takes it to
                    // 0 and restores the button, so the button reads 59s down to 1s.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // count is decremented on the timer thread but reset on the UI thread,
                            // both in the last tick and in getcode.
                            count--
                            if (count > 0) {
                                runOnUiThread {
                                    findViewById<TextView>(R.id.getcode).text = count.toString() + "s"
                                    findViewById<TextView>(R.id.getcode).isEnabled = false
                                }
                            } else {
                                runOnUiThread {
                                    findViewById<TextView>(R.id.getcode).text = "发送验证码"
                                    findViewById<TextView>(R.id.getcode).isEnabled = true
                                    // count is set back to 60 so the next send starts from a full
                                    // count. Cancelling both the task and its Timer ends the timer
                                    // thread.
                                    count = 60
                                    this.cancel()
                                    timer.cancel()
                                }
                            }
                        }
                    }, 0, 1000)
                } else {
                    Toast.makeText(this@LoginActivity, info, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    //验证码登录
    fun login(phone: String, type: String, code: String) {
        // Sends mobile, login_type and code, then parses the body into HttpResult, whose status 1
        // means the login was accepted.
        EasyHttp.post("api/user/login").params("mobile", phone).params("login_type", type)
            .params("code", code)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@LoginActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    if (bean.status == 1) {
                        // data is turned back into a JSON string and parsed as UserBean. The token
                        // and the whole user, serialized again, are stored under "token" and
                        // "user".
                        var user = JSON.parseObject(bean.data.toString(), UserBean::class.java)
                        Config.editor!!.putString("token", user.token)
                        Config.editor!!.putString("user", JSON.toJSONString(user))
                        // commit writes synchronously, so both values are saved before
                        // easy_http_init runs and before MainActivity starts.
                        Config.editor!!.commit()
                        MyApp.myApp!!.easy_http_init()
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // Finishing removes the login screen, so pressing back in MainActivity
                        // doesn't return here.
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, bean.info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * 微信登录
     */
    fun wxlogin(code: String) {
        // Called with the code from WeChat auth or from the launching Intent. It sends the code as
        // a GET parameter with accessToken(false).
        EasyHttp.get("api/Wechat/wechatLogin")
            .params(
                "code",
                code
            ).accessToken(false).execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@LoginActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    // Success handling matches login step for step: store token and user, commit,
                    // call easy_http_init, open MainActivity and finish.
                    if (bean.status == 1) {
                        var user = JSON.parseObject(bean.data.toString(), UserBean::class.java)
                        Config.editor!!.putString("token", user.token)
                        Config.editor!!.putString("user", JSON.toJSONString(user))
                        Config.editor!!.commit()
                        MyApp.myApp!!.easy_http_init()
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, bean.info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun onDestroy() {
        // Cancelling the Timer stops further ticks that would call runOnUiThread and findViewById
        // on a destroyed activity.
        codeTimer?.cancel()
        super.onDestroy()
    }

}
