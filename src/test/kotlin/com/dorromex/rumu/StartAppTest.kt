/*
 * Checks, under Robolectric, which screen the app opens after its splash. afterSplash launches
 * StartActivity, waits out the splash and returns the activity started next. With no saved login
 * that is LoginActivity, which the first test drives through an SMS-code login into MainActivity.
 * After login(), the second test expects MainActivity directly.
 */
package com.dorromex.rumu

import android.widget.CheckBox
import android.widget.EditText
import com.dorromex.rumu.login.LoginActivity
import com.dorromex.rumu.start.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** J1, and the README's start command: MyApp, StartActivity, the splash time, then the screen it lands on. */
class StartAppTest : AppTest() {
    /**
     * Thread.sleep waits 2300 ms of real time so the splash delay has passed before settle runs
     * pending work and next(it) returns the started activity.
     */
    private fun afterSplash() = launch(StartActivity::class.java).let { Thread.sleep(2300); settle(); next(it) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startLandsOnLoginAndLogsInToHome() {
        val login = afterSplash() as LoginActivity
        println("StartActivity landed on LoginActivity: ${screenshot(login, "1-login")}")
        register("13900000002")
        login.findViewById<EditText>(R.id.edit_phone).setText("13900000002")
        tap(login.findViewById(R.id.getcode))
        // The code is read back from the test backend for this number, so it exists only after the
        // getcode tap above.
        login.findViewById<EditText>(R.id.edit_code).setText(backend.lastSmsCode("13900000002"))
        login.findViewById<CheckBox>(R.id.check).isChecked = true
        tap(login.findViewById(R.id.loginbtn))
        val main = next(login) as MainActivity
        settle()
        assertTrue(text(main, R.id.allnum).isNotEmpty())
        println("Logged in, MainActivity shows the home page: ${screenshot(main, "2-home")}")
    }

    @Test
    fun savedTokenLandsOnMain() {
        login()
        assertEquals(MainActivity::class.java, afterSplash().javaClass)
    }
}
