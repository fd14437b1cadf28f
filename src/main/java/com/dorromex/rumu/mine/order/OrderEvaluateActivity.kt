/*
 * Lets the user write a comment on an order and submit it. The OrderListBean from the "bean" extra
 * is read before setUpData, which fills the order header from it, and evalute later sends its id.
 * Submitting posts the order id and text to api/ExamQuestion/setExamQuestionComment. On status 1
 * the screen closes and a signal goes out on the "evaluate" LiveEventBus channel, which
 * OrderListActivity observes to reload its list. The right header button opens HelpListActivity.
 */
package com.dorromex.rumu.mine.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_order_evaluate.*

class OrderEvaluateActivity : AppCompatActivity() {
    // Set by getIntentData; reading it before then throws, since it is lateinit.
    private lateinit var dataBean: OrderListBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_evaluate)
        head_title_tv.text = "评价"
        tv_right.setText("帮助")
        setUpListener()
        getIntentData()
        setUpData()
    }

    private fun setUpListener() {
        head_back_ly.setOnClickListener {
            finish()
        }
        bt_back_confirm.setOnClickListener {
            // An empty comment is refused with a toast and no request is sent; text made only of
            // spaces still passes this check.
            if (et_back_content.getText().toString().length == 0) {
                Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            evalute()
        }
        tv_right.setOnClickListener {
            startActivity(Intent(this, HelpListActivity::class.java))
        }
    }

    private fun evalute() {
        EasyHttp.post("api/ExamQuestion/setExamQuestionComment")
            .params("order_id",dataBean.id.toString())
            .params("content",et_back_content.getText().toString())
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    val result: HttpResult = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        Toast.makeText(this@OrderEvaluateActivity, result.info, Toast.LENGTH_SHORT)
                            .show()
                        // The payload is empty: OrderListActivity ignores the value and only
                        // reacts to the event itself.
                        finish()
                        LiveEventBus.get<String>("evaluate").post("")
                    } else {
                        Toast.makeText(this@OrderEvaluateActivity, result.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@OrderEvaluateActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getIntentData() {
        // Requires the starting activity to put an OrderListBean under "bean"; otherwise this cast
        // fails during onCreate.
        dataBean = intent.getSerializableExtra("bean") as OrderListBean
    }

    private fun setUpData() {
        tv_order_title.setText(dataBean.title)
        tv_order_number.setText("订单编号:${dataBean.order_sn}")
        tv_order_time.setText("时间:${dataBean.create_time}")
        tv_order_price.setText("¥:${dataBean.favorable_price}")
        // The row always shows as paid in green with its action button hidden, whatever status the
        // bean holds.
        tv_order_status.setText("已付款")
        tv_order_status.setTextColor(Color.parseColor("#28C445"))
        tv_order_oprate.visibility = View.GONE
    }
}
