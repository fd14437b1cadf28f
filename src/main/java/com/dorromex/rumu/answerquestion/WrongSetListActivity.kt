/*
 * Shows a paged list of wrongly answered questions from one of three sources, picked by the
 * launching intent's type: daily practice, a mock exam, or the VIP exam. onCreate reads the
 * intent, wires the adapter and calls getData, which dispatches to one of three POST requests.
 * Each request sends the page number p and passes a successful body to handleData. handleData
 * parses the data object into dataBean, and setUpData merges its list into answerBeanList and
 * shows the two counts. The field p is shared by the refresh gesture, the load-more gesture and
 * every failure path.
 */
package com.dorromex.rumu.answerquestion

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dorromex.rumu.R
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_wrong_set_list.*

//错题重做列表
class WrongSetListActivity : AppCompatActivity() {
    // Sent by the mock and VIP requests only. It stays 0 when the intent has no type extra.
    private var exam_paper_id = 0
    // Any value other than 0 or 1 falls through to the VIP request in getData.
    private var type = 0//0每日练习错题重做 1模拟考试 2 开通VIP考试

    // Holds the last parsed response. setUpData reads its list and counts and is called only right
    // after this field is set.
    private var dataBean: WrongSetListBean? = null
    private var wrongSetAdapter= WrongSetListAdapter()
    // Holds the rows gathered across pages. The item click handler indexes it by adapter position,
    // so it must stay in the same order as the adapter's data.
    private var answerBeanList= ArrayList<AnswerBean>()
    // Page number, starts at 1; pull-to-refresh resets it to 1 and load-more increments it before
    // the request, and back again when that request fails.
    private var p=1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_set_list)
        head_title_tv.text="错题列表"
        head_back_ly.setOnClickListener { finish() }
        getIntentData()
        setUpRecyclerView()
        getData()
        smartrefresh.setOnRefreshListener(OnRefreshListener {
            p=1
            getData()
        })
        smartrefresh.setOnLoadMoreListener(OnLoadMoreListener {
            p++
            getData()
        })
    }

    // Example: type 2 posts to the VIP endpoint with exam_paper_id and the current p.
    private fun getData() {
        when(type) {
            0->getPracticeWrongSetData()
            1->getSimulateWrongSetData()
            else->getVIPWrongSetData()
        }

    }

    private fun getIntentData() {
        // Both extras are read only when type is present, so an intent that carries exam_paper_id
        // alone leaves both fields at 0.
        if(intent.hasExtra("type")){
            type=intent.getIntExtra("type",0)
            exam_paper_id=intent.getIntExtra("exam_paper_id",0)
        }
    }

    private fun setUpRecyclerView() {
        rv_wrong.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_wrong.adapter=wrongSetAdapter
        wrongSetAdapter.setOnItemClickListener { adapter, view, position ->
            var intent=Intent(this, WrongSetActivity::class.java)
            // The row is looked up by the clicked position in answerBeanList, which is the same
            // list the adapter was last given.
            intent.putExtra("answerBean",answerBeanList[position])
            intent.putExtra("BusinessType",BaseAnswerBoard.BusinessType.BUSINESS_SHOW)
            startActivity(intent)
        }
    }

    private fun getVIPWrongSetData() {
        EasyHttp.post("api/Exam/endMakeVipExamWrongList")
            .params("exam_paper_id","$exam_paper_id")
            .params("p","$p")
            .execute(object :SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    // A null body throws here and never reaches handleData.
                    handleData(t!!)
                }
                // Both spinners are stopped on error because the failed request may have come from
                // either gesture; a failed load-more rolls p back so the page is asked for again.
                override fun onError(e: ApiException?) {
                    if (p > 1) p--
                    smartrefresh.finishLoadMore()
                    smartrefresh.finishRefresh()
                    Toast.makeText(this@WrongSetListActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
    private fun getSimulateWrongSetData() {
        EasyHttp.post("api/SimulationExam/getWrongQuestionList")
            .params("exam_paper_id","$exam_paper_id")
            .params("p","$p")
            .execute(object :SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    handleData(t!!)
                }
                override fun onError(e: ApiException?) {
                    if (p > 1) p--
                    smartrefresh.finishLoadMore()
                    smartrefresh.finishRefresh()
                    Toast.makeText(this@WrongSetListActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })

    }
    // Example: after a load-more moves p to 3, a reply whose status is not 1 shows its info text
    // and sets p back to 2, so the next load-more asks for page 3 again.
    private fun handleData(t:String){
        Log.e(" category "," current thread : " +Thread.currentThread())
        // Both spinners stop before parsing, so they end even when the status is not 1.
        smartrefresh.finishLoadMore()
        smartrefresh.finishRefresh()
        val jsonObject=JSON.parseObject(t)
        val msg=jsonObject.getString("info")
        if (jsonObject.getIntValue("status")==1){
            dataBean= JSON.parseObject(jsonObject.getString("data"),WrongSetListBean::class.java)
            setUpData()
        }else{
            if (p > 1) p--
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        }

    }
    // This is the only request without exam_paper_id; it pages by p alone.
    private fun getPracticeWrongSetData() {
        EasyHttp.post("api/DailyPractice/getDailyPracticeWrongList")
            .params("p","$p")
            .execute(object :SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    handleData(t!!)
                }
                override fun onError(e: ApiException?) {
                    if (p > 1) p--
                    smartrefresh.finishLoadMore()
                    smartrefresh.finishRefresh()
                    Toast.makeText(this@WrongSetListActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun setUpData() {
        // Page 1 replaces the rows, and later pages append to them.
        if (p==1){
            answerBeanList.clear()
        }
        // For daily practice the list is cleared on every page, so each response replaces the rows
        // instead of appending.
        if (type==0)answerBeanList.clear()
        answerBeanList.addAll(dataBean!!.list)
        // The adapter is handed the same answerBeanList each time, so it shows the merged rows.
        wrongSetAdapter.setNewData(answerBeanList)
        // Both counters show the numbers from the latest response, not a sum over pages.
        tv_wrong_count.text=dataBean!!.total_number.toString()
        tv_wrong_wrong.text=dataBean!!.wrong_number.toString()

    }
}
