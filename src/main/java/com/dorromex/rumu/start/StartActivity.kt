/*
 * Shows the splash layout, then opens the login screen when no saved "token" is found, or the main
 * screen otherwise. The timer task fires at once and then every 1000 ms, counting down from 3. The
 * switch therefore happens on the third tick, about two seconds in. The task then cancels itself
 * and finishes this activity.
 */
package com.dorromex.rumu.start

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorromex.rumu.Config
import com.dorromex.rumu.MainActivity
import com.dorromex.rumu.R
import com.dorromex.rumu.login.LoginActivity
import java.util.Timer
import java.util.TimerTask

class StartActivity : AppCompatActivity() {

    var count = 3
    val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_MyAppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        timer.schedule(object : TimerTask() {
            override fun run() {
                count--
                if (count == 0) {
                    // This runs on the timer thread, and Config.sharedPreferences must already be
                    // set or the !! throws.
                    val token = Config.sharedPreferences!!.getString("token", "")
                    if (token == null || token.isEmpty()) {
                        startActivity(Intent(this@StartActivity, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(this@StartActivity, MainActivity::class.java))
                    }
                    this.cancel()
                    finish()
                }
            }
        }, 0, 1000)

    }

    // Leaving the splash early stops the timer, so no next screen is started after it is gone.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
