/*
 * Shows one wrong-set question on its board view, together with its analysis rendered as HTML when
 * there is one. The question comes from the intent, and the business type stays practice unless
 * the intent supplies one.
 */
package com.dorromex.rumu.answerquestion

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.dorromex.rumu.R

import kotlinx.android.synthetic.main.activity_wrong_set.*

class WrongSetActivity : AppCompatActivity() {

    private lateinit var dataBean: AnswerBean
    private var businessType = BaseAnswerBoard.BusinessType.BUSINESS_PRACTICE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_set)
        head_title_tv.text = "错题列表"
        head_back_ly.setOnClickListener {
            finish()
        }
        getIntentData()
        setUpData()
    }

    private fun getIntentData(){
        // The answerBean extra is required; if it is absent, casting null to AnswerBean throws.
        dataBean = intent.getSerializableExtra("answerBean") as AnswerBean
        if (intent.hasExtra("BusinessType")){
            businessType = intent.getSerializableExtra("BusinessType") as BaseAnswerBoard.BusinessType
        }
    }

    private fun setUpData(){
        ba_wrong_set.businessType = businessType
        ba_wrong_set.setNewData(dataBean)
        if (dataBean.analysis.isNotEmpty()){
            ll_wrong_knowledge.visibility = View.VISIBLE
            // Scale inline images down to the view width
            val source = dataBean.analysis.replace("<img",
                    "<img style=\"max-width:100%;height:auto\"")
            // Only lowercase "<img" tags get the style, so <img src=a> becomes <img
            // style="max-width:100%;height:auto" src=a>. The HTML is loaded with no base URL and
            // no history URL.
            tv_wrong_knowledge.loadDataWithBaseURL(null, source,
                    "text/html", "utf-8", null)
        }
        else{
            // An empty analysis hides the whole knowledge section.
            ll_wrong_knowledge.visibility = View.GONE
        }
    }
}
