/*
 * Wraps OkHttp to send form POST, JSON POST, GET and multipart upload or delete requests, each
 * enqueued asynchronously through Firebase Performance monitoring with the caller's Callback. The
 * constructor resolves the target url; callers may then append to it, set body and header maps,
 * and finally call one send method. Form, JSON and GET requests share getHeaders, which adds the
 * stored user token as Authorization. The explicit-url POST, upload and delete paths send no
 * headers at all. Each send builds a fresh OkHttpClient with 100-second timeouts.
 */
package com.quavetec.faxappgp.http;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import okhttp3.logging.HttpLoggingInterceptor;
import com.quavetec.faxappgp.util.Config;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Description :  http请求基类
 */
public class OkHttpBase {

    protected String urlGet;
    /**
     * Full request address; every request except sendPost(url, json, callback) targets it.
     */
    protected String url;
    public String TAG = OkHttpBase.class.toString();
    /**
     * Form fields for sendPost(Callback). setBodyMap replaces this map wholesale instead of
     * merging into it.
     */
    private HashMap<String, String> bodyMap = new HashMap<String, String>();
    /**
     * Extra headers. getHeaders writes Authorization into this same map, so a map passed to
     * setHeaderMap is changed in place.
     */
    private HashMap<String, String> headerMap = new HashMap<String, String>();

    /**
     * Any argument containing "http" anywhere is taken as a full address; otherwise it is appended
     * to Config.BASE_URL, e.g. "/fax/user/getUserInfo" becomes BASE_URL + "/fax/user/getUserInfo".
     * A null url throws NullPointerException.
     */
    public OkHttpBase(String url) {
        //要是链接包含http 代表是传过来的完整链接  要是不包含http 就是基础url + 要请求的接口
        if (url.contains("http")) {
            this.url = url;
        } else {
            //只传过来接口链接时，添加基础url前缀
            this.url = Config.BASE_URL + url;
        }
        LogUtil.v("======http====--url--", this.url);
    }


    /**
     * Appends raw text with no separator, so the suffix must carry its own slash unless the base
     * already ends in one, as getAward does.
     */
    public void addUrl(String url) {
        this.url += url;
    }

    /**
     * Returns this so the call can be chained into a send; a null or empty map yields an empty
     * form body.
     */
    public OkHttpBase setBodyMap(HashMap<String, String> map) {
        this.bodyMap = map;
        return this;
    }

    public void setHeaderMap(HashMap<String, String> map) {
        this.headerMap = map;
    }

    private void addHeaderMap(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        //遍历map,获取key以及value
        for (Map.Entry<String, String> entry : map.entrySet()) {
            headerMap.put(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Called once per request, so no client or connection pool is reused between calls. BASIC
     * logging records request and response lines only, not bodies.
     */
    private OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging)
                .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(100, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(100, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        return client;

    }

    /**
     * Map entries become url-encoded form fields, in the HashMap's iteration order.
     */
    private RequestBody getRequestBody() {
        FormBody.Builder body = new FormBody.Builder();
        if (bodyMap != null && !bodyMap.isEmpty()) {
            //遍历map,获取key以及value
            for (Map.Entry<String, String> entry : bodyMap.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            LogUtil.v("======http====--体--", new Gson().toJson(bodyMap));
        }
        return body.build();
    }


    private Headers getHeaders() {
        Headers.Builder header = new Headers.Builder();
        // The token is added only when a user bean exists and its token is non-empty. Otherwise
        // any Authorization left in headerMap by an earlier call on this instance is still sent.
        if (SPUserUtils.userMsgBean !=null &&  ValueUtils.isStrNotEmpty(SPUserUtils.userMsgBean.getToken())) {
            if (headerMap == null){
                headerMap =  new HashMap<String, String>();
            }
            try {
                headerMap.put("Authorization", SPUserUtils.userMsgBean.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (headerMap != null && !headerMap.isEmpty()) {
            //遍历map,获取key以及value
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                header.add(entry.getKey(), entry.getValue());
            }
            //日志中不输出token
            HashMap<String, String> logMap = new HashMap<String, String>(headerMap);
            logMap.remove("Authorization");
            LogUtil.v("======http====--头--", new Gson().toJson(logMap));
        }
        return header.build();
    }

    /**
     * Form POST target. An empty url throws on the calling thread, before anything is enqueued.
     */
    private Request getRequestPost() {
        if (url.isEmpty()) {
            throw new RuntimeException("url不能为空！");
        }
        Request request = new Request.Builder().url(url).headers(getHeaders())
                .post(getRequestBody()).build();
        return request;
    }

    /**
     * Sends json as the raw application/json body. An empty string throws here, synchronously,
     * instead of reaching the callback.
     */
    private Request getRequestPost(String json) {
        if (url.isEmpty()) {
            throw new RuntimeException("url不能为空！");
        }
        if (json.isEmpty()) {
            throw new RuntimeException("json不能为空！");
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).headers(getHeaders())
                .post(body).build();
        return request;
    }

    /**
     * GET carries headers but ignores bodyMap, so query parameters must already be in url.
     */
    private Request getRequestGet() {
        if (url.isEmpty()) {
            throw new RuntimeException("url不能为空！");
        }
        Request request = new Request.Builder().url(url).get().headers(getHeaders()).build();

        return request;
    }


    public void sendPost(Callback callback) {
        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(getRequestPost()), callback);

    }

    /**
     * The json is logged only when non-empty; an empty value then throws from getRequestPost.
     */
    public void sendPost(String json, Callback callback) {
        if(ValueUtils.isStrNotEmpty(json))
        LogUtil.d("======http====req", json);
        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(getRequestPost(json)), callback);

    }

    public void sendGet(Callback callback) {
        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(getRequestGet()), callback);

    }

    // Posts json to the given url.
    public void sendPost(String url, String json, Callback callback) {
        // Ignores this.url and headerMap, so no Authorization header is sent on this path.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(request), callback);

    }

    /**
     * Upload and delete requests skip getHeaders, so no Authorization token is sent; imagesUrl is
     * always "SmartFaxApp". A file never uploaded before has no old name and sends "".
     */
    public void uploadFile(Context mContext, File file, String newImgName, String oldImgName, String type, Callback callback) {
        final MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data");
        // The file part is labelled multipart/form-data rather than an image type. newImgName
        // becomes its filename, and type goes in suffixName.
        RequestBody req = RequestBody.create(MEDIA_TYPE, file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", newImgName, req)
                .addFormDataPart("imagesUrl", "SmartFaxApp")
                .addFormDataPart("oldImgName", oldImgName == null ? "" : oldImgName)
                .addFormDataPart("suffixName", type)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(request), callback);
    }

    /**
     * Builds a form with the folder in imagesUrl and the file name in imgName, posted to this.url
     * without headers.
     */
    public void delFile(Context mContext, String oldImg, String urlPath, Callback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imagesUrl", urlPath)
                .addFormDataPart("imgName", oldImg)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        FirebasePerfOkHttpClient.enqueue(getOkHttpClient().newCall(request), callback);
    }

    public void uploadImgFile(Context mContext, String filePath, String fileName, String oldImgName, String type, Callback callback) {
        //后缀名固定传jpg
        LogUtil.d("======http====req", "file=" + filePath + "---fileName=" + fileName + "---oldImgName=" + oldImgName);
        File file = new File(filePath);
        // The type argument is not forwarded; uploadFile always receives "jpg" as the suffix.
        uploadFile(mContext, file, fileName, oldImgName, "jpg", callback);
    }
}
