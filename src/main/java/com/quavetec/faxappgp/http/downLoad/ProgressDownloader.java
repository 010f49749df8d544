/*
 * Fetches a URL into a file with an HTTP Range request, starting at a given offset. The client's
 * network interceptor wraps every response body in ProgressResponseBody, so the listener hears
 * onPreExecute and update while the callback copies the body on OkHttp's thread. pause cancels the
 * last call. Because update counts only this response's bytes, a resume offset is the old
 * startPoint plus that count.
 */
package com.quavetec.faxappgp.http.downLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file from a point on, reporting the progress to the listener from OkHttp's thread.
 */
public class ProgressDownloader {
    private final String url;
    private final File destination;
    private final ProgressResponseBody.ProgressListener listener;
    private final OkHttpClient client;
    /**
     * This is the call most recently started by download, and pause acts only on it.
     */
    private Call call;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
        this.client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                }).build();
    }

    /**
     * Starts the download, writing from startPoint on (a Range request).
     */
    public void download(final long startPoint) throws IOException {
        // bytes=N- asks for everything from offset N to the end.
        call = client.newCall(new Request.Builder().url(url).header("RANGE", "bytes=" + startPoint + "-").build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A pause before the response arrives ends here, and a pause during the copy ends
                // in the catch below, so the listener gets onFail for a pause as well.
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Mode rw creates the file if it is missing and never truncates it, so the bytes
                // before startPoint survive.
                try (RandomAccessFile file = new RandomAccessFile(destination, "rw")) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.seek(startPoint);
                    byte[] buffer = new byte[8192];
                    InputStream in = response.body().byteStream();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        file.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    listener.onFail();
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Stops the download.
     */
    public void pause() {
        if (call != null) {
            call.cancel();
        }
    }
}
