package com.dorromex.rumu.mine.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.Config
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        head_title_tv.text = "设置"
        getMessageCount()
        setUpListener()
    }

    private fun setUpListener() {

        head_back_ly.setOnClickListener { finish() }
        rl_setting_message.setOnClickListener { startActivity(Intent(this, MessageListActivity::class.java)) }
        click_feedback.setOnClickListener { startActivity(Intent(this, FeedBackActivity::class.java)) }
        click_modify_phone.setOnClickListener { startActivity(Intent(this, ModifyPhoneActivity::class.java)) }
        click_modify_password.setOnClickListener { startActivity(Intent(this, ModifyPasswordActivity::class.java)) }
        bt_setting_logout.setOnClickListener {
            MyApp.myApp?.userBean = UserBean()
            Config.editor!!.putString("token", "")
            Config.editor!!.putString("user", JSON.toJSONString(UserBean()))
            Config.editor!!.commit()
            MyApp.myApp!!.easy_http_init()
            LiveEventBus.get<String>("logout").post("")
            finish()
        }
    }

    private fun getMessageCount() {
        EasyHttp.post("api/Message/getMessageNoSeeCount")
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String) {
                        var httpResult = JSON.parseObject(t, HttpResult::class.java)
                        if (httpResult.status == 1) {
                            val data = httpResult.data as Int
                            if (data > 0) {
                                tv_setting_count.visibility = View.VISIBLE
                                tv_setting_count.text = data.toString()
                            } else {
                                tv_setting_count.visibility = View.GONE
                            }
                        } else {
                            Toast.makeText(this@SettingActivity, httpResult.info, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }
}
