/*
 * Shows the simulation exam subject list. onCreate wires the back button and the list, then posts
 * a request for the list. A successful response is parsed into dataBean, which fills the title and
 * the adapter. Tapping a row opens STRoomActivity for that row's id. Item clicks read dataBean,
 * which is set only by a successful response.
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
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_stlist.*

class STListActivity: AppCompatActivity() {
    var id: String = ""
    // Null until the list request succeeds and its status equals 1.
    private var dataBean: STListBean? = null
    private var adapter = STListAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stlist)
        head_title_tv.text = "模拟考场"

        setUpListener()
        setUpRecyclerView()

        getSimulateTestListData()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener {
            finish()
        }
    }

    private fun setUpRecyclerView() {
        rv_stlist.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_stlist.adapter = adapter

        // Rows exist only after setUpData hands dataBean's list to the adapter, so position
        // indexes that same list.
        adapter.setOnItemClickListener { adapter, view, position ->
            val result = dataBean!!.list[position]
            val intent = Intent(this, STRoomActivity::class.java)
            // Sent as a String, the type STRoomActivity reads it back as.
            intent.putExtra("exam_paper_id", result.id.toString())

            startActivity(intent)

        }

    }

    private fun getSimulateTestListData() {
        // The request sends no parameters.
        EasyHttp.post("api/SimulationExam/getSimulationExamSubjectList")
                .execute(object : SimpleCallBack<String>() {
                    override fun onSuccess(t: String) {
                        Log.e(" category ", " current thread : " + Thread.currentThread())

                        val jsonObjct = JSON.parseObject(t)
                        val info = jsonObjct.getString("info")
                        val code = jsonObjct.getIntValue("status")  // code ==1 代表数据返回成功  否则 error info
                        if (code == 1) {
                            val data = jsonObjct.getString("data")
                            // Only the "data" member is mapped onto STListBean; "status" and
                            // "info" are read separately above.
                            dataBean = JSON.parseObject(
                                    data, STListBean::class.java
                            )
                            setUpData()
                        } else {
                            Toast.makeText(this@STListActivity, info, Toast.LENGTH_SHORT).show()  // 展示错误信息
                        }
                    }

                    // On failure the list stays empty and no message is shown.
                    override fun onError(e: ApiException?) {

                    }
                })
    }

    // Skips the update if no response has been parsed.
    private fun setUpData() {
        if (dataBean != null) {
            tv_stlist_title.text = dataBean!!.title
            adapter.setNewData(dataBean!!.list)
        }
    }

}
