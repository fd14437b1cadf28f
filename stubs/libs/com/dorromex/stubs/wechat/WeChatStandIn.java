// A stand-in for the WeChat app/SDK, which can't run here: a small working replacement of what
// com.dorromex.social.Social asks of WeChat (sign-in code, payment answer, share).
package com.dorromex.stubs.wechat;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public final class WeChatStandIn {
    /** The openid of the one stand-in WeChat account; each sign-in code is "<openid>.<n>". */
    public static final String OPENID = "wx_standin_openid";
    /** WeChat's answer codes (BaseResp.errCode). */
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    private static final AtomicInteger codes = new AtomicInteger();
    private static Integer nextPayAnswer;

    private WeChatStandIn() {
    }

    /** Sign-in: the OAuth code WeChat hands back, fresh for each sign-in and meant for one use. */
    public static String auth() {
        return OPENID + "." + codes.incrementAndGet();
    }

    /**
     * Payment of the order the merchant server prepared (prepayId). The stand-in cannot pay:
     * it answers ERR_COMM (not paid) unless a test's own call set the next answer.
     */
    public static synchronized int pay(String appId, String partnerId, String prepayId, String nonceStr,
                                       String timeStamp, String packageValue, String sign) {
        Integer answer = nextPayAnswer;
        nextPayAnswer = null;
        return answer == null ? ERR_COMM : answer;
    }

    /** For tests only: the answer of the next pay call (e.g. ERR_OK), used once. */
    public static synchronized void setNextPayAnswer(int errCode) {
        nextPayAnswer = errCode;
    }

    /** Share of a web link to a chat (timeline false) or to Moments (timeline true). */
    public static int share(boolean timeline, String title, String url, String description, Bitmap thumb) {
        // Shares nothing and always answers ERR_OK, whatever the arguments.
        return ERR_OK;
    }
}
