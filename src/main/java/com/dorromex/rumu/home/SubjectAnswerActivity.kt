/*
 * Runs a paper of questions one at a time against the server. On creation it reads the paper id
 * from the intent and posts a start request. Each successful response is parsed with fastjson into
 * currentBean, which drives the counter, the answer board and the knowledge row. When the user
 * confirms, the board calls userHasConfirmAnswer, which submits the answer and, on status 1,
 * reveals the result panel. The next button either fetches the following question or, once
 * current_number has reached total_number, opens the completion screen. currentBean is the shared
 * state: the next and confirm requests read from it, and each successful fetch replaces it.
 */
package com.dorromex.rumu.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.AnswerBean
import com.dorromex.rumu.answerquestion.AnswerCompleteActivity
import com.dorromex.rumu.answerquestion.BaseAnswerBoard
import com.dorromex.rumu.wrongset.KnowledgeDialog
import com.lxj.xpopup.XPopup
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_wsanswer.*

class SubjectAnswerActivity: AppCompatActivity(), BaseAnswerBoard.BaseAnswerBoardDelegate {

    // Filled from the intent in getIntentData and sent as exam_paper_id by the start request;
    // stays 0 when the extra is absent.
    private var exam_subject_id = 0
    // Starts as an empty AnswerBean, so the click handlers can read it before the first response
    // arrives; it is replaced whole on each successful start or next fetch.
    private var currentBean: AnswerBean = AnswerBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wsanswer)
        head_title_tv.text = "Vip题库"
        setUpListener()
        // Must run before getTestStartData, because the start request reads exam_subject_id.
        getIntentData()
        getTestStartData()
    }

    private fun setUpListener() {
        // Registering the delegate is what routes the board's confirm action to
        // userHasConfirmAnswer.
        ba_answer_set.delegate = this
        ba_answer_set.businessType = BaseAnswerBoard.BusinessType.BUSINESS_WRONGSET
        head_back_ly.setOnClickListener {
            finish()
        }
        bt_answer_next.setOnClickListener {
            changeToNext()
        }

        // The knowledge text and its icon open the same dialog.
        tv_answer_knowledge.setOnClickListener {
            showDialog()
        }

        iv_answer_knowledge.setOnClickListener {
            showDialog()
        }

    }

    private fun showDialog() {
        // Shows the analysis of whichever question is currently loaded in currentBean.
        XPopup.Builder(this).asCustom(KnowledgeDialog(this, currentBean.analysis)).show()
    }

    private fun getIntentData() {
        if (intent.hasExtra("title")) {
            tv_answer_title.text = intent.getStringExtra("title")
        }
        exam_subject_id = intent.getIntExtra("exam_subject_id", 0)
    }
    private fun getTestStartData() {
        EasyHttp.post("api/Exam/getExamVipPaperStart").params("exam_paper_id",exam_subject_id.toString()).execute<String>(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?) {

            }

            override fun onSuccess(t: String) {
                Log.e(" category ", " current thread : ${Thread.currentThread()}")
                var json = JSON.parseObject(t)
                var info = json.getString("info")
                // Only status 1 counts as success; any other status shows the server's info text
                // as a toast.
                if (json.getIntValue("status") == 1) {
                    var dataStr = json.getString("data")
                    currentBean = JSON.parseObject(dataStr, AnswerBean::class.java)
                    setUpData()
                } else {
                    Toast.makeText(this@SubjectAnswerActivity, info, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun getNextData() {
        // Identifies the question just shown by paper id, exam id, current_number and question id,
        // and sends the board's current answer with them. The response replaces currentBean in the
        // same way as the start request.
        EasyHttp.post("api/Exam/getExamVipPaperNext").params("exam_paper_id",currentBean.exam_paper_id.toString())
            .params("exam_id",currentBean.exam_id.toString())
            .params("current_number",currentBean.current_number.toString())
            .params("paper_question_id",currentBean.id.toString())
            .params("user_answer",ba_answer_set.getUserAnswerd())
            .execute<String>(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {

                }

                override fun onSuccess(t: String) {
                    Log.e(" category ", " current thread : ${Thread.currentThread()}")
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    if (json.getIntValue("status") == 1) {
                        var dataStr = json.getString("data")
                        currentBean = JSON.parseObject(dataStr, AnswerBean::class.java)
                        setUpData()
                    } else {
                        Toast.makeText(this@SubjectAnswerActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    // Submits the board's answer for the current exam. Success only reveals the result panel; the
    // next question is fetched separately through the next button.
    private fun confirmCurrentAnswer() {
        EasyHttp.post("api/Exam/makeVipExam").params("exam_id",currentBean.exam_id.toString())
            .params("user_answer",ba_answer_set.getUserAnswerd())
            .params("exam_paper_id",currentBean.exam_paper_id.toString())
            .execute<String>(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@SubjectAnswerActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String) {
                    Log.e(" category ", " current thread : ${Thread.currentThread()}")
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    if (json.getIntValue("status") == 1) {
                        answerResult()
                    } else {
                        Toast.makeText(this@SubjectAnswerActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun setUpData() {
        tv_answer_do.text = currentBean.current_number.toString()
        // Together with tv_answer_do this reads as, for example, 3 and /10.
        tv_answer_all.text = "/" + currentBean.total_number
        setUpNewQuestion()
    }

    private fun answerResult() {
        // The board marks the user's selection, then the result panel is shown; changeToNext hides
        // the panel again before fetching.
        ba_answer_set.userSelectIsRight()
        ll_answer_result.visibility = View.VISIBLE
    }

    private fun changeToNext() {
        // For example, at 3 of 10 it hides the result and fetches question 4. At 10 of 10 it opens
        // AnswerCompleteActivity with the paper id instead, without finishing this activity.
        if (currentBean.current_number < currentBean.total_number) {
            ll_answer_result.visibility = View.GONE
            getNextData()
        } else {
            val intent = Intent(this, AnswerCompleteActivity::class.java)
            intent.putExtra("exam_paper_id",currentBean.exam_paper_id)
            startActivity(intent)
        }
    }

    private fun setUpNewQuestion() {
        tv_answer_do.text = currentBean.current_number.toString()
        ba_answer_set.setNewData(currentBean)
        // An empty knowledge_point hides the whole knowledge row, including the rating bar.
        if (currentBean.knowledge_point.length > 0) {
            rl_answer_knowledge.visibility = View.VISIBLE
            tv_answer_knowledge.text = "知识点:"+currentBean.knowledge_point
            simpleRatingBar.setRating(currentBean.difficulty.toFloat())
        }else{
            rl_answer_knowledge.visibility = View.GONE
        }
        // On the last question the next button is relabelled, matching the branch in changeToNext
        // that ends the paper.
        if (currentBean.current_number == currentBean.total_number) {
            bt_answer_next.text = "结束答题"
        }
    }

    // Called by the board through the delegate set in setUpListener.
    override fun userHasConfirmAnswer() {
       confirmCurrentAnswer()
    }
}
