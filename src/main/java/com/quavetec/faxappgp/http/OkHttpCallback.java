/*
 * Adapts OkHttp's Callback for JSON replies wrapped in BaseRspBean. The body is parsed off the UI
 * thread into BaseRspBean<T>, then onSuccess or onFailed runs on the given Activity's UI thread.
 * With a null Activity, nothing is delivered.
 */
package com.quavetec.faxappgp.http;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Description :  http请求返回
 */
public abstract class OkHttpCallback<T> implements Callback {
    /**
     * Used only to post results to the UI thread; null suppresses every callback.
     */
    Activity mContext;

    public OkHttpCallback(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onFailure(final Call call,final IOException e) {
        if (mContext == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailed(call, e);
            }
        });

    }


    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read once here. A read or parse failure, including a subclass whose
            // superclass is not parameterized, falls to the catch block and reaches onFailed.
            final String result = response.body().string();
            // T is read from the subclass's declaration, e.g. OkHttpCallback<String>, so the data
            // field is parsed as T.
            final BaseRspBean<T> t = new Gson().fromJson(result, TypeToken.getParameterized(BaseRspBean.class,
                    ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType());
            // Parsing has already happened, so a null Activity only drops the delivery.
            if (mContext == null) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.e("======http====rsp：", result);
                    try {
                        // Exceptions thrown by onSuccess are printed and swallowed; they never
                        // reach onFailed.
                        onSuccess(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mContext == null) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Runs with the caught exception, so onFailed sees parse errors as well as
                        // the network IOExceptions passed in from onFailure.
                        onFailed(call, e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        }
    }

    public abstract void onFailed(Call call, Exception e);

    public abstract void onSuccess(BaseRspBean<T>o);
}
