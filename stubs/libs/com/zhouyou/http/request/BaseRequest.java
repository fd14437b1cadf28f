// Stand-in for RxEasyHttp's BaseRequest: a small working replacement, on OkHttp, of the members the app calls.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to base URL + url, carrying the common params and its own (its own win).
 * execute sends it asynchronously and hands the response body text to the callback as T.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** A null value is sent as "". */
    public R params(String key, String value) {
        params.put(key, value == null ? "" : value);
        return (R) this;
    }

    /** Builds the OkHttp request for the full URL and the merged params. */
    protected abstract Request buildRequest(String fullUrl, Map<String, String> allParams);

    /**
     * onStart runs now; onSuccess(body) or onError, then onCompleted, run later on the main thread.
     * A non-2xx status or an I/O failure gives onError. Returns the OkHttp call (null if the URL is bad).
     */
    public <T> Call execute(CallBack<T> callBack) {
        EasyHttp http = EasyHttp.getInstance();
        Map<String, String> all = http.getCommonParams();
        all.putAll(params);
        String tag = http.getTag();
        boolean debug = http.isDebug();
        Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        Request request;
        try {
            request = buildRequest(http.getBaseUrl() + url, all);
        } catch (IllegalArgumentException e) {
            deliverError(main, callBack, new ApiException(e.getMessage(), -1, e));
            return null;
        }
        if (debug) Log.d(tag, request.method() + " " + request.url() + " " + all);
        Call call = EasyHttp.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (debug) Log.d(tag, request.url() + " failed: " + e);
                deliverError(main, callBack, new ApiException(String.valueOf(e.getMessage()), -1, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body;
                try (ResponseBody b = response.body()) {
                    body = b == null ? "" : b.string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (debug) Log.d(tag, request.url() + " -> " + response.code() + " " + body);
                if (!response.isSuccessful()) {
                    deliverError(main, callBack, new ApiException("HTTP " + response.code() + " " + response.message(),
                            response.code(), null));
                    return;
                }
                main.post(() -> {
                    // The body text reaches onSuccess through an unchecked cast, unlike
                    // RxEasyHttp, which parses the JSON into T; a callback for any T other than
                    // String throws ClassCastException here, and onCompleted then never runs.
                    callBack.onSuccess((T) body);
                    callBack.onCompleted();
                });
            }
        });
        return call;
    }

    private static <T> void deliverError(Handler main, CallBack<T> callBack, ApiException e) {
        main.post(() -> {
            callBack.onError(e);
            callBack.onCompleted();
        });
    }
}
