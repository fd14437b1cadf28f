// Stand-in for RxEasyHttp's EasyHttp: a small working replacement, on OkHttp, of the members the app calls.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.cache.converter.IDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Global configuration (base URL, timeouts, common params, interceptors) and the request factories.
 * The configuration chain may run many times: common params replace earlier values of the same key,
 * and an interceptor replaces an earlier one of the same class. Every client built shares one
 * {@link Dispatcher}, so {@code getOkHttpClient().dispatcher()} tells when all requests are done.
 */
public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private static final Dispatcher DISPATCHER = new Dispatcher();

    private String baseUrl = "";
    private String tag = "EasyHttp";
    private boolean debug;
    private long readTimeOut = 60000, writeTimeOut = 60000, connectTimeout = 60000;
    private final Map<String, String> commonParams = new LinkedHashMap<>();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private OkHttpClient client;

    private EasyHttp() {
    }

    /** Nothing to set up: the stand-in keeps no disk cache. */
    public static void init(Application app) {
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** The client every request runs on; rebuilt after a timeout or interceptor change. */
    public static OkHttpClient getOkHttpClient() {
        synchronized (INSTANCE) {
            if (INSTANCE.client == null) {
                OkHttpClient.Builder b = new OkHttpClient.Builder().dispatcher(DISPATCHER)
                        .readTimeout(INSTANCE.readTimeOut, TimeUnit.MILLISECONDS)
                        .writeTimeout(INSTANCE.writeTimeOut, TimeUnit.MILLISECONDS)
                        .connectTimeout(INSTANCE.connectTimeout, TimeUnit.MILLISECONDS);
                for (Interceptor i : INSTANCE.interceptors) b.addInterceptor(i);
                INSTANCE.client = b.build();
            }
            return INSTANCE.client;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getTag() {
        return tag;
    }

    /** A copy of the common params, for one request. */
    public synchronized Map<String, String> getCommonParams() {
        return new LinkedHashMap<>(commonParams);
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public EasyHttp debug(String tag, boolean debug) {
        // Only stored; with debug on, the library also adds a request-logging interceptor.
        this.tag = tag;
        this.debug = debug;
        return this;
    }

    public synchronized EasyHttp setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        client = null;
        return this;
    }

    public synchronized EasyHttp setWriteTimeOut(long writeTimeout) {
        this.writeTimeOut = writeTimeout;
        client = null;
        return this;
    }

    public synchronized EasyHttp setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        client = null;
        return this;
    }

    /** Accepted; the stand-in does not retry. */
    public EasyHttp setRetryCount(int retryCount) {
        return this;
    }

    public EasyHttp setRetryDelay(int retryDelay) {
        return this;
    }

    public EasyHttp setRetryIncreaseDelay(int retryIncreaseDelay) {
        return this;
    }

    /** Accepted; the stand-in keeps no cache. */
    public EasyHttp setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public EasyHttp setCacheTime(long cacheTime) {
        return this;
    }

    public EasyHttp setCacheDiskConverter(IDiskConverter converter) {
        return this;
    }

    public EasyHttp setCacheMaxSize(long maxSize) {
        return this;
    }

    public EasyHttp setCacheVersion(int cacheVersion) {
        return this;
    }

    /** Accepted; an HttpHeaders holds nothing the app puts. */
    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        return this;
    }

    public synchronized EasyHttp addCommonParams(HttpParams params) {
        commonParams.putAll(params.urlParamsMap);
        return this;
    }

    public synchronized EasyHttp addInterceptor(Interceptor interceptor) {
        // Unlike the library, which appends every interceptor, this keeps one per class.
        interceptors.removeIf(i -> i.getClass() == interceptor.getClass());
        interceptors.add(interceptor);
        client = null;
        return this;
    }
}
