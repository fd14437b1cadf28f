/*
 * Lets the user bind a withdrawal account: the intent's "type" extra picks the Alipay form (1) or
 * the WeChat form (any other value), and getIntentData shows or hides fields to match. On confirm,
 * the Alipay path checks name and account in handleAli before bindAli posts them. The WeChat path
 * needs the nickname plus the code set by the authorization callback before handleWx posts. Both
 * requests parse the reply as HttpResult. On status 1 they post a "binding" event and finish; any
 * other status only shows the returned info.
 */
package com.dorromex.rumu.mine.share

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.luck.picture.lib.tools.ToastUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_cash_binding.*

class CashBindingActivity : AppCompatActivity() {
    // getIntentData reads this again with a default of 0, so the initial 1 is replaced before any
    // click can happen, and a missing extra selects the WeChat path.
    private var type: Int = 1
    // Holds the WeChat auth code from the click_shouquan callback; stays empty until that
    // succeeds, and the confirm button sends no bind request while it is empty.
    var code: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_binding)
        // The listeners read type when clicked, not when registered, so setting them up before
        // getIntentData still sees the value from the intent.
        setUpListener()
        getIntentData()
    }

    private fun getIntentData() {
        type = intent.getIntExtra("type", 0)

        // Only type 1 hides the authorization button and shows the account field; for example,
        // type 2 or 0 gets the WeChat layout.
        if (type == 1) {
            head_title_tv.text = "绑定支付宝"
            click_shouquan.visibility = View.GONE
            et_bind_acount.visibility = View.VISIBLE
            et_bind_name.hint = "输入支付宝姓名"
        } else {
            head_title_tv.text = "绑定微信"
            click_shouquan.visibility = View.VISIBLE
            et_bind_acount.visibility = View.GONE
            et_bind_name.hint = "输入微信昵称"
        }
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener {
            finish()
        }
        // The WeChat path needs both the name and the auth code before the request goes out.
        bt_bind_confirm.setOnClickListener {
            if (type == 1) {
                handleAli()
            } else {
                if (et_bind_name.text.isNullOrEmpty()) {
                    ToastUtils.s(this, "请输入微信名称")
                    return@setOnClickListener
                }
                if (code.isEmpty()) {
                    ToastUtils.s(this, "请先完成微信授权")
                    return@setOnClickListener
                }
                Log.e("--", code)
                handleWx(et_bind_name.text.toString(), code)
            }
        }
        click_shouquan.setOnClickListener {
            // The success callback takes the "code" entry of the result map and stores it in the
            // code field. The failure and cancel callbacks only show a toast and leave any earlier
            // code in place.
            Social.auth(
                this,
                PlatformType.WEIXIN,
                null,
                { platformType, map ->
                    var authResult = map!!.get("code")
                    Log.e("--code", code)
                    code = authResult.toString()
                    ToastUtils.s(this, "授权成功")
                },
                { platformType, errorCode, message ->
                    ToastUtils.s(this, "失败")
                    Log.e("--", message)
                },
                { platformType ->
                    ToastUtils.s(this, "授权失败")
                }
            )
        }
    }

    private fun handleAli() {
        // An empty name returns here before the account is checked, so only one message shows at a
        // time; whitespace-only input passes this length check.
        if (et_bind_name.text.toString().length == 0) {
            Toast.makeText(this, "输入支付宝姓名", Toast.LENGTH_SHORT).show()
            return;
        }
        if (et_bind_acount.text.toString().length == 0) {
            Toast.makeText(this, "输入支付宝账号", Toast.LENGTH_SHORT).show()
            return;
        }

        bindAli()

    }

    // Sends the text of both fields as it stands when the call is made.
    private fun bindAli() {
        EasyHttp.post("api/user/bindAliPay")
            .params("alipay_name", et_bind_name.text.toString())
            .params("alipay_account", et_bind_acount.text.toString())
            .execute(object : SimpleCallBack<String>() {

                // Network and API errors show their message, and the screen stays open.
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@CashBindingActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    // Status 1 is the only value treated as success; the returned info text is
                    // shown in both branches.
                    if (result.status == 1) {
                        Toast.makeText(this@CashBindingActivity, result.info, Toast.LENGTH_SHORT).show()
                        // Observers of the "binding" key elsewhere are notified before the screen
                        // closes.
                        LiveEventBus.get<String>("binding").post("")
                        finish()
                    } else {
                        Toast.makeText(this@CashBindingActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }

            })

    }

    // Posts the nickname, with the authorization code sent under the "openid" parameter; the code
    // parameter shadows the field of the same name.
    private fun handleWx(name: String, code: String) {
        EasyHttp.post("api/user/bindWeixinPay")
            .params("weixinpay_name", name)
            .params("openid", code)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        // Like bindAli, success posts "binding" and closes the screen.
                        ToastUtils.s(this@CashBindingActivity, result.info)
                        LiveEventBus.get<String>("binding").post("")
                        finish()
                    } else {
                        ToastUtils.s(this@CashBindingActivity, result.info)
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@CashBindingActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
