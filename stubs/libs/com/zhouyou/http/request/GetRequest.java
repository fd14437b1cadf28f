// Stand-in for RxEasyHttp's GetRequest: a small working replacement, on OkHttp, of the members the app calls.
package com.zhouyou.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET: the params go in the query string. */
public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    /** Accepted; the common params (token included) are sent either way. */
    public GetRequest accessToken(boolean accessToken) {
        return this;
    }

    @Override
    protected Request buildRequest(String fullUrl, Map<String, String> allParams) {
        HttpUrl.Builder u = HttpUrl.get(fullUrl).newBuilder();
        for (Map.Entry<String, String> e : allParams.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
        return new Request.Builder().url(u.build()).build();
    }
}
