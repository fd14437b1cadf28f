/*
 * Shows a dialog that fills the whole window over a transparent background, with its content from
 * a fixed layout; onCreate sets the content once, and onStart reapplies the full size each time it
 * is shown.
 */
package com.dorromex.rumu.home.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.dorromex.rumu.R

class MoNiVipDiakog(context: Context) : Dialog(context) {
    override fun onStart() {
        super.onStart()
        val window = window
        // The edited attributes must be assigned back to the window for the new size to apply.
        val lp = window!!.attributes

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.moni_dialog_layout)
    }
}
