/*
 * Runs the daily practice: it fetches the question list, shows the first question on the board
 * view, then submits each answer and moves on only when the reply's status is 1. currentIndex and
 * answerBeanList are the shared state; getPracticeData fills the list and the index only grows,
 * advanced in confirmCurrentAnswer's success callback. After the last answer is accepted it opens
 * the completion screen and finishes itself. Every reply is parsed as a JSON object and read for
 * status, info and, for the list, data.
 */
package com.dorromex.rumu.answerquestion

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_practice.*

class PracticeActivity : AppCompatActivity() {

    private var currentIndex = 0
    private val answerBeanList = ArrayList<AnswerBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        head_title_tv.text = "每日一练"
        getIntentData()
        setUpListener()

        // The request is made after the listeners are set up; they stay inert until this call
        // fills the list.
        getPracticeData()
    }

    private fun getIntentData(){
        if (intent.hasExtra("title")){
            tv_practice_title.text = intent.getStringExtra("title")
        }
    }

    private fun setUpListener(){
        head_back_ly.setOnClickListener {
            finish()
        }

        // Next and confirm do the same thing; both do nothing until the list has loaded, and are
        // disabled until the request returns so a double tap cannot submit twice or skip a question.
        bt_practice_next.setOnClickListener {
            if (answerBeanList.isEmpty()) return@setOnClickListener
            setButtonEnable(false)
            confirmCurrentAnswer()
        }

        bt_practice_confirm.setOnClickListener {
            if (answerBeanList.isEmpty()) return@setOnClickListener
            setButtonEnable(false)
            confirmCurrentAnswer()
        }
    }

    // Both buttons are toggled together because either one submits.
    private fun setButtonEnable(enable: Boolean) {
        bt_practice_next.isEnabled = enable
        bt_practice_confirm.isEnabled = enable
    }

    private fun confirmCurrentAnswer() {
        // Only called once the list has loaded; the listeners ignore taps before that.
        val answerBean = answerBeanList.get(currentIndex)
        // The question's id and the board's current answer are captured here. The success callback
        // relies on currentIndex still pointing at this question, which holds because no second
        // submit can start meanwhile.
        EasyHttp.post("api/DailyPractice/makeDailyPractice")
            .params("id", answerBean.id.toString())
            .params("user_answer", ba_practice.getUserAnswerd())
            .execute(object : SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    // The buttons are re-enabled before the status check so that a rejected answer
                    // can be resubmitted.
                    setButtonEnable(true)
                    val json = JSON.parseObject(t)
                    val msg = json.getString("info")
                    if (json.getIntValue("status") == 1){
                        // Example: with 5 questions, accepting indices 0 to 3 advances to the next
                        // question; accepting index 4 opens the completion screen.
                        if (currentIndex < answerBeanList.size - 1){
                            currentIndex++
                            setUpNewQuestion()
                        }
                        else{
                            val intent = Intent(this@PracticeActivity, AnswerCompleteActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                    else{
                        // For a rejected answer the index stays put and info is shown, so the same
                        // question can be answered again.
                        Toast.makeText(this@PracticeActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    setButtonEnable(true)
                    // The exception is assumed to be non-null; the buttons come back first so the
                    // user can retry.
                    Toast.makeText(this@PracticeActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun getPracticeData(){
        EasyHttp.post("api/DailyPractice/getDailyPracticeList")
            .execute(object : SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    val json = JSON.parseObject(t)
                    val msg = json.getString("info")
                    if (json.getIntValue("status") == 1){
                        // The data field is parsed as an array of AnswerBean and appended to the
                        // list, which is still empty here because no other code fills it.
                        val beanList = JSON.parseArray(json.getString("data"), AnswerBean::class.java)
                        answerBeanList.addAll(beanList)
                        // An empty result closes the screen, because setUpNewQuestion would
                        // otherwise read past the end of the list.
                        if (answerBeanList.size == 0){
                            Toast.makeText(this@PracticeActivity, "每日一练当前分类没有添加题库",
                                    Toast.LENGTH_SHORT).show()
                            finish()
                            return
                        }
                        setUpData()
                    }
                    else{
                        // On a non-1 status the info is shown and the list stays empty.
                        Toast.makeText(this@PracticeActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }

                // A load failure is shown; the screen stays empty and its buttons do nothing.
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@PracticeActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun setUpData(){
        // Only the total goes here, as "/" plus the size, for example "/10"; setUpNewQuestion
        // writes the current number.
        tv_practice_count.text = "/" + answerBeanList.size
        setUpNewQuestion()

    }

    private fun setUpNewQuestion(){
        val answerBean = answerBeanList.get(currentIndex)
        ba_practice.setNewData(answerBean)
        // The number is shown one-based, so index 0 displays "1".
        tv_practice_index.text = "${(currentIndex + 1)}"

        // On the last question the next button is swapped for confirm. It is never swapped back,
        // since the index only grows.
        if (currentIndex == answerBeanList.size - 1){
            bt_practice_next.visibility = View.GONE
            bt_practice_confirm.visibility = View.VISIBLE
        }
    }
}
