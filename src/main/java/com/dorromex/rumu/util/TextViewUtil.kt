/*
 * Shows an EditText's length as "length/limit" in a TextView and cuts input that pushes the text
 * past the limit. onTextChanged keeps the new text in wordNum, and afterTextChanged runs after it
 * for the same edit, updating the counter and trimming.
 */
package com.dorromex.rumu.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

object TextViewUtil {
    fun limitEdit(
        count: Int,
        editText: EditText,
        textView: TextView
    ) {
        textView.text = editText.text.length.toString() + "/" + count
        editText.addTextChangedListener(object : TextWatcher {
            private var wordNum: CharSequence? = null
            private var selectionStart = 0
            private var selectionEnd = 0

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                wordNum = s
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Here count is the limit passed to limitEdit; the count parameter of
                // onTextChanged only shadows it inside that method.
                textView.text = s.length.toString() + "/" + count
                selectionStart = editText.selectionStart
                selectionEnd = editText.selectionEnd
                // 超出字数限制时删除刚输入的内容
                if (wordNum!!.length > count) {
                    // Removes the character just before the cursor, plus any selected range, then
                    // resets the text and puts the cursor back at the old selection end.
                    s.delete(selectionStart - 1, selectionEnd)
                    val tempSelection: Int = selectionEnd
                    editText.setText(s)
                    //恢复光标位置
                    editText.setSelection(tempSelection)
                }
            }
        }
        )
    }
}
