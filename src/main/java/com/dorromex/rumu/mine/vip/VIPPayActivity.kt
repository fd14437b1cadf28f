/*
 * Pays for a VIP membership: the amount and membership type id come from the launching Intent, the
 * user picks Alipay or WeChat, and confirm posts them to pay_vip. On status 1, paySuccess hands
 * the returned order data to the chosen payment SDK, Alipay on a worker thread and WeChat through
 * Social.pay callbacks. Both routes return to the UI thread for a toast, and only on success post
 * to the "vip" LiveEventBus key and close the screen.
 */
package com.dorromex.rumu.mine.vip

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_vippay.*

class VIPPayActivity : AppCompatActivity() {

    private var money = "" //支付金额
    private var paytype = "2" //2 支付宝  1   微信
    private var user_vip_type_id = 0 //会员类型id


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vippay)
        head_title_tv.text = "确认支付"
        // Preselects Alipay to match the default paytype "2"; the two must change together.
        aliycheck.isSelected = true
        setUpListener()
        // Runs after setContentView, so the synthetic views it writes exist.
        getIntentData()

    }

    private fun getIntentData() {
        money = intent.getStringExtra("money")
        // Defaults to 0 when the extra is absent, and that 0 is sent to the server as is.
        user_vip_type_id = intent.getIntExtra("user_vip_type_id", 0)
        tv_vip_price.text = money

    }

    /**
     * 返回键、支付方式选择和确认支付的点击事件
     */
    private fun setUpListener() {
        head_back_ly.setOnClickListener {
            finish()
        }

        // Both rows keep the check marks and paytype in step, so exactly one method is selected.
        rlalipay.setOnClickListener {
            aliycheck.isSelected = true
            wxcheck.isSelected = false
            paytype = "2"
        }
        rlwx.setOnClickListener {
            aliycheck.isSelected = false
            wxcheck.isSelected = true
            paytype = "1"
        }
        bt_vip_confirm.setOnClickListener {
            pay()
        }
    }

    fun pay() {
        // paytype sent here also decides which branch paySuccess takes on the reply.
        EasyHttp.post("api/MemberBuy/pay_vip")
            .params("money", money)
            .params("user_vip_type_id", user_vip_type_id.toString())
            .params("pay_type", paytype)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)

                    // Any status other than 1 only shows the server's info text and stays on the
                    // screen.
                    if (bean.status == 1) {
                        paySuccess(bean)
                    } else {
                        Toast.makeText(this@VIPPayActivity,bean.info,Toast.LENGTH_SHORT).show()

                    }
                }

                // Network errors show nothing; the user stays here and can tap confirm again.
                override fun onError(e: ApiException?) {
                }

            })
    }

    private fun paySuccess(bean: HttpResult) {
        // paytype is read at reply time, so switching method while the request is in flight
        // changes which SDK gets the data.
        if (paytype == "2") {
            // For Alipay the whole data field is passed as the order string.
            val data = bean.data.toString()
            val alipayRunnable = Runnable {
                val alipay = PayTask(this)
                val result = alipay.payV2(data, true)
                // Only resultStatus 9000 counts as paid; any other code shows the failure toast.
                if (result.get("resultStatus") == "9000") {
                    // The toast, event and finish run on the UI thread because this runnable is on
                    // a worker thread.
                    runOnUiThread {
                        Toast.makeText(this@VIPPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        LiveEventBus.get<String>("vip").post("")
                        finish()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this@VIPPayActivity, "支付失败", Toast.LENGTH_SHORT).show()

                    }
                }
                Log.e("--", result.toString())
            }
            // 在子线程中调用
            val alipayThread = Thread(alipayRunnable)
            alipayThread.start()
        } else {
            // For WeChat the data must be a JSON object with these seven keys; a missing key
            // yields null.
            val data = JSON.parseObject(bean.data.toString())
            val appId = data.getString("appid")
            val partnerId = data.getString("partnerid")
            val prepayId = data.getString("prepayid")
            val nonceStr = data.getString("noncestr")
            val timeStamp = data.getString("timestamp")
            val packageValue = data.getString("package")
            val sign = data.getString("sign")

            Social.pay(this,
                PlatformType.WEIXIN,
                appId,
                nonceStr,
                packageValue,
                partnerId,
                prepayId,
                timeStamp,
                sign,
                -1,
                null,
                null,
                null,
                null,
                {
                    Log.e("--", it.toString())
                    runOnUiThread {
                        Toast.makeText(this@VIPPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        LiveEventBus.get<String>("vip").post("")
                        finish()
                    }
                },
                { platformType, errorCode, message ->
                    Log.e("--err", message)
                    runOnUiThread {
                        Toast.makeText(this@VIPPayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                },
                {
                    Log.e("--cancel", it.toString())
                    runOnUiThread {
                        Toast.makeText(this@VIPPayActivity, "支付失败", Toast.LENGTH_SHORT).show()

                    }
                })

        }
    }
}
