/*
 * Shows wrong-question counts for today and overall, fetched from the server whenever the screen
 * is created or resumed. getWrongSetToalData posts to the count endpoint, checks the status field
 * and passes the parsed Statistics to setUpData, which writes the numbers into the layout's views.
 * Two click areas open WSAnswerActivity with a type extra of 0 or 1.
 */
package com.dorromex.rumu.wrongset

import android.content.Intent
import android.graphics.Color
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
import kotlinx.android.synthetic.main.activity_home_wrong_set.*

/**
 * 错题集数据统计页
 */
class WSStatisticsActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_wrong_set)
        head_back_ly.setOnClickListener { finish() }
        head_title_tv.text = "错题集"
        setUpListener()

        // onResume runs right after onCreate, so the first display sends this request twice.
        getWrongSetToalData()
    }

    override fun onResume() {
        super.onResume()
        // Refetching here lets counts changed while another screen was on top show up on return.
        getWrongSetToalData()
    }

    private fun setUpListener() {
        click_today.setOnClickListener{
            val intent = Intent(this@WSStatisticsActivity, WSAnswerActivity::class.java)
            // The type value is the only difference between the two handlers: click_today sends 0
            // and click_all sends 1.
            intent.putExtra("type",0)
            startActivity(intent)
        }
        click_all.setOnClickListener{
            val intent = Intent(this@WSStatisticsActivity, WSAnswerActivity::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
    }
    private fun getWrongSetToalData() {
        EasyHttp.post("api/WrongQuestion/getWrongQuestionCount")
            .execute(object :SimpleCallBack<String>(){
                override fun onSuccess(t: String?) {
                    Log.e(" category "," current thread : " + Thread.currentThread())
                    val json = JSON.parseObject(t)
                    val info = json.getString("info")
                    // Only status 1 counts as success and renders the data; any other status shows
                    // the server's info text as a short toast.
                    if(json.getIntValue("status")==1){
                         val statistics: Statistics = JSON.parseObject(json.getString("data"),Statistics::class.java)
                         setUpData(statistics)
                    }else{
                        Toast.makeText(this@WSStatisticsActivity,info,Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {

                }
            })
    }

    private fun setUpData(statistics: Statistics) {
        // With today_wrong_do_count 2 and today_wrong_count 5, the two views read "2" and "/5)",
        // shown side by side as "2/5)".
        tv_do_today.text = statistics.today_wrong_do_count.toString()
        // The highlight color and the continue view are applied only when at least one question
        // has been done.
        if(statistics.today_wrong_do_count>0){
            tv_do_today.setTextColor(Color.parseColor("#1497F2"))
            tv_continue_today.visibility=View.VISIBLE
        }
        tv_all_today.text= "/"+statistics.today_wrong_count+")"
        tv_do_all.text = statistics.all_wrong_do_count.toString()
        if(statistics.all_wrong_do_count>0){
            tv_do_all.setTextColor(Color.parseColor("#1497F2"))
            tv_continue_all.visibility=View.VISIBLE
        }
        tv_all_all.text= "/"+statistics.all_wrong_count+")"
    }

    // Property names match the JSON keys, so fastjson fills them by name; keys absent from the
    // response leave the default 0.
    class Statistics{
        /**
         *"all_wrong_count": 5,
        "all_wrong_do_count": 2,
        "today_wrong_count": 5,
        "today_wrong_do_count": 2
         */
        var all_wrong_count:Int = 0
        var all_wrong_do_count:Int = 0
        var today_wrong_count:Int = 0
        var today_wrong_do_count:Int = 0
    }
}
