/*
 * Lists the question banks from getVipExamPagerList and opens SubjectAnswerActivity for a tapped
 * bank. The reply's data is parsed into Subject rows, copied into subjectList and handed to
 * SubjectAdapter. Clicks look the row up in subjectList by position, so the list and the adapter
 * must hold the same order. Tapping a bank with no questions only shows a toast.
 */
package com.dorromex.rumu.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.luck.picture.lib.tools.ToastUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class ChooseSubjectActivity : AppCompatActivity() {

    private val adapter = SubjectAdapter()

    /**
     * Backing list for click lookups; it is replaced in full on each successful load.
     */
    private val subjectList = ArrayList<Subject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the feedback screen's layout, so the list lives in rv_feedback_list.
        setContentView(R.layout.activity_myfeed_back)
        findViewById<TextView>(R.id.head_title_tv).text = "题库列表"
        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener { finish() }
        setUpRecyclerView()
        getSubjectList()
    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_feedback_list).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_feedback_list).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val subject = subjectList[position]
            // An exam_count of 0 or less blocks opening the answer screen.
            if (subject.exam_count<=0){
                ToastUtils.s(this,"试卷题目为空!")
                return@setOnItemClickListener
            }
            val intent = Intent(this, SubjectAnswerActivity::class.java)
            intent.putExtra("title", subject.subject_name)
            // The extra named exam_subject_id carries the row's id, while paper_question_id
            // carries the row's exam_subject_id.
            intent.putExtra("exam_subject_id", subject.id)
            intent.putExtra("paper_question_id", subject.exam_subject_id)
            startActivity(intent)
        }
    }

    private fun getSubjectList() {
        EasyHttp.post("api/Exam/getVipExamPagerList")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(responseText: String) {
                    val response = JSON.parseObject(responseText, HttpResult::class.java)
                    // Status 1 means data holds the array of subjects; any other status shows the
                    // server's info text and keeps the old list.
                    if (response.status == 1) {
                        val data = response.data
                        val list = JSON.parseArray(data.toString(), Subject::class.java)
                        subjectList.clear()
                        subjectList.addAll(list)
                        adapter.setNewData(subjectList)
                    } else {
                        Toast.makeText(this@ChooseSubjectActivity, response.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@ChooseSubjectActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    class Subject {
        /**
         * The JSON key name fills subject_name; the other fields bind by their own names.
         */
        @JSONField(name = "name")
        var subject_name = ""
        var id = 0
        var exam_count = 0
        var exam_subject_id = 0

    }


}
