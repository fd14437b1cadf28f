/*
 * Runs the password login screen, where onClick routes each tap and login posts the typed phone
 * and password. A status of 1 stores the token and the whole user as JSON, calls easy_http_init
 * and replaces this screen with MainActivity. Any other status, or an error, only shows a toast.
 * The WeChat button forwards the code returned by Social.auth to LoginActivity, and the agreement
 * links open WebActivity.
 */
package com.dorromex.rumu.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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
import kotlinx.android.synthetic.main.activity_passwd_login.*

class PasswdLoginActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passwd_login)

        tophonelogin.setOnClickListener(this)
        loginbtn.setOnClickListener(this)
        forgetpasswd.setOnClickListener(this)
        towxlogin.setOnClickListener(this)
        private_agree.setOnClickListener(this)
        service_agree.setOnClickListener(this)
    }

    // All six views share this activity as listener, so the branches tell them apart by comparing
    // the clicked view.
    override fun onClick(v: View) {
        if (v == tophonelogin) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing means back from LoginActivity does not return here, while the forgotten
            // password screen is opened on top of this one.
            finish()
        } else if (v == loginbtn) {

            // While the agreement box is unticked nothing is sent: a toast asks the user to accept
            // both agreements and the handler returns.
            if (!check.isChecked) {
                Toast.makeText(this, "请阅读并同意《隐私协议》与《平台会员服务协议》", Toast.LENGTH_SHORT).show()
                return
            }

            // Both fields are trimmed but not checked here, so empty values are posted as they are
            // and any rejection comes back as the server's info text.
            var phone = phone_edit.text.toString().trim()
            var passwd = passwd_edit.text.toString().trim()
            login(phone,passwd)
        } else if (v == forgetpasswd) {
            startActivity(Intent(this, ForgetPasswdActivity::class.java))
        } else if (v == towxlogin) {

            var type = PlatformType.WEIXIN

            // Of the three callbacks, success forwards loginInfo's code and throws if loginInfo is
            // null; an error is only logged, with nothing shown to the user; cancel does nothing.
            Social.auth(this, type, null,
                { platformType, loginInfo ->
                    // LoginActivity logs in with the code (wxlogin) and opens the main screen.
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("code", loginInfo!!["code"]))
                    finish()
                }, { platformType, t, error ->
                    Log.e("--", error)
                }) { platformType -> }

        } else if (v == private_agree) {
            startActivity(
                Intent(this, WebActivity::class.java).putExtra(
                    "title",
                    "隐私政策"
                ).putExtra("type", 1).putExtra("url", "api/Article/getPrivacyAgreement")
            )
        } else if (v == service_agree) {
            startActivity(
                Intent(this, WebActivity::class.java).putExtra(
                    "title",
                    "平台会员服务协议"
                ).putExtra("type", 2).putExtra("url", "api/Article/getServiceAgreement")
            )
        }
    }

    fun login(phone: String, passwd: String) {
        EasyHttp.post("api/user/login")
            .params("mobile", phone)
            .params("login_type", "1")
            .params("password", passwd)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    var data = JSON.parseObject(t, HttpResult::class.java)
                    // A status of 1 is the only success case; the server's info text is shown for
                    // anything else.
                    if (data.status == 1) {

                        // data.data is turned back into a JSON string and parsed again to get a
                        // typed UserBean.
                        var userBean = JSON.parseObject(data.data.toString(), UserBean::class.java)
                        Config.editor!!.putString("token", userBean.token)
                        Config.editor!!.putString("user", JSON.toJSONString(userBean))
                        Config.editor!!.commit()

                        // The token and user are put and committed before this call and before
                        // MainActivity starts.
                        MyApp.myApp!!.easy_http_init()
                        startActivity(Intent(this@PasswdLoginActivity, MainActivity::class.java))
                        finish()

                    } else {
                        Toast.makeText(this@PasswdLoginActivity, data.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException) {
                    Toast.makeText(this@PasswdLoginActivity, e.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

}
