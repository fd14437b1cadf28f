/*
 * Lets the user change the login password by entering the old password and then the new one twice.
 * Tapping confirm checks the three fields in order and stops at the first empty one with a
 * matching toast. Only when all three are filled does it post them to the change-password
 * endpoint. A status of 1 shows a success toast and closes the screen; any other status keeps the
 * screen open and shows the server's info text.
 */
package com.dorromex.rumu.mine.setting

import android.os.Bundle
import android.widget.Button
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

/**
 * 修改密码Activity
 */

class ModifyPasswordActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        findViewById<TextView>(R.id.head_title_tv).text = "修改登录密码"
        setUpListener()

    }

    private fun setUpListener() {

        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.bt_reset_confirm).setOnClickListener {
            // The checks run old, new, then repeat, so if all three are empty only 请输入原密码 appears.
            if (findViewById<EditText>(R.id.tv_reset_old).text.toString().isEmpty()){
                Toast.makeText(this,"请输入原密码",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.tv_reset_new).text.toString().isEmpty()){
                Toast.makeText(this,"请输入新密码",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.tv_reset_again).text.toString().isEmpty()){
                Toast.makeText(this,"请再次输入新密码",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            modifyPassword()

        }
    }

    private fun modifyPassword() {
        // Field values are read when the request is built, so whatever is in the boxes after
        // validation passes is what gets posted.
        EasyHttp.post("api/user/changePassword")

                .params("old_password", findViewById<EditText>(R.id.tv_reset_old).text.toString()) //旧密码

                .params("new_password", findViewById<EditText>(R.id.tv_reset_new).text.toString()) //新密码

                .params("new_password_confirm", findViewById<EditText>(R.id.tv_reset_again).text.toString()) //确认新密码

                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                    }

                    override fun onSuccess(t: String?) {
                        val result = JSON.parseObject(t,HttpResult::class.java)
                        if (result.status == 1){
                            Toast.makeText(this@ModifyPasswordActivity,"修改密码成功",Toast.LENGTH_SHORT).show()
                            // The screen closes only on success, so after a rejected attempt the
                            // entered values stay in place and the user can correct them.
                            finish()
                        }else{
                            Toast.makeText(this@ModifyPasswordActivity,result.info,Toast.LENGTH_SHORT).show()
                        }

                    }

                })
    }
}
