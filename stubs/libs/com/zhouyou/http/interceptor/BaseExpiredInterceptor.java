// Stand-in for RxEasyHttp's BaseExpiredInterceptor: a small working replacement of the members the app calls.
package com.zhouyou.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * For text/* and * /json responses, asks isResponseExpired with the body text; if expired, the
 * response is closed and responseExpired's answer is returned instead. Otherwise the response
 * goes on with its body unread.
 */
public abstract class BaseExpiredInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        MediaType type = body == null ? null : body.contentType();
        if (type != null && ("text".equals(type.type()) || "json".equals(type.subtype()))) {
            String bodyString = response.peekBody(Long.MAX_VALUE).string();
            if (isResponseExpired(response, bodyString)) {
                response.close();
                return responseExpired(chain, bodyString);
            }
        }
        return response;
    }

    public abstract boolean isResponseExpired(Response response, String bodyString);

    public abstract Response responseExpired(Chain chain, String bodyString);
}
