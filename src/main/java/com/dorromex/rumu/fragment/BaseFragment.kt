/*
 * Fragment base class whose updateData hook does nothing unless a subclass overrides it.
 */
package com.dorromex.rumu.fragment

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    open fun updateData(){}
}
