/*
 * Binds each answer option of a question board into an item_board_answer row. It styles the row's
 * circle, index text and text or image content according to the item's showType: answer mode shows
 * the user's selection, result mode shows right and wrong, and show mode combines the two with the
 * option's content. The selector and colour resources used by all three modes come from type, and
 * setting type reruns setUpViewShape, so it should be set before rows are bound. In answer mode,
 * image options keep references to their circle and index views on the item, which updateImageItem
 * later uses to restyle that one option without a rebind.
 */
package com.dorromex.rumu.answerquestion

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorromex.rumu.R
import com.dorromex.rumu.util.AnswerUtil
import com.dorromex.rumu.util.ImageLoader

class BoardAnswerAdapter: BaseQuickAdapter<AnswerBean.Answer, BaseViewHolder>(R.layout.item_board_answer){
    /**
     * Defaults to practice, which matches the starting values of the three resource fields below.
     * The setter only changes the fields and does not refresh rows already bound.
     */
    var type = BaseAnswerBoard.BusinessType.BUSINESS_PRACTICE
    set(value){
        field = value
        setUpViewShape()
    }
    /**
     * These hold resource ids rather than colour ints; they are resolved through mContext at bind
     * time, and only setUpViewShape changes them.
     */
    private var selectColor = R.color.answer_select_green
    private var unSelectColor = R.color.answer_unselect_circle
    private var selector = R.drawable.selector_answer_practice
    override fun convert(helper: BaseViewHolder, item: AnswerBean.Answer) {
        var back = helper.getView<RelativeLayout>(R.id.rl_answer_back)
        // Rows are recycled, so the grey wrong-answer background that result mode may set is reset
        // to white on every bind.
        back.setBackgroundColor(Color.parseColor("#FFFFFF"))
        when(item.showType){
            BaseAnswerBoard.ItemShowType.ITEMSHOW_ANSWER ->{

                answerTypeAction(helper, item)
            }
            BaseAnswerBoard.ItemShowType.ITEMSHOW_RESULT ->{
                resultTypeAction(helper, item)
            }
            BaseAnswerBoard.ItemShowType.ITEMSHOW_SHOW -> {
                showTypeAction(helper, item)
            }
        }
    }

    private fun showTypeAction(helper: BaseViewHolder, item: AnswerBean.Answer) {
        var circle = helper.getView<RelativeLayout>(R.id.rl_answer_circle)
        var index = helper.getView<TextView>(R.id.tv_answer_index)
        var content = helper.getView<TextView>(R.id.tv_answer_content)
        var imageContent = helper.getView<ImageView>(R.id.iv_answer_content)

        // The selector goes on first so that resultTypeAction can then replace the circle for
        // single choice, or drive this selector through isSelected for multiple choice.
        circle.setBackgroundResource(selector)
        resultTypeAction(helper, item)
        if (item.type == 0){
            content.visibility = View.VISIBLE
            imageContent.visibility = View.GONE
            content.text = item.title
        }else{
            content.visibility = View.GONE
            imageContent.visibility = View.VISIBLE
            ImageLoader.loadImageLocal(mContext, imageContent, item.img_src)
        }

        index.text = AnswerUtil.sortToString(item.sort)
    }

    private fun resultTypeAction(helper: BaseViewHolder, item: AnswerBean.Answer) {
        var circle = helper.getView<RelativeLayout>(R.id.rl_answer_circle)
        var index = helper.getView<TextView>(R.id.tv_answer_index)
        var content = helper.getView<TextView>(R.id.tv_answer_content)
        var back = helper.getView<RelativeLayout>(R.id.rl_answer_back)
        // For single choice the correct option is styled as right, even when it is the one
        // selected; only a selected option that is not correct is styled as wrong.
        if (item.questionType == BaseAnswerBoard.QuestionType.QUESTION_SINGLE){
            if (item.isCorrect) {
                circle.setBackgroundResource(R.drawable.answer_select_green)
                index.setTextColor(Color.parseColor("#FFFFFF"))
                content.setTextColor(mContext.resources.getColor(selectColor))
            } else if (item.isSelect){
                circle.setBackgroundResource(R.drawable.answer_wrong)
                index.setTextColor(mContext.resources.getColor(R.color.answer_wrong))
                content.setTextColor(mContext.resources.getColor(R.color.answer_wrong))
                back.setBackgroundColor(Color.parseColor("#EAEAEA"))
            }

        }else{
            // For multiple choice the correct flag alone decides the look, through the selector's
            // selected state; whether the user picked the option does not affect it.
            circle.isSelected = item.isCorrect
            if (item.isCorrect) {
                index.setTextColor(Color.parseColor("#FFFFFF"))
                content.setTextColor(mContext.resources.getColor(selectColor))
            } else {
                index.setTextColor(mContext.resources.getColor(unSelectColor))
                content.setTextColor(mContext.resources.getColor(unSelectColor))
            }
        }

    }

