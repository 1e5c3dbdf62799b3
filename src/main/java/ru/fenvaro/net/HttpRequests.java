package ru.fenvaro.net;

import android.content.Context;
import android.os.Looper;

import org.apache.http.HttpEntity;

/**
 * This class provides static methods that wrap {@linkplain ApiClient} class.
 */
public final class HttpRequests {

    /**
     * ApiClient used on threads without a looper.
     */
    public static ApiClient workerClient = new WorkerApiClient();

    /**
     * ApiClient used on threads with a looper.
     */
    public static ApiClient apiClient = new ApiClient();

    /**
     * Selects the appropriate ApiClient instance based on whether the current thread has a
     * looper.
     *
     * @return The selected ApiClient instance.
     */
    private static ApiClient selectClient() {
        // Looper.myLooper() returns null on threads that never called Looper.prepare, such as
        // plain worker threads.
        if (Looper.myLooper() == null)
            return workerClient;

        return apiClient;
    }

    /**
     * Executes the request on the selected ApiClient with a JSON content type and the FenvaRo
     * user agent.
     */
    public static ApiResponse post(Context context, String url, HttpEntity entity, String contentType,
                                   ResponseCallback callback) {
        // The clients are shared static objects. The user agent and the header are applied to the
        // selected client on every call, and they stay on it for later requests.
        ApiClient client = selectClient();
        client.setUserAgent("FenvaRoAndroidAgent");
        client.addHeader("Content-type", "application/json");
        return client.execute(context, url, entity, contentType, callback);
    }

    /**
     * Executes the request on the selected ApiClient with a JSON content type and the FenvaRo
     * user agent.
     */
    public static ApiResponse postReversed(Context context, String url, HttpEntity entity,
                                           String contentType, ResponseCallback callback) {
        // Same setup as post but in the opposite order. The difference in behaviour lies in
        // executeReversed.
        ApiClient client = selectClient();
        client.addHeader("Content-type", "application/json");
        client.setUserAgent("FenvaRoAndroidAgent");
        return client.executeReversed(context, url, entity, contentType, callback);
    }

}
