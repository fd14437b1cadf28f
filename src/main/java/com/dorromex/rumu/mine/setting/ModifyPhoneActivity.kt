package com.dorromex.rumu.mine.setting

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_modify_phone.*
import java.util.Timer
import java.util.TimerTask

class ModifyPhoneActivity : AppCompatActivity() {
    var count = 60
    var newCount = 60
    // The running countdowns: a new one replaces the old from 60 again, and both stop with the screen.
    private var oldTimer: Timer? = null
    private var newTimer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_phone)
        head_title_tv.text = "修改手机号"


        tv_phone_old.text = MyApp.myApp!!.userBean.mobile

        setUpListener()

    }

    private fun setUpListener() {

        head_back_ly.setOnClickListener { finish() }

        //旧手机获取验证码
        tv_phone_oldcode.setOnClickListener {

            getOldCode(MyApp.myApp!!.userBean.mobile)
        }

        //新手机获取验证码
        tv_phone_newcode.setOnClickListener {
            if (et_phone_newphone.text.toString().length == 0) {
                Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            getnewCode(et_phone_newphone.text.toString())
        }

        bt_phone_confirm.setOnClickListener {
            if (et_phone_oldcode.text.toString().length == 0) {
                Toast.makeText(this, "请输入旧手机验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_phone_newphone.text.toString().length == 0) {
                Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_phone_newcode.text.toString().length == 0) {
                Toast.makeText(this, "请输入新手机验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            modifyPhone()
        }
    }

    private fun modifyPhone() {
        EasyHttp.post("api/user/changUserPhone")
                .params("old_phone_code", et_phone_oldcode.text.toString())
                .params("new_phone_code", et_phone_newcode.text.toString())
                .params("mobile", et_phone_newphone.text.toString())
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String) {
                        var httpResult = JSON.parseObject(t, HttpResult::class.java)
                        if (httpResult.status == 1) {
                            Toast.makeText(this@ModifyPhoneActivity, "修改手机号成功", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(this@ModifyPhoneActivity, httpResult.info, Toast.LENGTH_SHORT).show()

                        }
                    }

                })
    }

    private fun getOldCode(phone: String?) {
        EasyHttp.post("api/user/sendSmsCode")
                .params("mobile", phone)
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String) {
                        val jsonObject: JSONObject = JSON.parseObject(t)
                        val info = jsonObject.getString("info")
                        if (jsonObject.getIntValue("status") == 1) {
                            val timer: Timer = Timer()
                            oldTimer?.cancel()
                            oldTimer = timer
                            count = 60
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    count--
                                    if (count > 0) {
                                        runOnUiThread {
                                            tv_phone_oldcode.text = "${count}s"
                                            tv_phone_oldcode.isEnabled = false
                                        }
                                    } else {
                                        runOnUiThread {
                                            tv_phone_oldcode.text = "发送验证码"
                                            tv_phone_oldcode.isEnabled = true
                                            count = 60
                                            this.cancel()
                                            timer.cancel()
                                        }
                                    }
                                }
                            }, 0, 1000)
                        } else {
                            Toast.makeText(this@ModifyPhoneActivity, info, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }

    private fun getnewCode(phone: String) {
        EasyHttp.post("api/user/sendSmsCode")
                .params("mobile", phone)
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String) {
                        val jsonObject: JSONObject = JSON.parseObject(t)
                        val info = jsonObject.getString("info")
                        if (jsonObject.getIntValue("status") == 1) {
                            val timer: Timer = Timer()
                            newTimer?.cancel()
                            newTimer = timer
                            newCount = 60
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    newCount--
                                    if (newCount > 0) {
                                        runOnUiThread {
                                            tv_phone_newcode.text = "${newCount}s"
                                            tv_phone_newcode.isEnabled = false
                                        }
                                    } else {
                                        runOnUiThread {
                                            tv_phone_newcode.text = "发送验证码"
                                            tv_phone_newcode.isEnabled = true
                                            newCount = 60
                                            this.cancel()
                                            timer.cancel()
                                        }
                                    }
                                }
                            }, 0, 1000)
                        } else {
                            Toast.makeText(this@ModifyPhoneActivity, info, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        oldTimer?.cancel()
        newTimer?.cancel()
    }
}
