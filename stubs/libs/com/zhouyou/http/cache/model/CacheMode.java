// Stand-in for RxEasyHttp's CacheMode: the one mode the app names.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE
}
