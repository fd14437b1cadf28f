/*
 * Shows the signed-in user's avatar, nickname, company and birthday from MyApp.myApp's userBean
 * and lets each one be changed. Nickname and company edits open InputActivity with type 0 or 1,
 * and the new text comes back through the LiveEventBus "nick_name" and "company_name" observers,
 * not through an activity result. The avatar is picked with the picture selector and returns in
 * onActivityResult under request code 400, and changeUserIcon then uploads it. The birthday comes
 * from a date picker and is saved by changeBirthday. A label for an empty field stays hidden until
 * a value arrives.
 */
package com.dorromex.rumu.mine.ferfect

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.ImageLoader
import com.dorromex.rumu.util.SelectPicture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.body.ProgressResponseCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_perfect_user_info.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class PerfectUserInfoActivity : AppCompatActivity() {

    /**
     * Holds the media picked for the avatar. onActivityResult replaces it, and changeUserIcon
     * reads only index 0.
     */
    private var selectList: ArrayList<LocalMedia> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfect_user_info)

        head_title_tv.text = "完善信息"
        setUpListener()
        setUpData()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener { finish() }

        // The 400 passed here must match the request code checked in onActivityResult, or the
        // picked image is never uploaded.
        iv_perfect_edit.setOnClickListener {
            // 选择图片 1张
            SelectPicture.uploadMorePhoto(this, selectList, 1, 400)
        }

        rl_perfect_nickname.setOnClickListener {
            startActivity(
                Intent(this, InputActivity::class.java)
                    .putExtra("type", 0)
            )
        }

        rl_perfect_work.setOnClickListener {
            startActivity(
                Intent(this, InputActivity::class.java)
                    .putExtra("type", 1)
            )
        }

        ll_perfect_birthday.setOnClickListener { pickerViewShow() }

        // These observers are bound to this activity's lifecycle. They receive the values
        // InputActivity posts after a successful save, so the labels update without reloading
        // userBean.
        LiveEventBus.get<String>("nick_name")
            .observe(this, {
                // The label may have been GONE when the nickname was empty at load time.
                tv_perfect_nickname.visibility = View.VISIBLE
                tv_perfect_nickname.text = it
            })

        LiveEventBus.get<String>("company_name")
            .observe(this, {
                tv_perfect_work.visibility = View.VISIBLE
                tv_perfect_work.text = it
            })
    }

    /**
     * 设置界面内容
     */
    @SuppressLint("SetTextI18n")
    private fun setUpData() {
        // Each optional field is shown only when its cached value is non-empty and is hidden
        // otherwise. The avatar is loaded only when head_pic is set.
        val bean = MyApp.myApp!!.userBean

        if (bean.head_pic.isNotEmpty()) {
            ImageLoader.loadImage(this, riv_perfect_icon, bean.head_pic)
        }


        if (bean.nick_name.isNotEmpty()) {
            tv_perfect_nickname.visibility = View.VISIBLE
            tv_perfect_nickname.text = bean.nick_name
        } else {
            tv_perfect_nickname.visibility = View.GONE
        }

        if (bean.company_name.isNotEmpty()) {
            tv_perfect_work.visibility = View.VISIBLE
            tv_perfect_work.text = bean.company_name
        } else {
            tv_perfect_work.visibility = View.GONE
        }

        if (bean.user_birthday.isNotEmpty()) {
            tv_perfect_birthday.visibility = View.VISIBLE
            tv_perfect_birthday.text = bean.user_birthday
        } else {
            tv_perfect_birthday.visibility = View.GONE
        }
    }

    /**
     * 修改用户头像
     */
    private fun changeUserIcon() {
        // This needs at least one item. It is called only from onActivityResult, right after
        // selectList has been replaced with the selector's result.
        val media = selectList[0]
        val imageLocalFile: File
        // On Android Q and above, the file is taken from androidQToPath instead of path. The
        // preview is shown before the upload finishes, and a failed upload puts the saved avatar back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageLocalFile = File(media.androidQToPath)
            Glide.with(this).asBitmap().load(media.androidQToPath).into(riv_perfect_icon)
        } else {
            imageLocalFile = File(media.path)
            Glide.with(this).asBitmap().load(media.path).into(riv_perfect_icon)
        }

        // The single file is wrapped in a list because addFileParams takes a list under the
        // "image" key.
        val list = ArrayList<File>()
        list.add(imageLocalFile)

        EasyHttp.post("api/user/saveUserImg")
            .addFileParams("image", list, object : ProgressResponseCallBack {
                override fun onResponseProgress(
                    bytesWritten: Long,
                    contentLength: Long,
                    done: Boolean
                ) {
                    // Upload progress is only logged. Nothing in the UI follows it.
                    Log.e("---------", "---------- : finish : $done")
                }
            })
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    if (bean.status == 1) {
                        Toast.makeText(this@PerfectUserInfoActivity, "修改头像成功", Toast.LENGTH_SHORT)
                            .show()
                        // On success the avatar, the "head_pic" event and the cached userBean all
                        // take selectList[0].path, so later screens load the local path.
                        ImageLoader.loadImage(
                            this@PerfectUserInfoActivity,
                            riv_perfect_icon,
                            selectList.get(0).path
                        )
                        LiveEventBus.get<String>("head_pic").post(selectList.get(0).path)
                        MyApp.myApp!!.userBean.head_pic = selectList.get(0).path
                    } else {
                        Toast.makeText(this@PerfectUserInfoActivity, bean.info, Toast.LENGTH_SHORT)
                            .show()
                        // On a rejected upload the view is reloaded from the cached head_pic,
                        // which undoes the preview shown before the request.
                        ImageLoader.loadImage(this@PerfectUserInfoActivity, riv_perfect_icon, MyApp.myApp!!.userBean.head_pic)
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@PerfectUserInfoActivity, e!!.message, Toast.LENGTH_SHORT).show()
                    ImageLoader.loadImage(this@PerfectUserInfoActivity, riv_perfect_icon, MyApp.myApp!!.userBean.head_pic)
                }


            })
    }

    /**
     * The birthday label changes only after the server returns status 1. This method does not
     * write userBean.
     */
    private fun changeBirthday(userBirthday: String) {
        EasyHttp.post("api/user/saveUserBirthday")
            .params("user_birthday", userBirthday)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@PerfectUserInfoActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    val bean = JSON.parseObject(t, HttpResult::class.java)
                    if (bean.status == 1) {
                        Toast.makeText(this@PerfectUserInfoActivity, "修改出生日期成功", Toast.LENGTH_SHORT)
                            .show()
                        tv_perfect_birthday.visibility = View.VISIBLE
                        tv_perfect_birthday.text = userBirthday
                    } else {
                        Toast.makeText(this@PerfectUserInfoActivity, bean.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes, or a cancelled pick, are ignored.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            selectList.clear()
            // The result is cast to ArrayList because selectList is declared with that type.
            selectList = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>
            changeUserIcon()
        }
    }

    /**
     * 展示选择时间选择框
     */
    private fun pickerViewShow() {
        // The same pattern is used to parse the preset date and to format the picked date, so the
        // server gets strings such as 1990-05-03.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so this range runs from 1 February 1900 to 28 March
        // 2050.
        startDate[1900, 1] = 1
        val endDate = Calendar.getInstance()
        endDate[2050, 2] = 28
        try {
            // The picker always opens on 2020-02-28, not on the saved birthday. If parsing fails,
            // the empty catch leaves selectedDate at the current time.
            val date = format.parse("2020-02-28")
            selectedDate.time = date
        } catch (e: Exception) {

        }

        val pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ ->
                val userBirthday = format.format(date)
                changeBirthday(userBirthday)
            })
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setDividerColor(-0xdb5263)
            .isCyclic(false)
            .build()
        // The picker is shown with tv_perfect_birthday passed as its view argument.
        pvTime.show(tv_perfect_birthday)
    }
}