    private fun answerTypeAction(helper: BaseViewHolder, item: AnswerBean.Answer) {
        var circle = helper.getView<RelativeLayout>(R.id.rl_answer_circle)
        var index = helper.getView<TextView>(R.id.tv_answer_index)
        var content = helper.getView<TextView>(R.id.tv_answer_content)
        var imageContent = helper.getView<ImageView>(R.id.iv_answer_content)


        circle.setBackgroundResource(selector)
        // Selection is shown through the selector's selected state, with white index text on the
        // filled circle and the current type's select colour on the content text.
        if (item.isSelect){
            circle.isSelected = true
            index.setTextColor(Color.parseColor("#FFFFFF"))
            content.setTextColor(mContext.resources.getColor(selectColor))
        }else{
            circle.isSelected = false
            index.setTextColor(mContext.resources.getColor(unSelectColor))
            content.setTextColor(mContext.resources.getColor(unSelectColor))
        }

        // A type of 0 means a text option; any other value hides the text and shows img_src in the
        // image view instead.
        if (item.type == 0){
            content.visibility = View.VISIBLE
            imageContent.visibility = View.GONE
            content.setText(item.title)
        }else {
            content.visibility = View.GONE
            imageContent.visibility = View.VISIBLE
            ImageLoader.loadImageLocal(mContext, imageContent, item.img_src)
            // Only image options keep these view references, so updateImageItem can restyle them
            // after a tap without reloading the image.
            item.rl_answer_circle = circle
            item.tv_answer_index = index
        }

        index.text = AnswerUtil.sortToString(item.sort)
    }

    /**
     * Restyles one image option in place from its isSelect flag. Precondition: the item was bound
     * as an image option in answer mode; otherwise the stored views are null and the !! throws a
     * NullPointerException. It leaves the content text colour alone, because image options hide
     * that view.
     */
    fun updateImageItem(item: AnswerBean.Answer){
        item.rl_answer_circle!!.isSelected = item.isSelect
        if (item.isSelect){

            item.tv_answer_index!!.setTextColor(Color.parseColor("#FFFFFF"))
        }else{

            item.tv_answer_index!!.setTextColor(mContext.resources.getColor(unSelectColor))
        }
    }

    private fun setUpViewShape(){
        // Only examination differs, using the examination selector and blue. Practice, wrong set
        // and show share the green practice look, and all four use the same unselected colour.
        when(type){
            BaseAnswerBoard.BusinessType.BUSINESS_PRACTICE ->{
                selector = R.drawable.selector_answer_practice
                selectColor = R.color.answer_select_green
                unSelectColor = R.color.answer_unselect_circle
            }
            BaseAnswerBoard.BusinessType.BUSINESS_EXAMINATION ->{
                selector = R.drawable.selector_answer_examination
                selectColor = R.color.answer_select_blue
                unSelectColor = R.color.answer_unselect_circle
            }
            BaseAnswerBoard.BusinessType.BUSINESS_WRONGSET ->{
                selector = R.drawable.selector_answer_practice
                selectColor = R.color.answer_select_green
                unSelectColor = R.color.answer_unselect_circle
            }
            BaseAnswerBoard.BusinessType.BUSINESS_SHOW ->{
                selector = R.drawable.selector_answer_practice
                selectColor = R.color.answer_select_green
                unSelectColor = R.color.answer_unselect_circle
            }
        }
    }

}
