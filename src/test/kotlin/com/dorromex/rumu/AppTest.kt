package com.dorromex.rumu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorromex.rumu.login.bean.UserBean
import com.zhouyou.http.EasyHttp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Shared by the job tests: the backend replacement on a free port with the app pointed at it,
 * a user logged in as the app does it, and a main looper run until the app's requests settle.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend
    val app get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun startBackend() {
        backend = Backend.start(0)
        // Port 0 lets the backend replacement take whatever port is free, so the address is read
        // back from it rather than fixed.
        System.setProperty("rumu.base_url", backend.baseUrl())
        // Re-run after the property is set so the app's requests go to this test's backend.
        app.easy_http_init()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    fun settle(ms: Long = 10_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val dispatcher = EasyHttp.getOkHttpClient().dispatcher
        val end = System.currentTimeMillis() + ms
        // Counts passes in a row with no call running or queued. One idle pass is not enough,
        // because a response handled in idle() can start the next request.
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            looper.idle()
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) quiet++ else quiet = 0
            // Gives OkHttp's threads time to answer between passes. When ms runs out the loop just
            // stops; it does not fail.
            Thread.sleep(15)
        }
    }

    /** A request of the test's own, straight to the backend replacement. */
    fun call(path: String, vararg params: Pair<String, String>): JSONObject {
        val form = FormBody.Builder()
        params.forEach { form.add(it.first, it.second) }
        val request = Request.Builder().url(backend.baseUrl() + path).post(form.build()).build()
        // Uses a client of its own, outside EasyHttp's dispatcher, so settle() does not wait on it
        // and it returns only once answered. A missing body or a reply that is not JSON throws
        // here.
        return JSON.parseObject(OkHttpClient().newCall(request).execute().body!!.string())
    }

    fun register(phone: String, password: String = "123456", inviter: String = "") {
        // The code must be sent before lastSmsCode can return it.
        call("api/user/sendSmsCode", "mobile" to phone)
        call("api/user/register", "mobile" to phone, "code" to backend.lastSmsCode(phone),
            "password" to password, "enter_password" to password, "inviter_code" to inviter)
    }

    /** Logs in by password (the seed's first user by default), saving token and user as LoginActivity does. */
    fun login(phone: String = "13800000001", password: String = "123456"): UserBean {
        val data = call("api/user/login", "mobile" to phone, "login_type" to "1", "password" to password)
            .getString("data")
        val user = JSON.parseObject(data, UserBean::class.java)
        // commit() writes at once, unlike apply(), so easy_http_init below already sees the new
        // token and user.
        Config.editor!!.putString("token", user.token).putString("user", JSON.toJSONString(user)).commit()
        app.easy_http_init()
        return user
    }

    /** Runs [block] with the app's requests sent where nothing answers, as with the network down. */
    fun offline(block: () -> Unit) {
        // Nothing is expected to listen on this port, so the app's connects fail at once instead
        // of waiting.
        System.setProperty("rumu.base_url", "http://127.0.0.1:9/")
        app.easy_http_init()
        block()
        // Puts the test's backend back for whatever runs after the block.
        System.setProperty("rumu.base_url", backend.baseUrl())
        app.easy_http_init()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get().also { settle() }

    /** The screen [from] started last, brought up with the intent the app sent. */
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        // Each read takes the started intent off the shadow's list, so calling next twice gives
        // two different screens. If nothing was started, this throws.
        val intent = shadowOf(from).nextStartedActivity
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun tap(v: View) {
        // Clicks run only their own handler. settle() lets the requests they start come back.
        v.performClick()
        settle()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Lays the screen out at phone size, so lists bind their rows. */
    fun layout(a: Activity, w: Int = 720, h: Int = 1280): View {
        val root = a.window.decorView
        // Robolectric does no layout by itself, and a RecyclerView binds no rows until it is
        // measured and laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        return root
    }

    fun screenshot(a: Activity, name: String): File {
        val root = layout(a)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative, so the file lands under the directory the tests run from.
        val out = File("target/screenshots/$name.png")
        out.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
