/*
 * Shows one quiz question with its title images and answer options, and tracks which options the
 * user picks. Callers set businessType and delegate, then pass each question to setNewData. That
 * call resets the result area, picks a click listener by question type and fills both lists.
 * Clicks flip isSelect flags inside the shared AnswerBean. userSelectIsRight later reads those
 * flags back, compares them with right_key, marks the correct options and reveals the result area.
 */
package com.dorromex.rumu.answerquestion

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorromex.rumu.R
import com.dorromex.rumu.util.AnswerUtil
import kotlinx.android.synthetic.main.view_answer_board.view.*

class BaseAnswerBoard: RelativeLayout {

    private lateinit var boardAdapter :BoardAnswerAdapter
    private lateinit var imageAdapter :BoardQusImageAdapter
    // Assigning from outside also copies the type into boardAdapter. The initial value is stored
    // without running this setter.
    var businessType = BusinessType.BUSINESS_PRACTICE
        set(type){
            field = type
            boardAdapter.type = type
        }
    var delegate: BaseAnswerBoardDelegate? = null
    private var dataBean : AnswerBean? = null
    // Last option picked in single-choice mode. setNewData clears it so a pick never carries over
    // to the next question.
    private var selectBean : AnswerBean.Answer?= null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):super(context, attrs, defStyleAttr){
        init(context)
    }

    private fun init(context: Context){
        LayoutInflater.from(context).inflate(R.layout.view_answer_board, this)
        boardAdapter = BoardAnswerAdapter()
        rv_board.layoutManager = LinearLayoutManager(context ,LinearLayoutManager.VERTICAL, false)
        rv_board.adapter = boardAdapter
        boardAdapter.onItemClickListener = singleListener

        imageAdapter = BoardQusImageAdapter()
        rv_title_image.layoutManager = LinearLayoutManager(context ,LinearLayoutManager.VERTICAL, false)
        rv_title_image.adapter = imageAdapter
        setUpListener()
    }

    private fun setUpListener(){
        bt_board_confirm.setOnClickListener {
            rl_board_confirm.visibility = View.GONE
            delegate?.userHasConfirmAnswer()
        }

    }

    // Single choice: clicking the already chosen option does nothing, and any previous pick is
    // unselected. In wrong-set mode the first pick is final: clicks are locked and the delegate is
    // told at once. Otherwise text options (type 0) redraw the whole list so the old tick clears.
    // Other options redraw only the new and old items.
    private val singleListener = object :com.chad.library.adapter.base.listener.OnItemClickListener(),BaseQuickAdapter.OnItemClickListener{
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val answer = dataBean!!.answer[position]
            if (answer == selectBean) return
            if (selectBean != null){
                selectBean!!.isSelect = false
            }
            answer.isSelect = true
            if (businessType == BusinessType.BUSINESS_WRONGSET){
                boardAdapter.onItemClickListener = nullListener
                delegate?.userHasConfirmAnswer()
            } else {
                if (answer.type == 0){
                    boardAdapter.notifyDataSetChanged()
                } else {
                    boardAdapter.updateImageItem(answer)
                    if (selectBean != null){
                        boardAdapter.updateImageItem(selectBean!!)
                    }
                }
            }
            selectBean = answer

        }
    }

    // Multiple choice: each click toggles that option, so any number may be selected, and the
    // click redraws only that option.
    private val multipleListener = object :com.chad.library.adapter.base.listener.OnItemClickListener(),BaseQuickAdapter.OnItemClickListener{
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val answer = dataBean!!.answer[position]
            answer.isSelect = !answer.isSelect
            if (answer.type == 0){
                boardAdapter.notifyItemChanged(position)
            } else {
                boardAdapter.updateImageItem(answer)
            }

        }
    }

    // Swallows clicks, which locks the current selection.
    private val nullListener = object :com.chad.library.adapter.base.listener.OnItemClickListener(),BaseQuickAdapter.OnItemClickListener{
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        }
    }




    // The comparison is an exact string match against right_key. getUserAnswerd yields sorts in
    // list order, so "1,3" matches but a key stored as "3,1" would not. Correct options are only
    // marked on a mismatch. The result area is shown either way.
    fun userSelectIsRight() {
        val selectStr = getUserAnswerd()
        if (selectStr == dataBean!!.right_key){

        } else {
            //选错
            setupCorrectAnswer()
        }
        showAnswerArea()
        boardAdapter.notifyDataSetChanged()
    }

    private fun showAnswerArea(){
        rl_board_answer.visibility = View.VISIBLE
        tv_board_correct.text = AnswerUtil.sortStringToString(dataBean!!.right_key)
        tv_board_choose.text = AnswerUtil.sortStringToString(getUserAnswerd())
    }

    private fun setupCorrectAnswer(){
        // right_key holds comma-separated 1-based positions, e.g. "2,4" flags answer[1] and
        // answer[3]. A non-numeric or out-of-range part throws.
        val rightArr = dataBean!!.right_key.split(",")
        for (item in rightArr){
            dataBean!!.answer[item.toInt() - 1].isCorrect = true
        }
        for (item in dataBean!!.answer){
            if (businessType == BusinessType.BUSINESS_SHOW){
                item.showType = ItemShowType.ITEMSHOW_SHOW

            } else {
                item.showType = ItemShowType.ITEMSHOW_RESULT
            }
            // Type 2 is single choice, and every other type is displayed as multiple.
            if (dataBean!!.type == 2){
                item.questionType = QuestionType.QUESTION_SINGLE
            } else {
                item.questionType = QuestionType.QUESTION_MULTIPLE
            }
        }
    }



    private fun setUpUI(){
        tv_board_question.text = dataBean!!.exam_title
        tv_board_type.text = AnswerUtil.typeToString(dataBean!!.type)

        // Type 2 uses single and type 3 multiple selection. Any other type keeps whichever
        // listener was set last. The confirm button is shown only for multiple choice in wrong-set
        // mode.
        when(dataBean!!.type){
            2 ->{
                boardAdapter.onItemClickListener = singleListener
                rl_board_confirm.visibility = View.GONE
            }
            3 ->{
                boardAdapter.onItemClickListener = multipleListener
                if (businessType == BusinessType.BUSINESS_WRONGSET){
                    rl_board_confirm.visibility = View.VISIBLE
                }
            }
            else ->{}

        }
    }

    private fun formatAnswerData(){
        // Read-only review: clicks are ignored, correct options are marked, and the stored
        // exam_answer positions are selected. For example, "1,3" selects answer[0] and answer[2].
        boardAdapter.onItemClickListener = nullListener
        setupCorrectAnswer()
        val arr = dataBean!!.exam_answer.split(",")
        for (item in arr){
            dataBean!!.answer[item.toInt() - 1].isSelect = true
        }
    }

    private fun resetAnswerBoard(){
        rl_board_answer.visibility = View.GONE
    }

    fun setNewData(bean: AnswerBean){
        resetAnswerBoard()
        selectBean = null
        dataBean = bean
        setUpUI()
        // formatAnswerData must run after setUpUI so its nullListener replaces the listener that
        // setUpUI chose.
        if (businessType == BusinessType.BUSINESS_SHOW){
            formatAnswerData()
            showAnswerArea()
        }
        boardAdapter.setNewData(dataBean!!.answer)
        // img_src is JSON array text parsed into ImageSrc items. An empty string clears the image
        // list.
        if (dataBean!!.img_src.length > 0){
            val arrayData = JSON.parseArray(dataBean!!.img_src, AnswerBean.ImageSrc::class.java)
            imageAdapter.setNewData(arrayData)
        } else {
            imageAdapter.setNewData(ArrayList())
        }

    }

    // Joins the sort of every selected option with commas and drops the trailing comma. For
    // example, selected sorts 1 and 3 give "1,3", and no selection gives an empty string.
    fun getUserAnswerd(): String{
        var str = ""

        for (item in dataBean!!.answer){
            if (item.isSelect){
                str += "${item.sort},"
            }
        }
        if (str.length > 0){
            str = str.substring(0 , str.length - 1)
        }
        return str
    }



    enum class QuestionType(){
        QUESTION_SINGLE,
        QUESTION_MULTIPLE
    }

    enum class BusinessType(){
        BUSINESS_PRACTICE,
        BUSINESS_EXAMINATION,
        BUSINESS_WRONGSET,
        BUSINESS_SHOW
    }

    enum class ItemShowType(){
        ITEMSHOW_ANSWER,
        ITEMSHOW_RESULT,
        ITEMSHOW_SHOW
    }



    interface BaseAnswerBoardDelegate{
        fun userHasConfirmAnswer()
    }



}
