/*
 * Wraps a response body, forwards its type and length, and counts the bytes that pass through its
 * source. The listener gets onPreExecute once when the wrapper is built, then update on every
 * read.
 */
package com.quavetec.faxappgp.http.downLoad;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports how many bytes have been read.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onPreExecute(long contentLength);

        /**
         * The bytes read so far; done once the whole body is read.
         */
        void update(long totalBytes, boolean done);

        /**
         * The download failed.
         */
        void onFail();
    }

    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        // This runs in the constructor, before any byte is read. contentLength is -1 when the
        // length is unknown, and for a ranged response it covers only the remaining part.
        listener.onPreExecute(contentLength());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and cached, so every caller of source() shares one byte
        // counter.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytes = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // The final -1 adds nothing and reports done: reads of 8192 and 3000 bytes
                    // give update(8192,false), update(11192,false), then update(11192,true).
                    totalBytes += read != -1 ? read : 0;
                    listener.update(totalBytes, read == -1);
                    return read;
                }
            });
        }
        return source;
    }
}
