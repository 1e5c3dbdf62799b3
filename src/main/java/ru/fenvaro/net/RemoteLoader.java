package ru.fenvaro.net;

/**
 * Fetches a page for the SDK, such as the reward form's HTML.
 */
public final class RemoteLoader {

    public final ApiResponse load(String url, ResponseCallback callback) {
        return new ApiResponse(HttpRequests.apiClient.get(url, callback));
    }
}
