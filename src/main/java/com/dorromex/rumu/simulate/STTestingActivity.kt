/*
 * Runs a timed simulated exam one question at a time. onCreate reads the paper id, title and
 * minutes from the intent, records the start time, requests the first question and starts a
 * per-second countdown. Each answer is posted with the current question's ids, and the reply
 * either carries the next question or, with empty data, leads to the result screen. currentBean is
 * the shared state that every request reads and every reply replaces. Both buttons are disabled
 * while an answer request is pending. STTestCompleteActivity receives the paper id and the elapsed
 * milliseconds.
 */
package com.dorromex.rumu.simulate

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.AnswerBean
import com.dorromex.rumu.util.AnswerUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_sttesting.*

class STTestingActivity : AppCompatActivity() {

    // Seconds remaining, from the intent's minutes times 60, e.g. 90 minutes gives 5400, so the
    // timer runs 5400000 ms.
    private var leftTime: Long = 0
    // Wall-clock start; openTestComplete subtracts it to get elapsed milliseconds.
    private var startTestTime : Long  = 0
    private var title : String = ""
    private var exam_paper_id : String = ""
    private lateinit var countDownTimer : CountDownTimer
    // Starts as a default instance with id 0 until the first question arrives; the next button
    // checks this.
    private var currentBean = AnswerBean()
    // Set by the confirm dialog only when an answer is entered, so the reply to that final answer
    // opens the result screen without being parsed.
    var isSubmit: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks and the finish dialog from touching views after the activity is gone.
        countDownTimer.cancel()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sttesting)

        head_title_tv.text = "模拟考场"

        setUpListener()
        // Must precede the timer construction below, which reads leftTime, and the first request,
        // which reads exam_paper_id.
        getIntentData()
        startTestTime = System.currentTimeMillis()
        getTestStartData()
        // A 1000 ms interval gives one tick per second; dividing millisUntilFinished by 1000
        // truncates, e.g. 59500 shows 59 seconds.
        countDownTimer = object : CountDownTimer(leftTime * 1000, 1000) {
            override fun onFinish() {
               // When time runs out, a confirm dialog appears; only its confirm action opens the
               // result screen.
               XPopup.Builder(this@STTestingActivity)
                   .hasNavigationBar(false)
                   .isDestroyOnDismiss(true)
                   .asConfirm("模拟考试", "考试时间已到", "取消", "确认",
                       OnConfirmListener {
                           openTestComplete()
                       },
                       null,true).show()
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.e("1111111" , "countDownTimer  :  ${millisUntilFinished}")
                tv_test_time.text = AnswerUtil.secondToString(millisUntilFinished / 1000)
            }
        }
        countDownTimer.start()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener { finish() }
        bt_practice_next.setOnClickListener {
            // No question has loaded while currentBean is the empty default, so there is nothing
            // to answer yet.
            if (currentBean.id == 0) return@setOnClickListener
            // Disabling both buttons prevents sending the same answer twice while the request is
            // pending; the callback re-enables them.
            setButtonEnable(false)
            confirmCurrentAnswer()
        }

        bt_practice_confirm.setOnClickListener {
            XPopup.Builder(this@STTestingActivity)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .asConfirm("模拟考试", "确认交卷吗?", "取消", "确认",
                    OnConfirmListener {
                        // With no answer entered, nothing is sent and the result screen opens
                        // directly; otherwise the current answer is sent first.
                        if (ba_test_set.getUserAnswerd().length == 0) {
                            openTestComplete()
                        } else {
                            isSubmit = true
                            confirmCurrentAnswer()
                        }
                    },
                    null,false).show()
        }
    }

    private fun getIntentData() {
        exam_paper_id = intent.getStringExtra("exam_paper_id")
        title = intent.getStringExtra("title")
        // Multiplying the Int minutes by 60L widens the result to Long seconds.
        leftTime = intent.getIntExtra("leftTime" , 0) * 60L
        tv_test_title.text = title
    }

    private fun setButtonEnable(enable: Boolean) {
        bt_practice_next.isEnabled = enable
        bt_practice_confirm.isEnabled = enable
    }

    private fun getTestStartData() {
        EasyHttp.post("api/SimulationExam/getSimulationExamStart")
            .params("exam_paper_id", exam_paper_id)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException) {
                    Toast.makeText(this@STTestingActivity, e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    var status = json.getIntValue("status")

                    if (status == 1) {
                        currentBean = JSON.parseObject(json.getString("data"), AnswerBean::class.java)
                        setUpData()
                    } else {
                        Toast.makeText(this@STTestingActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    fun confirmCurrentAnswer() {
        EasyHttp.post("api/SimulationExam/getSimulationExamNext")
            .params("exam_paper_id", exam_paper_id)
            .params("paper_question_id", currentBean.id.toString())
            .params("exam_id", currentBean.exam_id.toString())
            .params("current_number", currentBean.current_number.toString())
            .params("user_answer", ba_test_set.getUserAnswerd())
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException) {
                    setButtonEnable(true)
                    Toast.makeText(this@STTestingActivity, e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    // While submitting, the reply body is ignored and the result screen opens.
                    if (isSubmit){
                        openTestComplete()
                        return
                    }
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    setButtonEnable(true)
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    var status = json.getIntValue("status")
                    if (status == 1) {
                        var data = json.getString("data")
                        // An empty data string means no questions remain, so the exam ends.
                        if (data.isNotEmpty()) {
                            currentBean = JSON.parseObject(data, AnswerBean::class.java)
                            setUpData()
                        } else {
                            openTestComplete()
                        }
                    } else {
                        Toast.makeText(this@STTestingActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    fun openTestComplete() {
        var intent = Intent(this@STTestingActivity, STTestCompleteActivity::class.java)
        intent.putExtra("exam_paper_id", exam_paper_id)
        // Elapsed time is in milliseconds, e.g. 30 minutes is 1800000; the result screen divides
        // it by 1000.
        intent.putExtra("answer_time", System.currentTimeMillis() - startTestTime)
        startActivity(intent)
        // Finishing removes the exam from the back stack, and onDestroy then cancels the timer.
        finish()
    }

    private fun setUpData() {
        tv_test_do.text = currentBean.current_number.toString()
        tv_test_all.text = "/" + currentBean.total_number

        setUpNewQuestion()

        // On the last question (e.g. 10 of 10), next is hidden and confirm is shown; nothing here
        // reverts this for earlier questions.
        if (currentBean.current_number == currentBean.total_number) {
            bt_practice_next.visibility = View.GONE
            bt_practice_confirm.visibility = View.VISIBLE
        }
    }

    private fun setUpNewQuestion() {
        // ba_test_set later supplies the answer through getUserAnswerd, which is sent in
        // confirmCurrentAnswer.
        ba_test_set.setNewData(currentBean)
    }

}
