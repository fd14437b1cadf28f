/*
 * Shows a cancellable full-window dialog over a transparent background, with its content from a
 * fixed layout. The three constructors pass a context, a theme or cancel settings straight to
 * Dialog. onCreate sets the content, and onStart stretches the window each time the dialog is
 * shown.
 */
package com.dorromex.rumu.home.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.dorromex.rumu.R

class PayDiakog : Dialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)


    override fun onStart() {
        super.onStart()
        val window = window
        val lp = window!!.attributes

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_dialog_layout)
        // This replaces any cancelable value given to the three-argument constructor once the
        // dialog is created.
        setCancelable(true)
    }
}
