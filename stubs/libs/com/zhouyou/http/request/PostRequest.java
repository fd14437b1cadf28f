// Stand-in for RxEasyHttp's PostRequest: a small working replacement, on OkHttp, of the members the app calls.
package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** POST: a form-urlencoded body, or multipart/form-data once files are added. */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private String fileKey;
    private List<File> files;
    private ProgressResponseCallBack progress;

    public PostRequest(String url) {
        super(url);
    }

    /** Sends the files as parts named key; progress hears once the body is written. */
    public PostRequest addFileParams(String key, List<File> files, ProgressResponseCallBack callBack) {
        this.fileKey = key;
        this.files = files;
        this.progress = callBack;
        return this;
    }

    @Override
    protected Request buildRequest(String fullUrl, Map<String, String> allParams) {
        RequestBody body;
        if (files == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : allParams.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : allParams.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
            for (File f : files) multi.addFormDataPart(fileKey, f.getName(), RequestBody.create(f, OCTET));
            body = progress == null ? multi.build() : new Reporting(multi.build(), progress);
        }
        return new Request.Builder().url(fullUrl).post(body).build();
    }

    /** Writes the body, then reports it done. */
    private static final class Reporting extends RequestBody {
        private final RequestBody body;
        private final ProgressResponseCallBack callBack;

        Reporting(RequestBody body, ProgressResponseCallBack callBack) {
            this.body = body;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            body.writeTo(sink);
            long length = contentLength();
            // Progress is reported only once, after the whole body has been written, as (length,
            // length, true). RxEasyHttp's own upload body calls back repeatedly while bytes are
            // written, so no intermediate progress reaches the listener here.
            callBack.onResponseProgress(length, length, true);
        }
    }
}
