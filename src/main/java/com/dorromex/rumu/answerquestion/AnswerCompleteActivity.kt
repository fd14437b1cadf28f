/*
 * Ends an answer session and shows its summary. On creation the intent decides which endpoint is
 * called: an "exam_paper_id" extra selects the VIP exam path with the wrong-answer analysis title,
 * and its absence selects the daily practice path with the submit title. Both requests parse the
 * same status/info/data envelope and pass the data object to setUpUI, which fills the rate,
 * progress and counts. The stored paper id is forwarded again when the user opens the wrong-answer
 * list.
 */
package com.dorromex.rumu.answerquestion

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_answer_complete.*

/**
 * 结束答卷 提交答卷
 */
class AnswerCompleteActivity : AppCompatActivity() {

    // 0 means no paper id arrived; the wrong-set button then forwards no extras.
    private var exam_subject_id = 0  //科目ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_complete)

        // Must follow setContentView because it writes head_title_tv and starts the request whose
        // callback fills the views.
        getIntentData()

        head_back_ly.setOnClickListener {
            finish()
        }
        click_wrongset.setOnClickListener {
            var intent = Intent(this, WrongSetListActivity::class.java)
            // The list gets type 2 and the id only when a paper id was read; otherwise it opens
            // with its own defaults.
            if (exam_subject_id != 0) {
                intent.putExtra("type", 2)
                intent.putExtra("exam_paper_id", exam_subject_id)
            }
            startActivity(intent)
            // Closing this screen means going back from the list skips the summary.
            finish()
        }
    }

    private fun getIntentData() {

        if(intent.hasExtra("exam_paper_id")) {
            exam_subject_id = intent.getIntExtra("exam_paper_id", 0)
            head_title_tv.text = "错题解析"
            vipConfirmComplete()
        }else {
            head_title_tv.text = "提交答卷"
            confirmComplete()
        }
    }


    private fun vipConfirmComplete() {
        // The paper id is sent as a string form parameter; the body comes back as a raw String for
        // fastjson.
        EasyHttp.post("api/Exam/endMakeVipExam")
                .params("exam_paper_id", exam_subject_id.toString())
                .execute(object : SimpleCallBack<String>() {
                    override fun onSuccess(t: String) {
                        Log.e(" category ", " current thread : " + Thread.currentThread());

                        val jsonObject = JSON.parseObject(t)
                        val info = jsonObject.getString("info")
                        val status = jsonObject.getIntValue("status")
                        // Status 1 marks success with the summary in data; any other status only
                        // shows the server's info text.
                        if (status == 1) {
                            val bean = JSON.parseObject(jsonObject.getString("data"), AnswerCompleteBean::class.java)
                            setUpUI(bean)
                        }else{
                            Toast.makeText(this@AnswerCompleteActivity, info, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: ApiException) {
                        // On failure only a toast appears; the views keep their layout defaults.
                        Toast.makeText(this@AnswerCompleteActivity, e.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun confirmComplete() {
        // Same flow as vipConfirmComplete but posts with no parameters.
        EasyHttp.post("api/DailyPractice/endDailyPractice")
                .execute(object : SimpleCallBack<String>() {
                    override fun onSuccess(t: String) {
                        Log.e(" category ", " current thread : " + Thread.currentThread());

                        val jsonObject = JSON.parseObject(t)
                        val info = jsonObject.getString("info")
                        val status = jsonObject.getIntValue("status")
                        if (status == 1) {
                            val bean = JSON.parseObject(jsonObject.getString("data"), AnswerCompleteBean::class.java)
                            setUpUI(bean)
                        }else{
                            Toast.makeText(this@AnswerCompleteActivity, info, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: ApiException) {
                        Toast.makeText(this@AnswerCompleteActivity, e.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun setUpUI(bean: AnswerCompleteBean) {
        // A one-character rate such as "8" is a bare number, so "%" is appended and 8 is used
        // directly; a longer value such as "85%" is shown as is and its last character is cut,
        // giving 85 for the progress.
        if (bean.correct_rate.length <= 1) {
            tv_complete_process.text = "${bean.correct_rate}%"
            cp_complete_process.setProgress(bean.correct_rate.toInt())
        } else {
            tv_complete_process.text = "${bean.correct_rate}"
            cp_complete_process.setProgress(bean.correct_rate.substring(0, bean.correct_rate.length - 1).toInt())
        }

        // The counts arrive as strings and are shown with the 题 (question) suffix.
        tv_complete_count.text = "${bean.answers_count}题"
        tv_complete_correct.text = "${bean.correct_count}题"
        tv_complete_wrong.text = "${bean.error_count}题"
    }
}
