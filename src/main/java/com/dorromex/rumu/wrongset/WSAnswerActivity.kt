/*
 * Lets the user redo wrongly answered questions one at a time. onCreate wires the buttons and the
 * answer board, then the "type" extra picks a fetch of today's or all wrong questions. A
 * successful fetch fills answerBeanList and shows the first item. The board calls
 * userHasConfirmAnswer, which posts the answer and, on status 1, reveals the result panel. The
 * next button then moves currentIndex forward and loads the following question until the last one.
 */
package com.dorromex.rumu.wrongset

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.AnswerBean
import com.dorromex.rumu.answerquestion.BaseAnswerBoard
import com.lxj.xpopup.XPopup
import com.willy.ratingbar.ScaleRatingBar
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class WSAnswerActivity: AppCompatActivity(),
    BaseAnswerBoard.BaseAnswerBoardDelegate {
    /**
     * Filled only by the fetch callbacks, which append; nothing clears it, so each successful
     * fetch adds to what is already there.
     */
    private var answerBeanList: ArrayList<AnswerBean> = ArrayList<AnswerBean>()
    /**
     * Zero-based position of the shown question; the on-screen counter shows it plus one.
     */
    private var currentIndex = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wsanswer)
        // The listeners, delegate and business type are set first so they are in place before any
        // fetched question reaches the board.
        setUpListener()
        getIntentData()

    }

    private fun setUpListener() {
        findViewById<BaseAnswerBoard>(R.id.ba_answer_set).delegate = this
        findViewById<BaseAnswerBoard>(R.id.ba_answer_set)
            .businessType = BaseAnswerBoard.BusinessType.BUSINESS_WRONGSET
        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener{
            finish()
        }
        findViewById<Button>(R.id.bt_answer_next).setOnClickListener{
            changeToNext()
        }
        findViewById<TextView>(R.id.tv_answer_knowledge).setOnClickListener{
            showDialog()
        }
        findViewById<ImageView>(R.id.iv_answer_knowledge).setOnClickListener{
            showDialog()
        }

    }

    /**
     * Opens a KnowledgeDialog with the knowledge_point HTML of the question at currentIndex.
     */
    private fun showDialog() {
        val answerBean = answerBeanList.get(currentIndex)
        XPopup.Builder(this)
            .asCustom(
                KnowledgeDialog(
                    this,
                    answerBean.knowledge_point
                )
            )
            .show()
    }

    private fun getIntentData() {
        // A missing extra defaults to 0, today's set; values other than 0 and 1 leave the titles
        // unset and fetch nothing.
        val type = intent.getIntExtra("type", 0)
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.head_title_tv).text = "今日错题集"
                findViewById<TextView>(R.id.tv_answer_title).text = "今日错题"
                getDayWrongSetData()

            }
            1 -> {
                findViewById<TextView>(R.id.head_title_tv).text = "全部错题集"
                findViewById<TextView>(R.id.tv_answer_title).text = "全部错题"
                getAllWrongSetData()

            }
        }
    }

    private fun getAllWrongSetData() {
        EasyHttp.post("api/WrongQuestion/getAllUserWrongQuestionList")
            .execute(object :
                SimpleCallBack<String?>() {
                // Success means status 1: the "data" array is parsed into AnswerBean items,
                // appended and displayed; any other status shows the server's "info" text as a
                // toast.
                override fun onSuccess(data: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    val obj = JSON.parseObject(data)
                    val message = obj.getString("info")
                    // 联网成功
                    val status = obj.getIntValue("status")
                    if (status == 1) {
                        val beanList =
                            JSON.parseArray(obj.getString("data"), AnswerBean::class.java)
                        answerBeanList.addAll(beanList)
                        setUpData()
                    } else {
                        Toast.makeText(this@WSAnswerActivity, message, Toast.LENGTH_SHORT).show()

                    }

                }

                // Network failures are ignored, so the screen stays without questions.
                override fun onError(e: ApiException?) {

                }
            })
    }
    private fun getDayWrongSetData() {
        EasyHttp.post("api/WrongQuestion/getTodayUserWrongQuestionList")
            .execute(object :
                SimpleCallBack<String?>() {
                // Same handling as getAllWrongSetData; only the endpoint differs.
                override fun onSuccess(data: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    val obj = JSON.parseObject(data)
                    val message = obj.getString("info")
                    // 联网成功
                    val status = obj.getIntValue("status")
                    if (status == 1) {
                        val beanList =
                            JSON.parseArray(obj.getString("data"), AnswerBean::class.java)
                        answerBeanList.addAll(beanList)
                        setUpData()
                    } else {
                        Toast.makeText(this@WSAnswerActivity, message, Toast.LENGTH_SHORT).show()

                    }

                }

                override fun onError(e: ApiException?) {

                }
            })
    }



    private fun confirmCurrentAnswer() {
        val answerBean = answerBeanList.get(currentIndex)
        val userAnswer = findViewById<BaseAnswerBoard>(R.id.ba_answer_set).getUserAnswerd()
        // Sends the question id and the board's current answer; status 1 shows the result, while
        // other statuses and network errors show a toast.
        EasyHttp.post("api/WrongQuestion/makeWrongQuestion")
            .params("id",answerBean.id.toString())
            .params("user_answer",userAnswer)
            .execute(object :
                SimpleCallBack<String?>() {
                override fun onSuccess(data: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    val obj = JSON.parseObject(data)
                    val message = obj.getString("info")
                    // 联网成功
                    val status = obj.getIntValue("status")
                    if (status == 1) {
                        answerResult()
                    } else {
                        Toast.makeText(this@WSAnswerActivity, message, Toast.LENGTH_SHORT).show()

                    }

                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@WSAnswerActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
    private fun setUpData() {
        // An empty list leaves the screen without a question, so nothing here indexes into it.
        if (answerBeanList.size == 0) {
            return
        }
        // setUpNewQuestion overwrites this at once with currentIndex + 1; with 5 questions the
        // counter reads "1" and "/5".
        findViewById<TextView>(R.id.tv_answer_do).text = currentIndex.toString()
        findViewById<TextView>(R.id.tv_answer_all).text = "/" + answerBeanList.size.toString()
        setUpNewQuestion()
    }
    // BaseAnswerBoardDelegate
    override fun userHasConfirmAnswer(
    ) {
        confirmCurrentAnswer()
    }
    // 出现结果
    private fun answerResult() {
        // Reached only from a status 1 reply to confirmCurrentAnswer, so the result panel appears
        // only after the server accepted the answer.
        findViewById<BaseAnswerBoard>(R.id.ba_answer_set).userSelectIsRight()
        findViewById<LinearLayout>(R.id.ll_answer_result).visibility = View.VISIBLE
    }
    // 下一题
    private fun changeToNext() {
        // With 5 questions, indexes 0 to 3 advance; at index 4 the toast reports the last
        // question. The result panel is hidden before the next question loads.
        if (currentIndex < answerBeanList.size - 1) {
            findViewById<LinearLayout>(R.id.ll_answer_result).visibility = View.GONE
            currentIndex++
            setUpNewQuestion()
        } else {
            Toast.makeText(this, "已经是最后一题了!", Toast.LENGTH_SHORT).show()

        }
    }
    // 加载新题目
    private fun setUpNewQuestion() {
        findViewById<TextView>(R.id.tv_answer_do).text = (currentIndex + 1).toString()
        val answerBean = answerBeanList.get(currentIndex)
        findViewById<BaseAnswerBoard>(R.id.ba_answer_set).setNewData(answerBean)
        // The knowledge row and difficulty rating appear only when knowledge_point is non-empty;
        // otherwise the whole row is hidden.
        if(answerBean.knowledge_point.length>0){
            findViewById<RelativeLayout>(R.id.rl_answer_knowledge).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_answer_knowledge).text = "知识点:"+answerBean.knowledge_point
            findViewById<ScaleRatingBar>(R.id.simpleRatingBar).rating = answerBean.difficulty.toFloat()

        }else{
            findViewById<RelativeLayout>(R.id.rl_answer_knowledge).visibility = View.GONE
        }
    }

}
