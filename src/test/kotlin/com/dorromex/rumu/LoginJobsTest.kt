/*
 * Walks the login screens through registration, SMS-code, password and WeChat login, password
 * reset, the agreement pages and an expired session, against the backend replacement. Each test
 * types into fields by id, taps buttons and settles, then checks the latest toast, the next
 * started screen and the token saved in Config's preferences. Registration and reset are confirmed
 * by a direct login call that returns status 1. Valid SMS codes come from backend.lastSmsCode
 * after a code request.
 */
package com.dorromex.rumu

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorromex.rumu.login.ForgetPasswdActivity
import com.dorromex.rumu.login.LoginActivity
import com.dorromex.rumu.login.PasswdLoginActivity
import com.dorromex.rumu.login.RegistActivity
import com.dorromex.rumu.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J2-J8: register, SMS-code, password and WeChat login, password reset, agreements, session expiry. */
class LoginJobsTest : AppTest() {
    /**
     * Sets the text directly, without key events.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * The agreement box every login path checks before it sends anything.
     */
    private fun tick(a: Activity) { a.findViewById<CheckBox>(R.id.check).isChecked = true }
    /**
     * Empty when nothing is saved, set after each successful login.
     */
    private fun token() = Config.sharedPreferences!!.getString("token", "")!!

    @Test
    fun registerFromLogin() {
        // LoginActivity's link starts RegistActivity, launched here from the recorded intent.
        val regist = launch(LoginActivity::class.java).let { tap(it.findViewById(R.id.toregist)); next(it) } as RegistActivity
        type(regist, R.id.phone_, "13900000021")
        tap(regist.findViewById(R.id.getcode))
        val getcode = regist.findViewById<TextView>(R.id.getcode)
        // Right after a code request, the button shows 59s and is disabled.
        assertEquals("59s", getcode.text.toString())
        assertTrue(!getcode.isEnabled)
        // An invalid code is typed while the confirmation is still empty; the toast names the
        // code.
        type(regist, R.id.code_, "000000x")
        type(regist, R.id.passwd_, "abc123")
        tap(regist.findViewById(R.id.regist))
        assertEquals("验证码错误或已过期", toast())
        type(regist, R.id.code_, backend.lastSmsCode("13900000021"))
        type(regist, R.id.invitecode_, "YQ1001")
        // Code and invite are now valid, and only the confirmation differs.
        type(regist, R.id.passwdconfirm_, "abc124")
        tap(regist.findViewById(R.id.regist))
        assertEquals("两次输入的密码不一致", toast())
        type(regist, R.id.passwdconfirm_, "abc123")
        tap(regist.findViewById(R.id.regist))
        assertEquals("注册成功", toast())
        assertTrue(regist.isFinishing)
        // Logging in with the new password succeeds, which confirms the account exists.
        assertEquals(1, call("api/user/login", "mobile" to "13900000021", "login_type" to "1", "password" to "abc123").getIntValue("status"))
    }

