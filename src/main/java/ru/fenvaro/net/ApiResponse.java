package ru.fenvaro.net;

import com.loopj.android.http.RequestHandle;

/**
 * The handle of a request that an ApiClient started.
 */
public final class ApiResponse {
    final RequestHandle handle;

    ApiResponse(RequestHandle handle) {
        this.handle = handle;
    }
}
