/*
 * Adapts OkHttp's Callback to raw-string results. Failures go straight to onFailed, and responses
 * are read, trimmed, logged and handed to onSuccess, both on OkHttp's callback thread rather than
 * the UI thread.
 */
package com.quavetec.faxappgp.http;

import com.quavetec.faxappgp.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Description :  http请求返回
 */
public abstract class OkHttpCallString implements Callback {
    @Override
    public void onFailure(Call call, final IOException e) {
       onFailed(call,e);
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // All newlines are removed, not only trailing ones. Any exception here or in onSuccess
            // is printed and swallowed, so onFailed is not called.
            String resStr = response.body().string().trim().replaceAll("\n","");
            LogUtil.e("响应结果：",resStr);
            onSuccess(resStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onFailed(Call call, Exception e);

    public abstract void onSuccess(String rsp);
}
