/*
 * Process-wide holders for one preferences store and its editor, which MyApp.onCreate fills in.
 */
package com.dorromex.rumu

import android.content.SharedPreferences

class Config {
    companion object {
         var sharedPreferences :SharedPreferences? = null
         var editor : SharedPreferences.Editor? =null
    }
}
