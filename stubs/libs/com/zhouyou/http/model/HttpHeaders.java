// Stand-in for RxEasyHttp's HttpHeaders: the app only creates an empty one and hands it to EasyHttp.
package com.zhouyou.http.model;

public class HttpHeaders {
}
