/*
 * Shows the result screen after a simulated exam. It reads the paper id and elapsed time from the
 * intent, then sends two independent requests. One submits the paper and fills the count, correct,
 * wrong and time labels from the reply. The other fetches related questions into the recycler
 * view. Both replies are JSON with status, info and data: status 1 is handled as success, and any
 * other value shows info in a toast. Tapping a row opens that question in show mode, while the
 * wrong-set button opens the list screen and finishes this one.
 */
package com.dorromex.rumu.simulate

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.AnswerBean
import com.dorromex.rumu.answerquestion.BaseAnswerBoard
import com.dorromex.rumu.answerquestion.WrongSetActivity
import com.dorromex.rumu.answerquestion.WrongSetListActivity
import com.dorromex.rumu.util.AnswerUtil
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_sttest_complete.*

class STTestCompleteActivity : AppCompatActivity() {

    // Filled by getRelevantData and indexed by the click listener's position, so it must stay in
    // step with the adapter's data.
    private var dataList: ArrayList<AnswerBean> = ArrayList()
    private var adapter: RelevantAdapter = RelevantAdapter()
    private var exam_paper_id: String = ""
    // Elapsed milliseconds given by the caller; divided by 1000 before formatting, e.g. 125999 ms
    // becomes 125 seconds.
    private var answer_time: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sttest_complete)

        head_title_tv.text = "提交答卷"

        head_back_ly.setOnClickListener { finish() }

        // Must run before both requests below, because they read exam_paper_id and answer_time.
        getIntentData()

        // 习题结果
        confirmTestResult()

        // 关联错题
        setUpRecyclerView()
        getRelevantData()

        click_wrongset.setOnClickListener {
            var intent = Intent(this, WrongSetListActivity::class.java)
            intent.putExtra("type", 1)
            // The id is kept as a string for the requests and converted to Int only here.
            intent.putExtra("exam_paper_id", exam_paper_id.toInt())
            startActivity(intent)
            finish()
        }
    }

    private fun setUpRecyclerView() {
        rv_relevant.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_relevant.adapter = adapter

        // Indexing dataList by position matches the adapter, because the same list is handed to
        // setNewData.
        adapter.setOnItemClickListener { _, _, position ->
            var bean = dataList.get(position)
            var intent = Intent(this, WrongSetActivity::class.java)
            intent.putExtra("answerBean", bean)
            intent.putExtra("BusinessType", BaseAnswerBoard.BusinessType.BUSINESS_SHOW)
            startActivity(intent)
        }
    }

    private fun getIntentData() {
        exam_paper_id = intent.getStringExtra("exam_paper_id")
        answer_time = intent.getLongExtra("answer_time", 0)
    }

    private fun confirmTestResult() {
        EasyHttp.post("api/SimulationExam/submitTestPaper")
            .params("exam_paper_id", exam_paper_id)
            .params("answer_time", AnswerUtil.secondToString(answer_time / 1000))
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException) {
                    Toast.makeText(this@STTestCompleteActivity, e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    var status = json.getIntValue("status")
                    // Only status 1 is parsed into a TestCompleteBean; anything else just shows
                    // the server's info text.
                    if (status == 1) {
                        var data = JSON.parseObject(json.getString("data"), TestCompleteBean::class.java)
                        setUpUI(data)
                    } else {
                        Toast.makeText(this@STTestCompleteActivity, info, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun getRelevantData() {
        EasyHttp.post("api/SimulationExam/getRelatedQuestionList")
            .params("exam_paper_id", exam_paper_id)
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException) {
                    Toast.makeText(this@STTestCompleteActivity, e.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    Log.e(" category ", " current thread : " + Thread.currentThread())
                    var json = JSON.parseObject(t)
                    var info = json.getString("info")
                    var status = json.getIntValue("status")
                    if (status == 1) {
                        var data = JSON.parseArray(json.getString("data"), AnswerBean::class.java)
                        // addAll appends, so rows from an earlier reply would remain; the same
                        // list object is then given to the adapter.
                        dataList.addAll(data)

                        adapter.setNewData(dataList)

                    } else {
                        Toast.makeText(this@STTestCompleteActivity, info, Toast.LENGTH_SHORT).show()
                    }

                }
            })
    }

    private fun setUpUI(data: TestCompleteBean) {
        // Each count gets the unit suffix appended, while answer_time is shown exactly as the
        // server formatted it.
        tv_complete_count.text = data.total_number.toString() + "题"
        tv_complete_correct.text = data.correct_number.toString() + "题"
        tv_complete_wrong.text = data.wrong_number.toString() + "题"
        tv_complete_time.text = data.answer_time
    }

    // Target for fastjson parsing of the submit reply's data; any key absent from the JSON keeps
    // its 0 or empty-string default.
    class TestCompleteBean {
        var correct_number: Int = 0
        var total_number: Int = 0
        var wrong_number: Int = 0
        var answer_time: String = ""
    }
}
