// Stand-in for RxEasyHttp's SerializableDiskConverter: the converter the app passes (the stand-in keeps no cache).
package com.zhouyou.http.cache.converter;

public class SerializableDiskConverter implements IDiskConverter {
}
