/*
 * Response handler that only logs: the body of a successful JSON reply goes to the API log through
 * impl.appendApiLog. All three failure callbacks are empty, so a failed request leaves no log
 * line, no state change and no callback.
 */
package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.net.JsonResponseHandler;

final class LogResponseHandler extends JsonResponseHandler {
    final FenvaRoImpl impl;

    LogResponseHandler(FenvaRoImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {}

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {}

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject result) {
        impl.appendApiLog("Response data: " + result.toString());
    }
}
