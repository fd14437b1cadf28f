// Stand-in for Android-PickerView's BasePickerView: the show(View) the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;

public abstract class BasePickerView {
    /** Opens the picker; v is handed back with the result. */
    public abstract void show(View v);
}
