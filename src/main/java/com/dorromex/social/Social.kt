/*
 * Dispatches share, sign-in and payment requests by PlatformType. WeChat requests go to
 * WeChatStandIn, and weChatAnswer turns its integer result into a success, cancel or error
 * callback. Alipay payment runs PayTask on a worker thread. WeChat is usable only after init has
 * registered a CommPlatConfigBean for WEIXIN, which also covers WEIXIN_CIRCLE. Every callback,
 * immediate refusals included, is posted to the main looper rather than called inline, so it runs
 * after the calling method has returned.
 */
package com.dorromex.social

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.dorromex.social.config.PlatformType
import com.dorromex.social.entity.content.AliPayContent
import com.dorromex.social.entity.content.ShareTextImageContent
import com.dorromex.social.entity.platform.CommPlatConfigBean
import com.dorromex.stubs.wechat.WeChatStandIn

/**
 * Share, sign-in and payment through the platforms' clients: WeChat (WEIXIN, WEIXIN_CIRCLE) and,
 * for payment, Alipay (ALI). Every callback is delivered on the main thread.
 */
object Social {
    /**
     * The code onError receives when a platform is not available, or when Alipay's status is
     * missing or not a number.
     */
    private const val ERR = -1
    private val configs = HashMap<PlatformType, CommPlatConfigBean>()

    /**
     * Each call adds to the map already held. A later config for the same platform replaces the
     * earlier one.
     */
    fun init(context: Context, vararg configs: CommPlatConfigBean) {
        for (config in configs) {
            this.configs[config.name] = config
        }
    }

    /**
     * Shares a web link (webUrl with title, description and the img thumbnail); the other content
     * fields are not used by this version.
     */
    fun share(
        context: Context, type: PlatformType, img: Bitmap?, title: String?,
        musicUrl: String?, musicDataUrl: String?, videoUrl: String?, videoLowBandUrl: String?,
        webUrl: String?, textUrl: String?, text: String?, textImgUrl: String?,
        description: String?, atUser: String?, extra: String?,
        onSuccess: ((PlatformType) -> Unit)?,
        onError: ((PlatformType, Int, String) -> Unit)?,
        onCancel: ((PlatformType) -> Unit)?
    ) {
        if (!isWeChat(type)) {
            post { onError?.invoke(type, ERR, "分享平台不可用") }
            return
        }
        val content = ShareTextImageContent(webUrl, description, img, atUser, title)
        // The boolean is true only for WEIXIN_CIRCLE. Apart from that, both WeChat types make the
        // same call with the same content.
        val code = WeChatStandIn.share(
            type == PlatformType.WEIXIN_CIRCLE, content.title, content.url, content.description, content.img
        )
        post { weChatAnswer(type, code, onSuccess, onError, onCancel) }
    }

    /**
     * WeChat sign-in: onSuccess gets the OAuth code under "code".
     */
    fun auth(
        context: Context, type: PlatformType, aliAuthToken: String? = null,
        onSuccess: ((PlatformType, Map<String, String>?) -> Unit)? = null,
        onError: ((PlatformType, Int, String) -> Unit)? = null,
        onCancel: ((PlatformType) -> Unit)? = null
    ) {
        if (!isWeChat(type)) {
            post { onError?.invoke(type, ERR, "授权平台不可用") }
            return
        }
        // Once the platform check passes, whatever auth returns is reported through onSuccess;
        // this method never calls onCancel or onError afterwards.
        val code = WeChatStandIn.auth()
        post { onSuccess?.invoke(type, mapOf("code" to code)) }
    }

    /**
     * WeChat pays with the merchant server's appid ... sign; Alipay pays with the signed orderInfo.
     */
    fun pay(
        context: Context, type: PlatformType, appid: String?, noncestr: String?, packageX: String?,
        partnerid: String?, prepayid: String?, timestamp: String?, sign: String?, submitPayType: Int,
        params: String?, out_trade_no: String?, orderNumber: String?, orderInfo: String?,
        onSuccess: ((PlatformType) -> Unit)?,
        onError: ((PlatformType, Int, String) -> Unit)?,
        onCancel: ((PlatformType) -> Unit)?
    ) {
        if (isWeChat(type)) {
            val code = WeChatStandIn.pay(appid, partnerid, prepayid, noncestr, timestamp, packageX, sign)
            post { weChatAnswer(type, code, onSuccess, onError, onCancel) }
        } else if (type == PlatformType.ALI && context is Activity && orderInfo != null) {
            val content = AliPayContent(orderInfo)
            // PayTask blocks until Alipay answers, so it runs off the main thread.
            Thread {
                val result = PayTask(context).payV2(content.orderInfo, true)
                val status = result["resultStatus"]
                post {
                    // Only "9000" and "6001" are told apart. Any other status, for example "4000",
                    // reaches onError with that number, 4000, and a missing or non-numeric status
                    // reaches it with -1.
                    when (status) {
                        "9000" -> onSuccess?.invoke(type)
                        "6001" -> onCancel?.invoke(type)
                        else -> onError?.invoke(type, status?.toIntOrNull() ?: ERR, "支付失败")
                    }
                }
            }.start()
        } else {
            post { onError?.invoke(type, ERR, "支付平台不可用") }
        }
    }

    private fun isWeChat(type: PlatformType): Boolean {
        // Both WeChat types check only the WEIXIN key, so registering WEIXIN_CIRCLE alone leaves
        // WeChat unavailable.
        return (type == PlatformType.WEIXIN || type == PlatformType.WEIXIN_CIRCLE)
                && configs.containsKey(PlatformType.WEIXIN)
    }

    private fun weChatAnswer(
        type: PlatformType, code: Int, onSuccess: ((PlatformType) -> Unit)?,
        onError: ((PlatformType, Int, String) -> Unit)?, onCancel: ((PlatformType) -> Unit)?
    ) {
        when (code) {
            WeChatStandIn.ERR_OK -> onSuccess?.invoke(type)
            WeChatStandIn.ERR_USER_CANCEL -> onCancel?.invoke(type)
            else -> onError?.invoke(type, code, "微信返回错误:$code")
        }
    }

    private fun post(action: () -> Unit) {
        // Each call makes a new Handler on the main looper. Actions posted from one thread run in
        // the order they were posted.
        Handler(Looper.getMainLooper()).post(action)
    }
}
