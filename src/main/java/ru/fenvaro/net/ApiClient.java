package ru.fenvaro.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Sends the SDK's requests on the HTTP library's thread pool; the callback answers on the looper
 * of the thread that created it.
 */
public class ApiClient extends AsyncHttpClient {

    /**
     * POSTs the entity to url.
     */
    public ApiResponse execute(Context context, String url, HttpEntity entity, String contentType,
                               ResponseCallback callback) {
        return new ApiResponse(post(context, url, entity, contentType, callback));
    }

    /**
     * PUTs the entity to url.
     */
    public ApiResponse executeReversed(Context context, String url, HttpEntity entity,
                                       String contentType, ResponseCallback callback) {
        return new ApiResponse(put(context, url, entity, contentType, callback));
    }

    public static void closeQuietly(InputStream stream) {
        silentCloseInputStream(stream);
    }
}