    @Test
    fun smsLoginNeedsAgreementAndTheRightCode() {
        // Creates the account by direct calls, so only the login screen is under test.
        register("13900000031")
        val login = launch(LoginActivity::class.java)
        type(login, R.id.edit_phone, "13900000031")
        tap(login.findViewById(R.id.getcode))
        type(login, R.id.edit_code, backend.lastSmsCode("13900000031"))
        tap(login.findViewById(R.id.loginbtn))
        assertEquals("请阅读并同意《隐私协议》与《平台会员服务协议》", toast())
        // Without the ticked box, no screen starts.
        assertNull(shadowOf(login).nextStartedActivity)
        tick(login)
        type(login, R.id.edit_code, "999999x")
        tap(login.findViewById(R.id.loginbtn))
        assertEquals("验证码错误或已过期", toast())
        // A rejected code saves no token.
        assertEquals("", token())
        // The last issued code still works after one wrong try.
        type(login, R.id.edit_code, backend.lastSmsCode("13900000031"))
        tap(login.findViewById(R.id.loginbtn))
        assertEquals(MainActivity::class.java, next(login).javaClass)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun passwordLogin() {
        // The password screen is reached through LoginActivity's link.
        val login = launch(LoginActivity::class.java).let { tap(it.findViewById(R.id.topasswdlogin)); next(it) }
        type(login, R.id.phone_edit, "13800000001")
        type(login, R.id.passwd_edit, "wrong")
        tap(login.findViewById(R.id.loginbtn))
        assertEquals("请阅读并同意《隐私协议》与《平台会员服务协议》", toast())
        tick(login)
        tap(login.findViewById(R.id.loginbtn))
        // With the box ticked, a wrong password reaches the server and is refused.
        assertEquals("手机号或密码错误", toast())
        type(login, R.id.passwd_edit, "123456")
        tap(login.findViewById(R.id.loginbtn))
        assertEquals(MainActivity::class.java, next(login).javaClass)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun wechatLoginFromBothScreens() {
        val login = launch(LoginActivity::class.java)
        tick(login)
        tap(login.findViewById(R.id.towxlogin))
        assertEquals(MainActivity::class.java, next(login).javaClass)
        val first = token()
        // Clearing the token means the second login must save its own.
        Config.editor!!.putString("token", "").commit()
        val passwd = launch(PasswdLoginActivity::class.java)
        tap(passwd.findViewById(R.id.towxlogin))
        // From the password screen, WeChat login passes through one more screen before
        // MainActivity, hence the double next.
        assertEquals(MainActivity::class.java, next(next(passwd)).javaClass)
        // The second WeChat login saves a different token from the first.
        assertTrue(token().isNotEmpty() && token() != first)
    }

    @Test
    fun resetPassword() {
        val forget = launch(PasswdLoginActivity::class.java).let { tap(it.findViewById(R.id.forgetpasswd)); next(it) } as ForgetPasswdActivity
        val submit = forget.findViewById<TextView>(R.id.submit)
        val phone = "13800000002"
        // Each pass taps submit with the next field still empty and expects that field's hint,
        // then fills it; the code is requested right after the phone, so lastSmsCode has one for
        // the following pass.
        for ((hint, id) in listOf("请输入手机号" to R.id.phone, "请输入验证码" to R.id.code, "请输入新密码" to R.id.newpasswd, "请再次输入新密码" to R.id.passwdconfirm)) {
            tap(submit)
            assertEquals(hint, toast())
            // Both password fields get "newpass".
            type(forget, id, if (id == R.id.phone) phone else if (id == R.id.code) backend.lastSmsCode(phone) else "newpass")
            if (id == R.id.phone) tap(forget.findViewById(R.id.getcode))
        }
        tap(submit)
        assertEquals("密码重置成功", toast())
        assertTrue(forget.isFinishing)
        // Only the new password logs in after the reset.
        assertEquals(1, call("api/user/login", "mobile" to phone, "login_type" to "1", "password" to "newpass").getIntValue("status"))
    }

    @Test
    fun agreementsShowTheServersHtml() {
        val login = launch(LoginActivity::class.java)
        tap(login.findViewById(R.id.private_agree))
        val privacy = next(login)
        assertEquals("隐私协议", text(privacy, R.id.centerTitle))
        // The privacy agreement's HTML is fetched directly for comparison.
        val html = call("api/Article/getPrivacyAgreement").getJSONObject("data").getString("content")
        val shown = text(privacy, R.id.tv_content).trim()
        // Tags are replaced by newlines, and the last shown line must appear in that text.
        assertTrue(shown, shown.isNotEmpty() && html.replace(Regex("<[^>]*>"), "\n").contains(shown.lines().last()))
        tap(login.findViewById(R.id.service_agree))
        assertEquals("平台会员服务协议", text(next(login), R.id.centerTitle))
    }

    @Test
    fun expiredTokenSendsMainBackToLogin() {
        // A token the backend does not accept; easy_http_init is called again after the token
        // changes, as login() does.
        Config.editor!!.putString("token", "expired").commit()
        app.easy_http_init()
        val main = launch(MainActivity::class.java)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // Login is started with FLAG_ACTIVITY_CLEAR_TASK, and the main screen finishes.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(main.isFinishing)
    }
}
