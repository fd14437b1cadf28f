/*
 * Sets up the app process at start. It registers the social SDK with a WeChat platform config,
 * opens the "user" preferences into Config, and restores the saved UserBean from the JSON stored
 * under "user". It then configures EasyHttp with a common token parameter and an interceptor that
 * posts "relogin_" whenever a response carries status -1. The order matters: Config must be filled
 * before easy_http_init reads the token, and myApp is set last.
 */
package com.dorromex.rumu

import android.app.Application
import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.dorromex.social.entity.platform.CommPlatConfigBean
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.interceptor.BaseExpiredInterceptor
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.model.HttpParams

import okhttp3.Interceptor
import okhttp3.Response

class MyApp : Application() {
    companion object {
        var myApp: MyApp? = null
    }
    /**
     * Stays a default UserBean unless a non-empty JSON string is found under "user".
     */
    var userBean:UserBean = UserBean()
    override fun onCreate() {
        super.onCreate()
        Social.init(this, CommPlatConfigBean(PlatformType.WEIXIN, "WX_APP_ID_PLACEHOLDER"))
        Config.sharedPreferences = getSharedPreferences("user", MODE_APPEND)
        Config.editor = Config.sharedPreferences!!.edit()
        var  userStr = Config.sharedPreferences!!.getString("user", "")
        if(!userStr.isNullOrEmpty()) {
            userBean = JSON.parseObject(userStr,UserBean::class.java)
        }
        easy_http_init()

        // Assigned last, so code that runs earlier in onCreate still sees myApp as null.
        myApp = this
    }

    fun easy_http_init() {
        EasyHttp.init(this)//默认初始化,必须调用
        val headers = HttpHeaders()//公共头
        val params = HttpParams()//公共参数
        // The token is read only once, here, so the common parameter keeps the value stored at
        // startup.
        params.put("token",Config.sharedPreferences!!.getString("token","") );

        EasyHttp.getInstance()
            .setBaseUrl(System.getProperty("rumu.base_url", "https://service.example/")) //设置全局URL  url=baseurl+url
            .debug("EasyHttp", true)//调试模式打开
            .setReadTimeOut(60000)//全局的读取超时时间
            .setWriteTimeOut(6000)//全局的写入超时时间
            .setConnectTimeout(6000)//全局的连接超时时间
            .setRetryCount(3)//默认网络不好自动重试3次
            .setRetryDelay(500).setRetryIncreaseDelay(500)//每次延时叠加500ms
            .setCacheMode(CacheMode.NO_CACHE)//默认缓存模式
            .setCacheTime(-1)//-1：表示永久缓存，大于0：表示过期的毫秒数
            .setCacheDiskConverter(SerializableDiskConverter())//默认缓存使用序列化转化
            .setCacheMaxSize(100 * 1024 * 1024)//设置缓存大小为100M
            .setCacheVersion(1)//缓存版本为1
            .addCommonHeaders(headers)//设置全局公共头
            .addCommonParams(params)//设置全局公共参数
            .addInterceptor(object :BaseExpiredInterceptor(){
                // status -1 means the token has expired: ask the UI to log in again
                override fun isResponseExpired(
                    response: Response?,
                    bodyString: String?
                ): Boolean {
                    // A body that is not JSON, or has no numeric "status", is passed through as is.
                    var status = try { JSON.parseObject(bodyString).getIntValue("status") } catch (e: Exception) { 0 }
                    // Returning true makes BaseExpiredInterceptor call responseExpired; any other
                    // status lets the response through untouched.
                    if (status==-1)
                    {
                        // MainActivity observes this key and replaces itself with LoginActivity.
                        LiveEventBus.get<Boolean>("relogin_").post(true)
                        return true
                    }
                    return false
                }

                override fun responseExpired(chain: Interceptor.Chain?, bodyString: String?): Response {
                // Sends the same request again, unchanged, and returns that second response.
                return chain!!.proceed(chain.request())
                }

            })
    }
}
