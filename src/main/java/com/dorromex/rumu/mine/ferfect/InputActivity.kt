/*
 * Edits one profile text field, either the nickname or the company name, chosen by the "type"
 * intent extra, and saves it with a POST. onCreate runs getIntentData first to fix the mode,
 * title, hint and starting text, then setUpListener wires the clear icon and the confirm button.
 * The button routes to changeNickName or changeWorkPlace by type. When the server answers with
 * status 1, the new value is posted on a LiveEventBus channel and the screen closes; any other
 * status toasts the server's info text and keeps the screen open.
 */
package com.dorromex.rumu.mine.ferfect

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_input.*

class InputActivity : AppCompatActivity() {

    // Mode flag read from the "type" extra: 0 means nickname and any other value means company
    // name. A caller that sends no extra gets nickname mode, because 0 is the default.
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)

        head_back_ly.setOnClickListener { finish() }

        // The order matters: getIntentData fills the field before the TextWatcher exists, so the
        // watcher never sees that first setText. This is why getIntentData sets the delete icon's
        // visibility itself.
        getIntentData()
        setUpListener()
    }

    private fun setUpListener() {
        et_input_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows the clear icon only while the field holds text, so emptying the field by
            // typing or by the icon hides it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    iv_inut_del.visibility = View.VISIBLE
                } else {
                    iv_inut_del.visibility = View.GONE
                }
            }
        })

        // Clearing goes through setText, which fires onTextChanged above and hides the icon.
        iv_inut_del.setOnClickListener { et_input_content.setText("") }

        bt_input_confirm.setOnClickListener {
            // Only a truly empty string is rejected, with a prompt that matches the mode. Text
            // made only of spaces is not trimmed and is sent as it is.
            if (et_input_content.text.toString().isEmpty()) {
                if (type == 0) {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "请输入工作单位", Toast.LENGTH_SHORT).show()
                }
            } else {
                if (type == 0) {
                    changeNickName()
                } else {
                    changeWorkPlace()
                }
            }
        }
    }

    // Sends the current field text as "nick_name". The text is read once here, so edits made while
    // the request is pending are not what gets cached and broadcast.
    private fun changeNickName() {
        val name = et_input_content.text.toString()
        EasyHttp.post("api/user/saveNickName")
            .params("nick_name", name)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@InputActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: String?) {
                    // The raw response is parsed into HttpResult. Only status 1 counts as success,
                    // and any other status shows bean.info.
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    if (bean.status == 1) {
                        Toast.makeText(this@InputActivity, "修改昵称成功", Toast.LENGTH_SHORT).show()
                        // Writes the cached user bean so screens that read MyApp later see the new
                        // name. The "nick_name" post reaches the observer in
                        // PerfectUserInfoActivity.
                        MyApp.myApp!!.userBean.nick_name = name
                        LiveEventBus.get<String>("nick_name").post(name)
                        finish()
                    } else {
                        Toast.makeText(this@InputActivity, bean.info, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    private fun changeWorkPlace() {
        // The text is captured once before the request, so the value posted on success is the one
        // that was sent.
        val company = et_input_content.text.toString()
        EasyHttp.post("api/user/saveCompanyName")
            .params("company_name", company)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@InputActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    if (bean.status == 1) {
                        Toast.makeText(this@InputActivity, "修改工作单位成功", Toast.LENGTH_SHORT).show()
                        // Posts to the "company_name" channel that PerfectUserInfoActivity
                        // observes, then closes the screen.
                        LiveEventBus.get<String>("company_name").post(company)
                        finish()
                    } else {
                        Toast.makeText(this@InputActivity, bean.info, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    /**
     * 获取传过来的数据修改界面
     */
    @SuppressLint("SetTextI18n")
    private fun getIntentData() {
        val userBean: UserBean = MyApp.myApp!!.userBean
        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            head_title_tv.text = "昵称"
            et_input_content.hint = "输入昵称"
            et_input_content.setText(userBean.nick_name)
        } else {
            head_title_tv.text = "工作单位"
            et_input_content.hint = "输入工作单位"
            // The nickname is copied into the field unconditionally, but the company name is set
            // only when it is non-empty, which leaves the hint visible otherwise.
            if (userBean.company_name.isNotEmpty()) {
                et_input_content.setText(userBean.company_name)
            }
        }
        if (et_input_content.text.toString().isNotEmpty()) {
            iv_inut_del.visibility = View.VISIBLE
        } else {
            iv_inut_del.visibility = View.GONE
        }
    }
}
