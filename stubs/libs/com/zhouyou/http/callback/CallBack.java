// Stand-in for RxEasyHttp's CallBack: a small working replacement of the members the app calls.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/** Request callback: onStart on the calling thread, the rest on the main thread. */
public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
