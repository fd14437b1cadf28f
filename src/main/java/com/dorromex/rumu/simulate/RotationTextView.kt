/*
 * Lays out a string one character per child TextView, each turned -90 degrees, so the text reads
 * as a rotated column. The styleable constructor builds the initial children from the rt_text
 * attribute in textColor. setText later swaps all children for bold, dark characters. Both paths
 * add characters in reverse order and share getFormatTextView for size, rotation and placement.
 */
package com.dorromex.rumu.simulate

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorromex.rumu.R

class RotationTextView:LinearLayout
{
    // Color applied by getFormatTextView to every new character. setText's bold characters
    // override it with #333333.
    var textColor = Color.parseColor("#999999")
    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet ?) :this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?,defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        // Reads the rotation styleable: the text and its color, defaulting to #999999.
        val array= context.obtainStyledAttributes(attrs, R.styleable.rotation)
        val text=array.getString(R.styleable.rotation_rt_text)
        textColor=array.getColor(R.styleable.rotation_rt_textColor,Color.parseColor("#999999"))
        // No children are added when the rt_text attribute is absent.
        text?.let {
            addTextView(text)
        }
        array.recycle()
    }
    // Clears the children first, so repeated calls replace the text rather than append to it.
    fun setText(text: String) {
        removeAllViews()
        addBlodTextView(text)
    }
    private fun addBlodTextView(text:String) {
        // Characters are added last-first. For "AB", B is added before A, so when the children are
        // stacked top to bottom and each is turned -90 degrees, the text reads from bottom to top.
        text.reversed().forEach {
            getFormatTextView(it.toString()).apply {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                setTextColor(Color.parseColor("#333333"))
                this@RotationTextView.addView(this)
            }
        }
    }
    private fun addTextView(text: String) {
        text.reversed().forEach {
            addView(getFormatTextView(it.toString()))
        }
    }
    private fun getFormatTextView(s: String): TextView {
        return TextView(context).apply {
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            text = s
            // Rotation affects drawing only, so each child is still measured and laid out at its
            // unrotated size.
            rotation = -90f
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
