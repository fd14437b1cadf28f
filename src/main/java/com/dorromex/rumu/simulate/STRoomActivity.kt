/*
 * Shows one simulation exam paper before the user starts it. The paper id arrives as an intent
 * extra and is posted to the server. A successful reply fills dataBean and the labels. The start
 * button forwards the id, name and exam_time to STTestingActivity, but only while today's
 * remaining attempts are above zero. A "vip" event on LiveEventBus reloads the paper so the labels
 * and attempt count refresh.
 */
package com.dorromex.rumu.simulate

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_stroom.*

class STRoomActivity: AppCompatActivity() {

    // The paper id from the intent. It is sent as the request parameter and forwarded to
    // STTestingActivity.
    var id: String = ""
    private var dataBean: TestPaperBean ?= null
    private var exam_paper_id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stroom)
        head_title_tv.text = "模拟考场"
        // Needs the exam_paper_id String extra, which STListActivity supplies. Without it,
        // assigning to the non-null id throws.
        id = intent.getStringExtra("exam_paper_id")
        Log.e("--id", id)

        setUpListener()
        getIntentData()
        // The start button relies on dataBean, which is only set once this request succeeds; until
        // then it does nothing.
        getTestPaperData()

    }

    private fun getIntentData() {

    }

    private fun setUpListener() {
        bt_room_start.setOnClickListener {
            // Nothing starts until the paper has loaded.
            if (dataBean == null) return@setOnClickListener
            // With today_surplus_times of 1 the test opens; with 0 the toast is shown instead.
            if(dataBean!!.today_surplus_times > 0 ){
                val intent = Intent(this, STTestingActivity::class.java)
                intent.putExtra("exam_paper_id",id)
                intent.putExtra("title",dataBean!!.name)
                // exam_time is the value setUpData labels as minutes.
                intent.putExtra("leftTime",dataBean!!.exam_time)

                startActivity(intent)
            }else{
                Toast.makeText(this,"今天剩余考试次数不足",Toast.LENGTH_SHORT).show()
            }

        }

        head_back_ly.setOnClickListener {
            finish()
        }


        // Observation is tied to this activity's lifecycle. The posted value is ignored, and any
        // "vip" event triggers a fresh fetch.
        LiveEventBus.get<String>("vip").observe(this, object : androidx.lifecycle.Observer<String> {
            override fun onChanged(t: String?) {
                getTestPaperData()
            }

        })

    }

    private fun getTestPaperData() {
        // The id is posted as a String under exam_paper_id.
        EasyHttp.post("api/SimulationExam/getSimulationExamPaperInfo")
                .params("exam_paper_id",id)
                .execute(object : SimpleCallBack<String>() {
                    override fun onSuccess(t: String) {
                        Log.e(" category ", " current thread : " + Thread.currentThread())

                        val jsonObjct = JSON.parseObject(t)
                        val info = jsonObjct.getString("info")
                        val code = jsonObjct.getIntValue("status") // code ==1 代表数据返回成功  否则 error info
                        if (code == 1) {
                            val data = jsonObjct.getString("data")
                            dataBean = JSON.parseObject(
                                    data, TestPaperBean::class.java
                            )
                            setUpData()
                        } else {
                            Toast.makeText(this@STRoomActivity, info, Toast.LENGTH_SHORT).show()  // 展示错误信息
                        }
                    }

                    // Shows the exception's message as a toast.
                    override fun onError(e: ApiException?) {
                        Toast.makeText(this@STRoomActivity, e!!.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun setUpData() {
        tv_room_title.text = dataBean?.name
        // With total_score 100 and exam_time 90, this reads "总分:100分 时间90分钟".
        tv_room_score.text = "总分:${dataBean?.total_score}分 时间${dataBean?.exam_time}分钟"
        tv_room_kemu.text = "考试科目：${dataBean?.exam_subject_name}"
        tv_room_count.text = "${dataBean?.today_surplus_times}"
        rt_room_name.setText("姓名："+dataBean!!.nick_name)
    }

}
