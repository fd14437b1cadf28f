// Stand-in for RxEasyHttp's HttpParams: a small working replacement of the members the app calls.
package com.zhouyou.http.model;

import java.util.LinkedHashMap;

/** Request parameters; a null value is sent as "". */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value == null ? "" : value);
    }
}
