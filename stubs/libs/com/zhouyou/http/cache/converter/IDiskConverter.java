// Stand-in for RxEasyHttp's IDiskConverter: the type EasyHttp.setCacheDiskConverter takes.
package com.zhouyou.http.cache.converter;

public interface IDiskConverter {
}
